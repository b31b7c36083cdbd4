/*
 * Drives the refund flow against the stub server, with a user logged in before each test. It
 * covers applying from an order, the history's countdown, cancelling, reapplying, the detail after
 * agreement, automatic agreement at expiry, amount limits, photo upload and network errors.
 * Screens the app starts are rebuilt with start, which checks the intent's class, sets the
 * activity up and waits for HTTP. max formats an order's userPay to two decimals, the limit the
 * apply form states. Each test checks both the screens and the stub's orders and refunds records.
 */
package com.jalrodex.mall.order.refund;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrodex.TestSupport;
import com.jalrodex.common.activity.PhotoPickerActivity;
import com.jalrodex.mall.order.detail.OrderDetailActivity;
import com.jalrodex.mall.order.refund.activity.RefundActivity;
import com.jalrodex.mall.order.refund.activity.RefundDetailActivity;
import com.jalrodex.mall.order.refund.activity.RefundHistoryActivity;
import com.jalrodex.mall.order.refund.widget.RefundProgressBar;
import com.jalrodex.stub.server.Orders;
import com.jalrodex.stub.server.StubServer;

import org.apmem.tools.layouts.FlowLayout;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalrodex.mall.MallViews.click;
import static com.jalrodex.mall.MallViews.next;
import static com.jalrodex.mall.MallViews.text;
import static com.jalrodex.mall.MallViews.texts;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RefundTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.login();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void applyFromOrderSkuRefundLabel() throws Exception {
        OrderDetailActivity order = TestSupport.open("jalrodex://mallOrder?orderId=1003");
        // Tapping the order line's refund label starts the apply form, which start then builds
        // from that intent.
        click(root(order), "申请退款");
        RefundActivity apply = start(RefundActivity.class);
        // The limit shown is the order's userPay at two decimals, as max computes it.
        assertEquals("本次最多退款" + max("1003") + "元", shown(root(apply), R.id.tv_max_refund));
        assertFalse(apply.findViewById(R.id.sp_method).isEnabled());
        ((AppCompatSpinner) apply.findViewById(R.id.sp_reason)).setSelection(2);
        ((EditText) apply.findViewById(R.id.et_money)).setText("1.5");
        ((EditText) apply.findViewById(R.id.et_remark)).setText("外壳有裂痕");
        apply.findViewById(R.id.iv_camera).performClick();
        Intent pick = next();
        assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is asked for at most three photos.
        assertEquals(3, pick.getIntExtra("max_num", 0));
        File photo = File.createTempFile("proof", ".png");
        photo.deleteOnExit();
        // Four bytes make the file non-empty, unlike the empty file that
        // photoThatFailsToUploadIsReported uses to make the upload fail.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // Delivers a picker result carrying the file path list under extra_result, as if the user
        // had picked the file.
        shadowOf(apply).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("extra_result", new ArrayList<>(Arrays.asList(photo.getPath()))));
        FlowLayout photos = (FlowLayout) apply.findViewById(R.id.fl_photo);
        // The camera tile stays last after the new thumbnail, giving one photo plus the camera,
        // two children.
        assertEquals(R.id.iv_camera, photos.getChildAt(photos.getChildCount() - 1).getId());
        assertEquals(2, photos.getChildCount());
        click(root(apply), "提交申请");
        // Submitting finishes the form and starts the history for this order.
        assertTrue(apply.isFinishing());
        RefundHistoryActivity history = start(RefundHistoryActivity.class);
        assertEquals("jalrodex://mallRefundHistory?orderId=1003", history.getIntent().getDataString());
        text(root(history), "仅退款，质量问题，￥1.50，外壳有裂痕");
        // Row 2 is the buyer's application record, which carries the one submitted photo.
        assertEquals(1, ((FlowLayout) row(history, 2).findViewById(R.id.fl_photo)).getChildCount());
        Orders.Order o = server.orders.order("1003");
        assertEquals("退款中", o.lines.get(0).refundStatusShow);
        // The order's first line now reads as refund in progress, and the order is flagged as
        // after-sale.
        assertTrue(o.afterSale);
    }

    @Test
    public void historyCountsDownThenCancelRefund() {
        RefundHistoryActivity history = submit("1003", "1");
        // Row 0 of the history list is the progress bar widget; the records follow it.
        assertTrue(row(history, 0) instanceof RefundProgressBar);
        // Advancing the main looper one second lets the countdown tick and fill tv_desc.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(root(history), R.id.tv_desc).matches("商家在[23]天\\d+小时\\d+分\\d+秒内未处理，将自动同意"));
        assertEquals("买家申请退款", shown(row(history, 2), R.id.tv_title));
        history.findViewById(R.id.tv_cancel_refund).performClick();
        TestSupport.waitHttp();
        assertTrue(history.isFinishing());
        // After cancelling, the stub refund's status is 2, while a fresh submission leaves 1 (see
        // amountMustBeAboveZeroAndAtMostTheMaximum), and the order line offers a refund again.
        assertEquals(2, server.refunds.refund("1003").status);
        assertEquals("申请退款", server.orders.order("1003").lines.get(0).refundStatusShow);
        // A reopened history shows the cancel record and no longer offers the cancel button.
        history = TestSupport.open("jalrodex://mallRefundHistory?orderId=1003");
        assertEquals("买家撤销了退款申请", shown(row(history, 2), R.id.tv_title));
        assertFalse(texts(root(history)).contains("撤销申请"));
    }

    @Test
    public void reapplyAfterRefusalOpensApplyForm() {
        RefundHistoryActivity history = TestSupport.open("jalrodex://mallRefundHistory?orderId=1002");
        // Order 1002's history shows the tips view, and its request-again button finishes the
        // history and starts the apply form.
        assertTrue(history.findViewById(R.id.tv_tips).isShown());
        history.findViewById(R.id.tv_request_again).performClick();
        assertTrue(history.isFinishing());
        RefundActivity apply = start(RefundActivity.class);
        assertEquals("本次最多退款" + max("1002") + "元", shown(root(apply), R.id.tv_max_refund));
    }

    @Test
    public void seeRefundDetailAfterAgreement() {
        RefundHistoryActivity history = TestSupport.open("jalrodex://mallRefundHistory?orderId=1001");
        history.findViewById(R.id.tv_goto_detail).performClick();
        RefundDetailActivity detail = start(RefundDetailActivity.class);
        assertEquals("仅退款，不想要了", shown(root(detail), R.id.tv_desc));
        assertEquals("1001", shown(root(detail), R.id.tv_order_no));
        assertEquals("￥" + max("1001"), shown(root(detail), R.id.tv_money));
        // The time is shown as text in the yyyy-MM-dd HH:mm:ss shape.
        assertTrue(shown(root(detail), R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        click(root(detail), "确定");
        assertTrue(detail.isFinishing());
    }

    @Test
    public void logisticsAndMessageScreensOpenWithTitles() {
        Activity logistics = TestSupport.open("jalrodex://mallDeliveryDetail");
        assertEquals("查看物流", shown(root(logistics), R.id.tv_title));
        Activity message = TestSupport.open("jalrodex://mallRefundMessage");
        assertEquals("发表留言凭证", shown(root(message), R.id.tv_title));
    }

    @Test
    public void amountMustBeAboveZeroAndAtMostTheMaximum() {
        RefundActivity apply = TestSupport.open("jalrodex://mallRefundApply?orderId=1003");
        // Each pair is an amount and the start of the toast it must bring. Zero and one cent over
        // the maximum break the range, while empty, blank and a lone dot count as missing input.
        // The last amount is max plus 0.01 at two decimals, so 59.00 gives 59.01.
        String[][] refused = {{"0", "退款金额必须大于0小于"}, {"", "请先完善信息再提交"},
                {" ", "请先完善信息再提交"}, {".", "请先完善信息再提交"},
                {String.format(Locale.US, "%.2f", Double.parseDouble(max("1003")) + 0.01), "退款金额必须大于0小于"}};
        for (String[] r : refused) {
            ((EditText) apply.findViewById(R.id.et_money)).setText(r[0]);
            click(root(apply), "提交申请");
            assertTrue(TestSupport.toast().startsWith(r[1]));
            // No refused amount may create a refund record on the server.
            assertNull(server.refunds.refund("1003"));
        }
        // Exactly the maximum is accepted, so the upper limit is inclusive.
        submit("1003", max("1003"));
        assertEquals(1, server.refunds.refund("1003").status);
    }

    @Test
    public void unhandledRefundIsAgreedAtItsExpiry() {
        // The first history is finished so that a fresh one loads after the expiry changes.
        submit("1003", "1").finish();
        // Sets the expiry to now in epoch seconds, so the deadline has passed when the history
        // loads. The history must then show the merchant's agreement at row 3, and the order line
        // must read as refunded.
        server.refunds.refund("1003").expireTime = System.currentTimeMillis() / 1000;
        RefundHistoryActivity history = TestSupport.open("jalrodex://mallRefundHistory?orderId=1003");
        assertTrue(history.findViewById(R.id.tv_goto_detail).isShown());
        assertEquals("商家同意退款", shown(row(history, 3), R.id.tv_title));
        assertEquals("退款成功", server.orders.order("1003").lines.get(0).refundStatusShow);
    }

    @Test
    public void unpaidOrderCannotBeRefunded() {
        TestSupport.open("jalrodex://mallRefundApply?orderId=1004");
        // Opening the apply form for order 1004 only shows this toast.
        assertEquals("该订单不能退款", TestSupport.toast());
    }

    @Test
    @Config(qualifiers = "h2400dp")
    public void historyShowsARecordOfNeitherSide() {
        Map<String, Object> record = new HashMap<>();
        record.put("type", 3);
        record.put("title", "平台介入处理");
        // Reaches the stub refund's records list by reflection and appends a record of type 3,
        // which must show as row 4 with its title.
        ReflectionHelpers.<List<Object>>getField(server.refunds.refund("1002"), "records").add(record);
        RefundHistoryActivity history = TestSupport.open("jalrodex://mallRefundHistory?orderId=1002");
        assertEquals("平台介入处理", shown(row(history, 4), R.id.tv_title));
    }

    @Test
    @Config(qualifiers = "w150dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void historyDrawsOnANarrowScreen() {
        RefundHistoryActivity history = TestSupport.open("jalrodex://mallRefundHistory?orderId=1002");
        View bar = row(history, 0);
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(history.findViewById(R.id.tv_request_again).isShown());
    }

    @Test
    public void applyFormTellsWhenTheServerIsUnreachable() {
        server.stop();
        TestSupport.open("jalrodex://mallRefundApply?orderId=1003");
        assertTrue(String.valueOf(TestSupport.toast()).contains("127.0.0.1"));
    }

    @Test
    public void photoThatFailsToUploadIsReported() throws Exception {
        RefundActivity apply = TestSupport.open("jalrodex://mallRefundApply?orderId=1003");
        apply.findViewById(R.id.iv_camera).performClick();
        File photo = File.createTempFile("empty", ".png");
        photo.deleteOnExit();
        // next() returns the picker intent that the camera tap started.
        shadowOf(apply).receiveResult(next(), Activity.RESULT_OK,
                new Intent().putExtra("extra_result", new ArrayList<>(Arrays.asList(photo.getPath()))));
        ((EditText) apply.findViewById(R.id.et_money)).setText("1");
        click(root(apply), "提交申请");
        // The empty photo's upload fails with this message toasted, and no refund is created.
        assertEquals("file length() <= 0", TestSupport.toast());
        assertNull(server.refunds.refund("1003"));
    }

    /** Fills the apply form of the order with the amount and submits it; returns the history the app opens. */
    private static RefundHistoryActivity submit(String orderId, String amount) {
        RefundActivity apply = TestSupport.open("jalrodex://mallRefundApply?orderId=" + orderId);
        ((EditText) apply.findViewById(R.id.et_money)).setText(amount);
        click(root(apply), "提交申请");
        return start(RefundHistoryActivity.class);
    }

    /** The screen the app started last, of this class, set up. */
    private static <T extends Activity> T start(Class<T> cls) {
        Intent intent = next();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Robolectric records started intents without launching them, so the screen is built here
        // from the intent; setup runs create, start and resume.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        TestSupport.waitHttp();
        return activity;
    }

    private String max(String orderId) {
        // Locale.US keeps a dot as the decimal separator, matching the amounts the app shows.
        return String.format(Locale.US, "%.2f", server.orders.order(orderId).userPay());
    }

    private static View row(Activity history, int position) {
        // Rows are counted by child index among the laid-out children of the list only, which is
        // why row 4 needs the tall-screen config.
        return ((ViewGroup) history.findViewById(R.id.rv)).getChildAt(position);
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The text of the first view with this id under root. */
    private static String shown(View root, int id) {
        // findViewById returns the first match under root, so passing a row as root reads that
        // row's view and not an earlier one with the same id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

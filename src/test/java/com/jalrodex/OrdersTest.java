package com.jalrodex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jalrodex.bmall.cashier.CashierPresenter;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.widget.PtrListView;
import com.jalrodex.mall.MallViews;
import com.jalrodex.mall.comment.PushCommentActivity;
import com.jalrodex.mall.order.list.AfterSaleActivity;
import com.jalrodex.mall.order.list.R;
import com.jalrodex.stub.server.StubServer;
import com.tencent.mm.sdk.openapi.WXApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.jalrodex.TestSupport.open;
import static com.jalrodex.TestSupport.toast;
import static com.jalrodex.TestSupport.waitHttp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders (issue 5): order confirm, consignees, cashier, order list and detail, after-sale, review. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class OrdersTest {
    /**
     * Cart link with two SKUs, amount 1 and amount 2, as raw JSON in the query; orderConfirm and
     * confirmRefusesMorePointsThanHeld both use it.
     */
    private static final String CART = "jalrodex://orderConfirm?cartList=[{\"skuId\":\"101\",\"amount\":1,\"cartId\":\"1\"},"
            + "{\"skuId\":\"501\",\"amount\":2,\"cartId\":\"3\"}]";
    /**
     * Handle to this test's server, used to inspect orders, cart and comments after the screens
     * act.
     */
    private StubServer s;

    @Before
    public void setUp() {
        s = TestSupport.startServer();
        TestSupport.login();
    }

    @After
    public void tearDown() {
        // Payments fail unless a test sets these flags, so they are cleared after every test.
        PayTask.paid = false;
        WXApiStandIn.paid = false;
        // the WeChat API is kept statically with the application of the test that made it
        ReflectionHelpers.setStaticField(CashierPresenter.class, "wxapi", null);
        TestSupport.stopServer();
    }

    @Test
    public void orderConfirm() {
        Activity a = open(CART);
        assertShows(a, "收货人: 小明 13800138000", "简衣服饰", "纯棉短袖T恤", "山野果园", "红富士苹果", "x2", "可用积分", "合计: ￥138.80");
        // This view opens the consignee list; tapping an address there finishes the list and hands
        // the address back to the confirm screen.
        a.findViewById(R.id.vs).performClick();
        Activity list = next();
        click(list, "北京市北京市海淀区中关村大街2号");
        assertTrue(list.isFinishing());
        assertShows(a, "收货地址: 北京市北京市海淀区中关村大街2号");
        click(a, "提交订单");
        // Submitting the two-SKU cart creates orders 1005 and 1006, and the next screen is the
        // cashier for both.
        assertEquals("jalrodex://cashier?orders=1005,1006", MallViews.next().getDataString());
        assertEquals(1, s.orders.order("1005").status);
        assertTrue(s.orders.order("1006").address.contains("海淀区"));
        assertEquals(2, s.mall.cart("10001").size());
    }

    @Test
    public void consignees() {
        Activity a = open("jalrodex://consigneeList");
        ListView lv = ((PtrListView) a.findViewById(R.id.ptr_list_view)).getRefreshContentView();
        // Pulling up loads the next page, which brings the list to 4 entries; deleting one brings
        // it back to 3.
        MallViews.pullUp(lv);
        assertEquals(4, lv.getCount());
        click(a, "设为默认");
        assertShows(a, "海淀区中关村大街2号 | 默认地址");
        click(a, "删除");
        assertEquals(3, lv.getCount());
        click(a, "编辑");
        Activity edit = next();
        type(edit, R.id.et_address, "中关村大街9号");
        click(edit, "完成");
        assertShows(a, "北京市北京市海淀区中关村大街9号");
        click(a, "添加");
        edit = next();
        type(edit, R.id.et_name, "小刚");
        type(edit, R.id.et_phone, "13700137000");
        type(edit, R.id.et_address, "天河路5号");
        // Opening the region picker makes a request, so waitHttp runs before the popup's lists are
        // read.
        edit.findViewById(R.id.tv_pca).performClick();
        waitHttp();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Province 2, then the first city and district, give the 广东省广州市天河区 prefix checked below.
        pick(popup, R.id.lv_province, 2);
        pick(popup, R.id.lv_city, 0);
        pick(popup, R.id.lv_district, 0);
        click(edit, "完成");
        // Saving a new consignee finishes the list screen, so the list is opened again to check
        // the new entry.
        assertTrue(a.isFinishing());
        assertShows(open("jalrodex://consigneeList"), "小刚  13700137000", "广东省广州市天河区天河路5号");
    }

    @Test
    public void cashier() {
        Activity a = open("jalrodex://cashier?orders=1004");
        assertShows(a, "现有积分500", "合计：￥129.00");
        click(a, "确认支付");
        // The first payment, with the default method and PayTask.paid false, reports failure
        // asynchronously, so waitToast polls for it.
        waitToast("支付失败");
        // The toast shadow is reset so the next failure toast must come from the WeChat attempt,
        // not the first one.
        ShadowToast.reset();
        ((TextView) a.findViewById(R.id.rb_wechat_pay)).performClick();
        click(a, "确认支付");
        // Starts the screen the WeChat payment asked for; the failure toast is expected once it
        // has run, and the order keeps status 1.
        next();
        assertEquals("支付失败", toast());
        assertEquals(1, s.orders.order("1004").status);
        // Leaving asks for confirmation; confirming routes to the order list at tab 1.
        a.onBackPressed();
        confirm("确定要退出支付哦?");
        assertEquals("jalrodex://mallOrderList/1", MallViews.next().getDataString());
    }

    @Test
    public void orderList() {
        Activity a = open("jalrodex://mallOrderList/0");
        TabLayout tabs = (TabLayout) a.findViewById(R.id.indicator);
        assertEquals(5, tabs.getTabCount());
        // page(a, 0) is the first tab's fragment view; it shows three order states before the
        // pull-up and more after it.
        View page = page(a, 0);
        assertShows(page, "待付款", "待发货", "待收货");
        MallViews.pullUp(((PtrListView) page.findViewById(R.id.ptr_list_view)).getRefreshContentView());
        assertShows(page, "待评价", "帆布鞋");
        // Each click hits the first view with that text, so this order matters: order 1004 is
        // cancelled first and then deleted, which assertNull checks.
        click(page, "待付款");
        assertEquals("jalrodex://mallOrder?orderId=1004", MallViews.next().getDataString());
        click(page, "付款");
        assertEquals("jalrodex://cashier?orders=1004", MallViews.next().getDataString());
        click(page, "评价");
        assertEquals("jalrodex://mallPushComment?orderId=1001", MallViews.next().getDataString());
        click(page, "确认收货");
        confirm("确认收到货了吗");
        assertEquals(4, s.orders.order("1002").status);
        click(page, "取消订单");
        confirm("确认要取消订单吗");
        assertShows(page, "已取消");
        click(page, "删除订单");
        confirm("确认要删除订单吗");
        assertNull(s.orders.order("1004"));
        // Selecting tab 2 loads that page over HTTP, hence the wait before reading it.
        tabs.getTabAt(2).select();
        waitHttp();
        assertShows(page(a, 2), "待发货", "红富士苹果");
    }

    @Test
    public void orderListLinkWithAWordOpensTheFirstTab() {
        // A word instead of a tab number in the link still opens tab 0.
        Activity a = open("jalrodex://mallOrderList/all");
        assertEquals(0, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
        assertShows(page(a, 0), "待付款");
    }

    @Test
    public void orderDetail() {
        Activity a = open("jalrodex://mallOrder?orderId=1002");
        assertShows(a, "收货人: 小明 13800138000", "收货地址: 广东省深圳市南山区科技园路1号", "简衣服饰", "连帽卫衣",
                "实付款: ￥99.00", "订单编号: 1002", "提交时间: 2024-05-02 10:00:00", "合计: ￥99.00");
        click(a, "确认收货");
        confirm("确认收到货了吗");
        assertEquals(4, s.orders.order("1002").status);
        click(a, "评价");
        assertEquals("jalrodex://mallPushComment?orderId=1002", MallViews.next().getDataString());
        // Order 1004 is opened again to reach the pay and cancel actions; cancelling from the
        // detail screen finishes it and sets status 6.
        a = open("jalrodex://mallOrder?orderId=1004");
        click(a, "付款");
        assertEquals("jalrodex://cashier?orders=1004", MallViews.next().getDataString());
        click(a, "取消订单");
        confirm("确认要取消订单吗");
        assertTrue(a.isFinishing());
        assertEquals(6, s.orders.order("1004").status);
    }

    @Test
    public void afterSaleList() {
        // Built with a controller so the test can pause and resume it: 9 entries load at first,
        // and after order 1003 is flagged, pause() and resume() reload the list.
        ActivityController<AfterSaleActivity> c = Robolectric.buildActivity(AfterSaleActivity.class,
                UriDispatcher.getInstance().getUriIntent(RuntimeEnvironment.getApplication(), Uri.parse("jalrodex://mallAfterSale")));
        Activity a = c.setup().get();
        waitHttp();
        assertEquals(9, ((PtrListView) a.findViewById(R.id.ptr_list_view)).getRefreshContentView().getCount());
        s.orders.order("1003").afterSale = true;
        c.pause().resume();
        assertShows(a, "待发货", "红富士苹果");
        click(a, "红富士苹果");
        assertEquals("jalrodex://mallOrder?orderId=1003", MallViews.next().getDataString());
    }

    @Test
    public void review() throws Exception {
        Activity a = open("jalrodex://mallPushComment?orderId=1001");
        assertShows(a, "简衣服饰", "帆布鞋", "纯棉短袖T恤");
        // Rows 1 and 2 of the RecyclerView hold the two products rated here.
        View first = row(a, 1);
        rate(first, 5);
        rate(row(a, 2), 4);
        type(first, R.id.et_comment, "鞋子很合脚");
        first.findViewById(R.id.iv_select_image).performClick();
        // Only the file's path reaches the app, as the photo picker's result; its few bytes merely
        // begin like a PNG.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        out.close();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        // Answers the picker request the image button started, with the path list under
        // "extra_result".
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_result", paths));
        click(a, "提交评价");
        assertEquals("评价成功", toast());
        assertEquals(5, s.orders.order("1001").status);
        Activity comments = open("jalrodex://mallCommentList?itemId=4");
        assertShows(comments, "鞋子很合脚");
        // The submitted comment appears on item 4's comment list with exactly one image view.
        assertEquals(1, ((ViewGroup) root(comments).findViewById(R.id.fl_images)).getChildCount());
    }

    @Test
    public void reviewRecreatedWhilePickingPhotos() {
        // The screen is recreated while the picker is open, and the result is delivered to the new
        // instance with the original request code; the rows must still show afterwards.
        ActivityController<PushCommentActivity> c = Robolectric.buildActivity(PushCommentActivity.class, UriDispatcher
                .getInstance().getUriIntent(RuntimeEnvironment.getApplication(), Uri.parse("jalrodex://mallPushComment?orderId=1001"))).setup();
        waitHttp();
        row(c.get(), 1).findViewById(R.id.iv_select_image).performClick();
        int request = shadowOf(c.get()).getNextStartedActivityForResult().requestCode;
        c.recreate();
        ArrayList<String> paths = new ArrayList<>();
        paths.add("photo.png");
        shadowOf(c.get()).callOnActivityResult(request, Activity.RESULT_OK, new Intent().putExtra("extra_result", paths));
        assertShows(c.get(), "帆布鞋", "纯棉短袖T恤");
    }

    @Test
    public void payWithoutConsigneeAsksForOne() {
        // Logs in a second account that has no consignee, so the confirm screen has none to offer.
        TestSupport.login("13800138001", "123456");
        Activity a = open("jalrodex://orderConfirm?cartList=[{\"skuId\":\"101\",\"amount\":1}]");
        assertShows(a, "请添加收货地址");
        click(a, "提交订单");
        assertEquals("添加联系方式后再付款", toast());
    }

    @Test
    public void confirmRefusesMorePointsThanHeld() {
        Activity a = open(CART);
        // 600 points is more than the 500 the cashier shows this account holding, so submission is
        // refused.
        type(a, R.id.et_score, "600");
        click(a, "提交订单");
        assertEquals("请修改订单数据", toast());
    }

    @Test
    public void consigneeWithEmptyFieldIsIncomplete() {
        Activity a = open("jalrodex://consigneeList");
        click(a, "添加");
        Activity edit = next();
        type(edit, R.id.et_name, "小刚");
        click(edit, "完成");
        assertEquals("信息不完整", toast());
    }

    @Test
    public void alipayPaidWithPointsShipsTheOrder() {
        // With PayTask.paid set, the Alipay payment succeeds; 100 points are switched on and
        // entered, and the order keeps them and gets status 2.
        PayTask.paid = true;
        Activity a = open("jalrodex://cashier?orders=1004");
        ((TextView) a.findViewById(R.id.sw_socre)).performClick();
        type(a, R.id.et_score, "100");
        click(a, "确认支付");
        waitToast("支付成功");
        assertEquals("jalrodex://mallOrderList/2", MallViews.next().getDataString());
        assertEquals(2, s.orders.order("1004").status);
        assertEquals(100, s.orders.order("1004").point);
    }

    @Test
    public void weChatPaidShipsTheOrder() {
        // With this flag set, the WeChat payment succeeds; the result screen toasts, the cashier
        // finishes and the order gets status 2.
        WXApiStandIn.paid = true;
        Activity a = open("jalrodex://cashier?orders=1004");
        ((TextView) a.findViewById(R.id.rb_wechat_pay)).performClick();
        click(a, "确认支付");
        next();
        assertEquals("支付成功", toast());
        assertTrue(a.isFinishing());
        assertEquals(2, s.orders.order("1004").status);
    }

    @Test
    public void cashierOfAPaidOrderCloses() {
        // Order 1003 can't be paid again, so the cashier toasts and finishes as soon as it opens.
        Activity a = open("jalrodex://cashier?orders=1003");
        assertEquals("订单已支付或已取消", toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void reviewWithAnUnratedSkuIsRefused() {
        Activity a = open("jalrodex://mallPushComment?orderId=1001");
        // Only row 1 is rated and row 2 stays at zero stars, so the review is refused and the
        // order keeps status 4.
        rate(row(a, 1), 5);
        click(a, "提交评价");
        assertEquals("必须为所有商品评分", toast());
        assertEquals(4, s.orders.order("1001").status);
    }

    /** Starts the screen the app last asked for. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next() {
        // The class is loaded from the component name that UriDispatcher put in the intent; an
        // unknown name fails the test.
        Intent i = MallViews.next();
        try {
            T a = Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
            waitHttp();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static View page(Activity a, int tab) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        // Returns the view of the fragment the adapter gives for that tab; Fragment.getView is
        // null until that fragment's view exists.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    private static View row(Activity a, int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out; the tall 2400dp
        // screen in @Config keeps the rows used here on screen.
        return ((RecyclerView) a.findViewById(R.id.rv)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void rate(View row, int stars) {
        // Sets all three rating bars of a row to the same star count.
        for (int id : new int[]{R.id.rb_desc, R.id.rb_service, R.id.rb_delivery}) {
            ((RatingBar) row.findViewById(id)).setRating(stars);
        }
    }

    private static void pick(PopupWindow popup, int listId, int position) {
        ListView lv = (ListView) popup.getContentView().findViewById(listId);
        // getChildAt works only for children already laid out; the position also serves as the
        // item id.
        lv.performItemClick(lv.getChildAt(position), position, position);
    }

    /**
     * in may be an activity or a view; root() gives the tree to search.
     */
    private static void type(Object in, int id, String text) {
        ((EditText) root(in).findViewById(id)).setText(text);
    }

    private static void confirm(String message) {
        // The latest dialog must be an AlertDialog with exactly this message; its positive button
        // is pressed, then the request it triggers is waited for.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitHttp();
    }

    private static void waitToast(String text) {
        // Up to 500 rounds of a 10 ms sleep plus waitHttp, so at least 5 seconds before the final
        // assertion fails.
        for (int i = 0; i < 500 && !text.equals(toast()); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            waitHttp();
        }
        assertEquals(text, toast());
    }

    private static void click(Object in, String text) {
        MallViews.click(root(in), text);
    }

    private static void assertShows(Object in, String... texts) {
        // Shown texts joined with " | ", so a single expected string can span two adjacent views,
        // as "海淀区中关村大街2号 | 默认地址" does.
        String shown = String.join(" | ", MallViews.texts(root(in)));
        for (String t : texts) assertTrue("screen lacks " + t + ": " + shown, shown.contains(t));
    }

    /** The screen (or view) after the pending results and a layout pass. */
    private static View root(Object in) {
        waitHttp();
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        // Measures again at the current size and lays out in place, so views filled by the results
        // just drained have their children attached and positioned.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        return root;
    }
}

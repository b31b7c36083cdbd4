/*
 * Checks the cart screen against StubServer's mall data for user 10001: line and shop check boxes,
 * bottom-bar totals, amount changes, removals and checkout routing. Each test logs in during setUp
 * and opens the cart by URI. openCart keeps the decor view in root, which tap, bottom and the
 * MallViews helpers search by text. tap waits for each call through TestSupport.waitHttp.
 * tapPending only spins until OkHttp's dispatcher is idle, which lets two actions overlap.
 */
package com.jalrodex.mall;

import android.view.View;
import android.widget.TextView;

import com.jalrodex.TestSupport;
import com.jalrodex.common.network.HttpClient;
import com.jalrodex.mall.cart.CartActivity;
import com.jalrodex.mall.cart.R;
import com.jalrodex.stub.server.Mall;
import com.jalrodex.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import okhttp3.Dispatcher;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.jalrodex.mall.MallViews.click;
import static com.jalrodex.mall.MallViews.count;
import static com.jalrodex.mall.MallViews.inRow;
import static com.jalrodex.mall.MallViews.next;
import static com.jalrodex.mall.MallViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen lets cart rows further down be laid out too, where the text lookups can reach
 * them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CartTest {
    private StubServer server;
    /**
     * The decor view of the open screen; it is set by openCart or directly by a test.
     */
    private View root;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.login();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private CartActivity openCart() {
        CartActivity cart = TestSupport.open("jalrodex://mallCart");
        root = cart.getWindow().getDecorView();
        return cart;
    }

    /** Taps the view with this id in the row of the text and waits for the calls it makes. */
    private void tap(String rowText, int id) {
        inRow(root, rowText, id).performClick();
        TestSupport.waitHttp();
    }

    /** Taps the view with this id in the row of the text and waits for its call, leaving its answer unshown. */
    private void tapPending(String rowText, int id) {
        inRow(root, rowText, id).performClick();
        // The loop spins until the dispatcher has no running or queued calls, yielding so the call
        // threads can proceed.
        Dispatcher d = HttpClient.getInstance().getClient().dispatcher();
        while (d.runningCallsCount() + d.queuedCallsCount() > 0) Thread.yield();
    }

    /** The bottom bar: checkout button, total and saving. */
    private String bottom() {
        return ((TextView) root.findViewById(R.id.tv_checkout)).getText() + " " + ((TextView) root.findViewById(R.id.tv_total_price)).getText()
                + " " + ((TextView) root.findViewById(R.id.tv_save_money)).getText();
    }

    private int amount(String skuId) {
        // Reads the amount on the server side; a SKU with no cart line gives 0.
        for (Mall.CartLine l : server.mall.cart("10001")) if (l.skuId.equals(skuId)) return l.amount;
        return 0;
    }

    @Test
    public void openCartFromItemDetail() {
        // Item 1's right title-bar icon must start the cart URI, which the test then opens itself.
        TestSupport.open("jalrodex://mallItem?itemId=1").findViewById(com.jalrodex.common.R.id.iv_right).performClick();
        root = TestSupport.open(next().getDataString()).getWindow().getDecorView();
        List<String> texts = texts(root);
        assertTrue(texts.containsAll(Arrays.asList("购物车", "简衣服饰", "满199减20", "纯棉短袖T恤", "颜色:白 尺码:M", "￥59.00",
                "牛仔长裤", "山野果园", "红富士苹果", "赣南脐橙", "已失效", "去结算 (0)")));
        // Shops are listed in this order, with the clothing shop first.
        assertTrue(texts.indexOf("牛仔长裤") < texts.indexOf("山野果园"));
        // The off-sale line's check box is disabled.
        assertFalse(inRow(root, "赣南脐橙", R.id.cb_check_sku).isEnabled());
    }

    @Test
    public void checkSkuShopOrAllShowsTotal() {
        openCart();
        // a shop's box leaves its off-sale line out, and is ticked once its live lines are
        tap("山野果园", R.id.cb_check_shop);
        assertEquals("去结算 (1) ￥39.90 为你节省￥10.00", bottom());
        tap("红富士苹果", R.id.cb_check_sku);
        // Ticking the apple line twice leaves it as it was. The shop box then unticks the whole
        // shop, leaving an empty total.
        tap("红富士苹果", R.id.cb_check_sku);
        tap("山野果园", R.id.cb_check_shop);
        assertEquals("去结算 (0)  为你节省￥0.00", bottom());
        tap("纯棉短袖T恤", R.id.cb_check_sku);
        assertEquals("去结算 (1) ￥59.00 为你节省￥20.00", bottom());
        // Check-all goes through the same HTTP wait as tap.
        root.findViewById(R.id.cb_check_all).performClick();
        TestSupport.waitHttp();
        // every live line; the off-sale one stays out
        assertEquals("去结算 (3) ￥356.90 为你节省￥90.00", bottom());
        // With everything ticked, tapping the clothing shop's box unticks its lines, leaving the
        // fruit shop's one live line.
        tap("简衣服饰", R.id.cb_check_shop);
        assertEquals("去结算 (1) ￥39.90 为你节省￥10.00", bottom());
    }

    @Test
    public void changeAmountStopsAtOne() {
        openCart();
        tap("纯棉短袖T恤", R.id.iv_add);
        assertEquals(2, amount("101"));
        assertEquals("2", ((TextView) inRow(root, "纯棉短袖T恤", R.id.tv_count)).getText().toString());
        tap("纯棉短袖T恤", R.id.iv_subtract);
        // The second subtract starts at 1 and must change nothing.
        tap("纯棉短袖T恤", R.id.iv_subtract);
        assertEquals(1, amount("101"));
        assertEquals("1", ((TextView) inRow(root, "纯棉短袖T恤", R.id.tv_count)).getText().toString());
    }

    @Test
    public void amountCannotPassStock() {
        // Stock is lowered to 2, which the test expects is already the jeans line's amount, so
        // adding must be refused.
        server.mall.sku("201").stock = 2;
        openCart();
        tap("牛仔长裤", R.id.iv_add);
        assertEquals("库存不足", TestSupport.toast());
        assertEquals(2, amount("201"));
    }

    @Test
    public void removeLines() {
        openCart();
        tap("红富士苹果", R.id.iv_trash);
        assertFalse(texts(root).contains("红富士苹果"));
        assertTrue(texts(root).contains("山野果园"));
        tap("赣南脐橙", R.id.iv_trash);
        // the shop goes with its last line
        assertFalse(texts(root).contains("山野果园"));
        // Only the clothing shop's two lines remain on the server.
        assertEquals(2, server.mall.cart("10001").size());
    }

    @Test
    public void checkoutOpensOrderConfirmWithCheckedLines() {
        openCart();
        tap("牛仔长裤", R.id.cb_check_sku);
        click(root, "去结算 (1)");
        // The checkout URI embeds a JSON list of the ticked lines with skuId, amount and cartId.
        assertEquals("jalrodex://orderConfirm?cartList=[{\"skuId\":\"201\",\"amount\":2,\"cartId\":\"2\"}]", next().getDataString());
    }

    @Test
    public void reloadedCartChecksOutNothing() {
        CartActivity cart = openCart();
        tap("牛仔长裤", R.id.cb_check_sku);
        // Pausing and resuming reloads the cart and clears the ticks, so checkout with zero lines
        // starts nothing.
        getInstrumentation().callActivityOnPause(cart);
        getInstrumentation().callActivityOnResume(cart);
        TestSupport.waitHttp();
        click(root, "去结算 (0)");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void removeTwoLinesOfAShopAtOnce() {
        openCart();
        // The T-shirt removal is still unshown while the jeans removal runs. Once both land, the
        // clothing shop's header must go.
        tapPending("纯棉短袖T恤", R.id.iv_trash);
        tap("牛仔长裤", R.id.iv_trash);
        List<String> texts = texts(root);
        assertFalse(texts.contains("简衣服饰"));
        assertTrue(texts.containsAll(Arrays.asList("山野果园", "红富士苹果")));
    }

    @Test
    public void changeAmountWhileALineAboveIsRemoved() {
        openCart();
        // The T-shirt removal is unshown while the jeans line gains one. Jeans must still appear
        // once, with amount 3.
        tapPending("纯棉短袖T恤", R.id.iv_trash);
        tap("牛仔长裤", R.id.iv_add);
        List<String> texts = texts(root);
        assertEquals(1, count(texts, "牛仔长裤"));
        assertTrue(texts.contains("山野果园"));
        assertEquals("3", ((TextView) inRow(root, "牛仔长裤", R.id.tv_count)).getText().toString());
    }

    @Test
    public void emptiedCartChecksOutNothing() {
        CartActivity cart = openCart();
        // The server cart is emptied and the screen reloaded, so check-all on an empty cart still
        // leaves zero lines.
        server.mall.cart("10001").clear();
        getInstrumentation().callActivityOnPause(cart);
        getInstrumentation().callActivityOnResume(cart);
        TestSupport.waitHttp();
        root.findViewById(R.id.cb_check_all).performClick();
        TestSupport.waitHttp();
        click(root, "去结算 (0)");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

/*
 * Tests the SKU dialog that the item screen opens from its cart and buy buttons. skuDialog opens
 * the item, taps the button and returns the dialog fragment's view, and choose taps property
 * values and then the plus button. After tapping confirm, each test reads the toast, the shown
 * stock, the stub cart of user 10001 through line, or the order link that was started. Property
 * taps toggle, so tapping a value twice deselects it.
 */
package com.jalrodex.mall;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.jalrodex.TestSupport;
import com.jalrodex.mall.item.ItemDetailActivity;
import com.jalrodex.mall.item.R;
import com.jalrodex.stub.server.Mall;
import com.jalrodex.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.jalrodex.mall.MallViews.click;
import static com.jalrodex.mall.MallViews.next;
import static com.jalrodex.mall.MallViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SkuDialogTest {
    /**
     * Lets tests change stock or remove SKUs before the item loads, and read the cart after
     * confirming.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Opens the item and taps the button ("加入购物车" or "立即购买"); returns the SKU dialog's view. */
    private static View skuDialog(String itemId, String button) {
        ItemDetailActivity item = TestSupport.open("jalrodex://mallItem?itemId=" + itemId);
        click(item.getWindow().getDecorView(), button);
        return ((DialogFragment) item.getSupportFragmentManager().findFragmentByTag("SkuFragment")).getView();
    }

    /** Taps the property values in order, then + (count - 1) times. */
    private static void choose(View sku, int count, String... values) {
        // Each value is looked up only inside ll_property, so a matching text elsewhere in the
        // dialog is never tapped.
        for (String value : values) click(sku.findViewById(R.id.ll_property), value);
        // The count starts at 1, so a count of 3 means two taps on plus.
        for (int i = 1; i < count; i++) sku.findViewById(R.id.iv_add).performClick();
    }

    private Mall.CartLine line(String skuId) {
        // Returns null when no cart line has that SKU id.
        for (Mall.CartLine l : server.mall.cart("10001")) if (l.skuId.equals(skuId)) return l;
        return null;
    }

    @Test
    public void addToCartThroughSkuDialog() {
        TestSupport.login();
        View sku = skuDialog("1", "加入购物车");
        // The dialog shows 100 before any choice; after choosing black and L it shows that SKU's
        // 40, and the cart line added is SKU 104.
        assertTrue(texts(sku).contains("(库存:100)"));
        choose(sku, 3, "黑", "L");
        assertTrue(texts(sku).contains("(库存:40)"));
        assertEquals("3", ((TextView) sku.findViewById(R.id.tv_count)).getText().toString());
        click(sku, "确定");
        assertEquals("加入购物车成功", TestSupport.toast());
        assertEquals(3, line("104").amount);
    }

    @Test
    public void confirmBeforeChoosingEveryProperty() {
        View sku = skuDialog("1", "加入购物车");
        choose(sku, 1, "黑");
        click(sku, "确定");
        // Choosing only one of the two properties makes confirm refuse.
        assertEquals("请选择规格再确定", TestSupport.toast());
        // a second tap on a chosen value takes it back
        choose(sku, 1, "L", "L");
        // Clears the recorded toasts so the next assertion cannot match the earlier, identical
        // toast.
        ShadowToast.reset();
        click(sku, "确定");
        assertEquals("请选择规格再确定", TestSupport.toast());
        // The cart still has four lines, so neither refused confirm added anything.
        assertEquals(4, server.mall.cart("10001").size());
    }

    @Test
    public void combinationNoLongerSoldHasNoStock() {
        // With SKU 104 gone, the shown total drops from 100 to 60, and choosing black and L shows
        // zero stock.
        server.mall.removeSku("104");
        View sku = skuDialog("1", "加入购物车");
        assertTrue(texts(sku).contains("(库存:60)"));
        choose(sku, 1, "黑", "L");
        assertTrue(texts(sku).contains("(库存:0)"));
    }

    @Test
    public void countOverStockIsRefused() {
        server.mall.sku("501").stock = 1;
        View sku = skuDialog("5", "加入购物车");
        // A count of 2 against a stock of 1 must be refused with a toast.
        choose(sku, 2, "2.5kg");
        assertTrue(texts(sku).contains("(库存:1)"));
        click(sku, "确定");
        assertEquals("购买量不能超过库存量", TestSupport.toast());
    }

    @Test
    public void addingAnSkuInTheCartGrowsItsLine() {
        TestSupport.login();
        View sku = skuDialog("1", "加入购物车");
        choose(sku, 2, "白", "M");
        click(sku, "确定");
        // SKU 101 already had one unit in the cart, so adding two makes three while the line count
        // stays at four.
        assertEquals(3, line("101").amount);
        assertEquals(4, server.mall.cart("10001").size());
    }

    @Test
    public void cartCannotHoldMoreThanStock() {
        TestSupport.login();
        View sku = skuDialog("1", "加入购物车");
        choose(sku, 10, "白", "M");
        click(sku, "确定");
        assertEquals("库存不足", TestSupport.toast());
        // Asking for ten is refused, and the existing line keeps its single unit.
        assertEquals(1, line("101").amount);
    }

    @Test
    public void buyNowThroughSkuDialog() {
        View sku = skuDialog("1", "立即购买");
        choose(sku, 2, "白", "L");
        click(sku, "确定");
        // Buy now needs no login here and opens order confirm with the chosen SKU 102 and amount 2
        // as JSON in the cartList parameter.
        assertEquals("jalrodex://orderConfirm?cartList=[{\"skuId\":\"102\",\"amount\":2}]", next().getDataString());
    }
}

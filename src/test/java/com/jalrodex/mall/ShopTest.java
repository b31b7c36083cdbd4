/*
 * Opens shop 1 by deep link against the stub server. The browse test checks the header and the
 * first goods page, pages the waterfall list twice by pulling up, then taps a good to reach its
 * item link. The follow test, logged in, toggles the shop's follow and reads the toasts and the
 * follower count. No server field is kept, since these tests only read the stub's data.
 */
package com.jalrodex.mall;

import android.view.View;

import com.jalrodex.TestSupport;
import com.jalrodex.common.widget.PtrWaterFall;
import com.jalrodex.mall.shop.R;
import com.jalrodex.mall.shop.ShopActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static com.jalrodex.mall.MallViews.click;
import static com.jalrodex.mall.MallViews.count;
import static com.jalrodex.mall.MallViews.next;
import static com.jalrodex.mall.MallViews.pullUp;
import static com.jalrodex.mall.MallViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ShopTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void browseShop() {
        ShopActivity shop = TestSupport.open("jalrodex://mallShop?shopId=1");
        View root = shop.getWindow().getDecorView();
        View goods = ((PtrWaterFall) shop.findViewById(R.id.ptr_listView)).getRefreshContentView();
        // The first page shows three goods; 帆布鞋 only arrives from a later page.
        assertTrue(texts(root).containsAll(Arrays.asList("简衣服饰", "销量442 | 收藏36", "+ 收藏", "纯棉短袖T恤", "牛仔长裤", "连帽卫衣")));
        assertFalse(texts(root).contains("帆布鞋"));
        // After the two pulls the new good must appear once and a first-page good must not repeat,
        // so loading pages must append rows without duplicating them.
        pullUp(goods);
        pullUp(goods);
        List<String> texts = texts(root);
        assertEquals(1, count(texts, "帆布鞋"));
        assertEquals(1, count(texts, "牛仔长裤"));
        click(root, "牛仔长裤");
        assertEquals("jalrodex://mallItem?itemId=2", next().getDataString());
    }

    @Test
    public void followAndUnfollowShop() {
        TestSupport.login();
        View root = TestSupport.open("jalrodex://mallShop?shopId=1").getWindow().getDecorView();
        click(root, "+ 收藏");
        assertEquals("收藏成功", TestSupport.toast());
        // The follower count in the header goes from 36 to 37 and back on the same activity, so
        // the screen updates it without being reopened.
        assertTrue(texts(root).containsAll(Arrays.asList("已收藏", "销量442 | 收藏37")));
        click(root, "已收藏");
        assertEquals("已取消收藏", TestSupport.toast());
        assertTrue(texts(root).containsAll(Arrays.asList("+ 收藏", "销量442 | 收藏36")));
    }
}

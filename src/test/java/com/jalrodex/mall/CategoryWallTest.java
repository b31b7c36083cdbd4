/*
 * Checks the mall category wall: reaching it from the mine page, its two-column layout, pull-up
 * paging, labels on offline goods and the refusal of an unknown category. The server starts per
 * test. Only the first test logs in; the others open the wall by URI directly. list unwraps
 * PtrRecyclerView to the inner RecyclerView that pullUp scrolls.
 */
package com.jalrodex.mall;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.jalrodex.TestSupport;
import com.jalrodex.common.widget.PtrRecyclerView;
import com.jalrodex.mall.wall.CategoryActivity;
import com.jalrodex.mall.wall.R;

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
import static com.jalrodex.mall.MallViews.text;
import static com.jalrodex.mall.MallViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CategoryWallTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static RecyclerView list(Activity wall) {
        return ((PtrRecyclerView) wall.findViewById(R.id.ptr_listview)).getRefreshContentView();
    }

    @Test
    public void browseCategoryWall() {
        TestSupport.login();
        Activity main = TestSupport.open("jalrodex://mine");
        ListView mine = (ListView) main.findViewById(com.jalrodex.app.R.id.lv_mine);
        // The mine list's 商城 row starts the wall URI, which the test opens itself.
        mine.performItemClick(text(mine, "商城"), 1, 1);
        CategoryActivity wall = TestSupport.open(next().getDataString());
        View root = wall.getWindow().getDecorView();
        assertTrue(texts(root).containsAll(Arrays.asList("全部商品", "服饰", "水果", "纯棉短袖T恤", "牛仔长裤", "连帽卫衣")));
        // 帆布鞋 sits only on a later page.
        assertFalse(texts(root).contains("帆布鞋"));
        // two columns: the first two items side by side
        int[] first = new int[2], second = new int[2];
        text(root, "纯棉短袖T恤").getLocationOnScreen(first);
        text(root, "牛仔长裤").getLocationOnScreen(second);
        // The second item lies to the right of the first, so both share one row.
        assertTrue(second[0] > first[0]);

        // Pulling up loads the next page.
        pullUp(list(wall));
        assertTrue(texts(root).containsAll(Arrays.asList("帆布鞋", "红富士苹果", "赣南脐橙")));

        click(root, "水果");
        assertEquals("jalrodex://mallCategory?cateId=2", next().getDataString());
        click(root, "纯棉短袖T恤");
        assertEquals("jalrodex://mallItem?itemId=1", next().getDataString());
    }

    @Test
    public void pagingStopsAtTheLastPage() {
        CategoryActivity wall = TestSupport.open("jalrodex://mallCategory?cateId=1");
        View root = wall.getWindow().getDecorView();
        text(root, "服饰");
        pullUp(list(wall));
        // A second pull-up goes past the last page. The list still holds four items with no
        // duplicates.
        pullUp(list(wall));
        List<String> texts = texts(root);
        assertEquals(1, count(texts, "帆布鞋"));
        assertEquals(1, count(texts, "纯棉短袖T恤"));
        assertEquals(4, list(wall).getAdapter().getItemCount());
    }

    @Test
    public void offlineGoodsAreLabelled() {
        View root = TestSupport.open("jalrodex://mallCategory?cateId=2").getWindow().getDecorView();
        // Two goods in category 2 carry the offline label; category 1 has none.
        assertEquals(2, count(texts(root), "线下商品"));
        root = TestSupport.open("jalrodex://mallCategory?cateId=1").getWindow().getDecorView();
        assertFalse(texts(root).contains("线下商品"));
    }

    @Test
    public void unknownCategoryIsRefused() {
        // Category 9 is answered with a toast.
        TestSupport.open("jalrodex://mallCategory?cateId=9");
        assertEquals("类目不存在", TestSupport.toast());
    }
}

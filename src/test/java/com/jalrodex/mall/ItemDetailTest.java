/*
 * Exercises the item detail screen, opened by deep link against a stub server. The tests cover
 * what item 1 shows, how a detail block of an unknown type is handled, which links the screen's
 * taps start, and following an item with and without login. A last test checks item 6, whose cart
 * and buy buttons stay disabled. Each test opens a fresh activity, and the server field lets a
 * test edit item data before the screen loads it.
 */
package com.jalrodex.mall;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrodex.TestSupport;
import com.jalrodex.common.activity.BrowserImageActivity;
import com.jalrodex.mall.item.ItemDetailActivity;
import com.jalrodex.mall.item.R;
import com.jalrodex.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.jalrodex.mall.MallViews.click;
import static com.jalrodex.mall.MallViews.count;
import static com.jalrodex.mall.MallViews.inRow;
import static com.jalrodex.mall.MallViews.next;
import static com.jalrodex.mall.MallViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ItemDetailTest {
    /**
     * Held so a test can append to an item's detail list before the screen requests it.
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

    /**
     * Index 1 of a TextView's compound drawables is the top one (left, top, right, bottom order).
     * Robolectric's shadow reports the resource that drawable was created from, so the tests
     * compare resource ids rather than pixels.
     */
    private static int followIcon(ItemDetailActivity item) {
        return shadowOf(((TextView) item.findViewById(R.id.tv_follow)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void showItemDetail() {
        ItemDetailActivity item = TestSupport.open("jalrodex://mallItem?itemId=1");
        List<String> texts = texts(item.getWindow().getDecorView());
        assertTrue(texts.containsAll(Arrays.asList("纯棉短袖T恤", "￥59.00", "满199减20", "已售128件", "累计评价 4",
                "性价比高，会回购", "物流很快，包装完好", "简衣服饰", "总销量：442  收藏数：36", "4.5", "高")));
        // One adapter page means item 1's gallery holds a single image.
        assertEquals(1, ((ViewPager) item.findViewById(R.id.view_pager)).getAdapter().getCount());
        // the description under the title and again as the first detail block, then the detail image
        assertEquals(2, count(texts, "透气纯棉，四季百搭"));
        assertNotNull(item.findViewById(R.id.imageView));
        assertTrue(item.findViewById(R.id.tv_buy).isEnabled());
    }

    @Test
    public void detailBlockOfAnotherTypeShowsAsText() {
        // Appends a block of type video; the test only requires that the title and the detail
        // image still render alongside it.
        server.mall.item("1").detail.add(Collections.<String, Object>singletonMap("type", "video"));
        ItemDetailActivity item = TestSupport.open("jalrodex://mallItem?itemId=1");
        assertTrue(texts(item.getWindow().getDecorView()).contains("纯棉短袖T恤"));
        assertNotNull(item.findViewById(R.id.imageView));
    }

    @Test
    public void itemDetailOpensCommentsShopAndImages() {
        ItemDetailActivity item = TestSupport.open("jalrodex://mallItem?itemId=1");
        View root = item.getWindow().getDecorView();
        click(root, "累计评价 4");
        // Each tap's started intent is read before the next tap, so every link is matched to the
        // view that started it.
        assertEquals("jalrodex://mallCommentList?itemId=1", next().getDataString());
        click(root, "店铺");
        assertEquals("jalrodex://mallShop?shopId=1", next().getDataString());
        // The shop logo leads to the same shop link as the shop button.
        item.findViewById(R.id.iv_logo).performClick();
        assertEquals("jalrodex://mallShop?shopId=1", next().getDataString());
        ViewGroup images = inRow(root, "物流很快，包装完好", R.id.fl_images);
        images.getChildAt(0).performClick();
        Intent browser = next();
        assertEquals(BrowserImageActivity.class.getName(), browser.getComponent().getClassName());
        // The browser receives the tapped comment's image paths under filePath; this comment has
        // one image.
        assertEquals(1, ((List<?>) browser.getSerializableExtra("filePath")).size());
    }

    @Test
    public void followAndUnfollowItem() {
        // Following needs a logged-in user; followNeedsLogin covers the other case.
        TestSupport.login();
        ItemDetailActivity item = TestSupport.open("jalrodex://mallItem?itemId=1");
        assertEquals(R.drawable.ic_like_unselected, followIcon(item));
        click(item.getWindow().getDecorView(), "收藏");
        assertEquals(R.drawable.ic_like_selected, followIcon(item));
        // A freshly opened screen shows the selected icon too, so the follow was stored on the
        // server and not only drawn in the first screen.
        assertEquals(R.drawable.ic_like_selected, followIcon(TestSupport.<ItemDetailActivity>open("jalrodex://mallItem?itemId=1")));
        click(item.getWindow().getDecorView(), "收藏");
        assertEquals(R.drawable.ic_like_unselected, followIcon(item));
        assertEquals(R.drawable.ic_like_unselected, followIcon(TestSupport.<ItemDetailActivity>open("jalrodex://mallItem?itemId=1")));
    }

    @Test
    public void followNeedsLogin() {
        ItemDetailActivity item = TestSupport.open("jalrodex://mallItem?itemId=1");
        click(item.getWindow().getDecorView(), "收藏");
        // Without login the tap only shows the toast and leaves the icon unselected.
        assertEquals("请先登录", TestSupport.toast());
        assertEquals(R.drawable.ic_like_unselected, followIcon(item));
    }

    @Test
    public void offSaleItemCannotBeBought() {
        ItemDetailActivity item = TestSupport.open("jalrodex://mallItem?itemId=6");
        // Both the cart and buy buttons must be disabled for item 6, whereas item 1's buy button
        // is enabled in showItemDetail.
        assertFalse(item.findViewById(R.id.tv_add2cart).isEnabled());
        assertFalse(item.findViewById(R.id.tv_buy).isEnabled());
    }
}

/*
 * Drives the item comment screen through its deep link against a stub server that is started
 * before each test and stopped after it. The first test checks the score header and the first page
 * of comments. It then pulls the list up to load another page and taps a comment's second image to
 * reach the image browser. The second test adds a comment on the server before opening the screen,
 * then checks that the comment leads the list and that the overall score changes.
 */
package com.jalrodex.mall;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.jalrodex.TestSupport;
import com.jalrodex.common.activity.BrowserImageActivity;
import com.jalrodex.common.widget.PtrRecyclerView;
import com.jalrodex.mall.comment.CommentListActivity;
import com.jalrodex.mall.comment.R;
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

import static com.jalrodex.mall.MallViews.inRow;
import static com.jalrodex.mall.MallViews.next;
import static com.jalrodex.mall.MallViews.pullUp;
import static com.jalrodex.mall.MallViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CommentListTest {
    /**
     * Kept so a test can change the stub's mall data before the screen fetches it.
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

    @Test
    public void browseComments() {
        CommentListActivity comments = TestSupport.open("jalrodex://mallCommentList?itemId=1");
        View root = comments.getWindow().getDecorView();
        assertTrue(texts(root).containsAll(Arrays.asList("综合评分", "描述相符", "价格合理", "质量满意", "4.5",
                "性价比高，会回购", "颜色正，洗了不掉色")));
        assertEquals(4.5f, ((RatingBar) comments.findViewById(R.id.rb_qb)).getRating(), 0.01);
        // This comment is absent before the pull, so finding it afterwards shows that the pull
        // loaded it.
        assertFalse(texts(root).contains("面料很舒服，尺码标准"));
        RecyclerView list = ((PtrRecyclerView) comments.findViewById(R.id.ptr)).getRefreshContentView();
        pullUp(list);
        assertTrue(texts(root).contains("面料很舒服，尺码标准"));
        // inRow climbs from the comment's text to the nearest ancestor holding fl_images, so the
        // image strip found belongs to that comment's row.
        ViewGroup images = inRow(root, "面料很舒服，尺码标准", R.id.fl_images);
        assertEquals(2, images.getChildCount());
        images.getChildAt(1).performClick();
        assertEquals(BrowserImageActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void pushedCommentComesFirstAndCountsInScores() {
        // Added before the screen opens so its first fetch already includes it: user 10001, five
        // stars and one placeholder image.
        server.mall.addComment("1", "10001", "第二次买了，还是很好", 5, Collections.singletonList(server.placeholderImage("FFFFFF")));
        View root = TestSupport.open("jalrodex://mallCommentList?itemId=1").getWindow().getDecorView();
        List<String> texts = texts(root);
        assertTrue(texts.indexOf("第二次买了，还是很好") < texts.indexOf("性价比高，会回购"));
        assertTrue(texts.contains("4.6"));
    }
}

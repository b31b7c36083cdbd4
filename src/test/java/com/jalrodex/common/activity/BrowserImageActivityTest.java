/*
 * Opens BrowserImageActivity on three generated PNGs starting at position 1 and checks the current
 * page, the "n/total" title and the width of the bitmap actually on screen. placePhotos makes each
 * file one pixel wider than the last (40, 41, 42), so the shown width identifies which file is in
 * view.
 */
package com.jalrodex.common.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrodex.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserImageActivityTest {

    /** Width of the picture on the page in view, once Picasso has delivered it (its batches wait on the clock). */
    private static int shownWidth(ViewPager pager) throws InterruptedException {
        // Up to 100 rounds, giving 5 s of looper time and at least 2 s of real sleep before giving
        // up.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                Drawable image = ((ImageView) page).getDrawable();
                // The page in view is the child whose left edge equals the pager's scroll offset,
                // because neighbouring pages are kept as children too. A null drawable means that
                // page has not loaded yet.
                if (page.getLeft() == pager.getScrollX() && image != null) {
                    return ((BitmapDrawable) image).getBitmap().getWidth();
                }
            }
            // A real sleep gives background loading threads time to finish, which idling the
            // looper alone does not do.
            Thread.sleep(20);
        }
        // Returning -1 makes the width assertion fail instead of the loop hanging.
        return -1;
    }

    @Test
    public void viewImages_showsTheImageAtPositionAndPagesToTheOthers() throws Exception {
        ArrayList<String> photos = new ArrayList<>(PhotoPickerActivityTest.placePhotos(3, 40, 30));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserImageActivity.class)
                .putExtra("filePath", photos).putExtra("position", 1);
        BrowserImageActivity activity = Robolectric.buildActivity(BrowserImageActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_images);
        TextView title = (TextView) activity.findViewById(R.id.tv_title);

        assertEquals(1, pager.getCurrentItem());
        // The title is 1-based, so position 1 of 3 reads "2/3", and the file shown is photo1, 41
        // pixels wide.
        assertEquals("2/3", title.getText().toString());
        assertEquals(41, shownWidth(pager));

        // Passing false for smoothScroll jumps without an animation, so the title is already
        // updated on the next line.
        pager.setCurrentItem(2, false);
        assertEquals("3/3", title.getText().toString());
        pager.setCurrentItem(0, false);
        assertEquals("1/3", title.getText().toString());
        // Back at position 0, width 40 shows it is photo0.
        assertEquals(40, shownWidth(pager));
    }
}

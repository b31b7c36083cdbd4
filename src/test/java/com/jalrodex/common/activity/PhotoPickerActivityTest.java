/*
 * Tests PhotoPickerActivity on PNGs written into the app's external pictures folder. One test
 * picks several files under a "max_num" cap, and another picks a single file with "extra_is_crop"
 * and gets back a square copy. Results are read from the activity result under "extra_result".
 * placePhotos is also used by BrowserImageActivityTest and relies on the picker reading that
 * folder.
 */
package com.jalrodex.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.jalrodex.TestSupport;
import com.jalrodex.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivityTest {

    /** Writes n PNG files where the picker looks for the app's own pictures; file i is (w + i) x h pixels. */
    static List<String> placePhotos(int n, int w, int h) throws Exception {
        // Every call writes to the same folder under the names photo0, photo1 and so on, so a
        // later call overwrites files of the same index.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File f = new File(dir, "photo" + i + ".png");
            // The width is w + i so files can be told apart by size. For example, placePhotos(3,
            // 40, 30) gives 40x30, 41x30 and 42x30.
            ImageIO.write(new BufferedImage(w + i, h, BufferedImage.TYPE_INT_RGB), "png", f);
            paths.add(f.getAbsolutePath());
        }
        return paths;
    }

    private static PhotoPickerActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), PhotoPickerActivity.class);
        PhotoPickerActivity activity = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        TestSupport.waitHttp();
        return activity;
    }

    private static void tap(GridView grid, int position) {
        // This uses the child at the same index as the position, so it expects every item to be
        // laid out as a child.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void pickPhotos_returnsTheChosenFilesAtMostMaxNum() throws Exception {
        List<String> photos = placePhotos(3, 40, 30);
        PhotoPickerActivity activity = open(new Intent().putExtra("max_num", 2));
        GridView grid = (GridView) activity.findViewById(R.id.gv_photos);
        // The grid lists exactly the three placed files.
        assertEquals(3, grid.getCount());

        tap(grid, 0);
        tap(grid, 1);
        tap(grid, 2);
        // The third tap would pass max_num 2, so it is refused with this toast and the selection
        // stays at two.
        assertEquals("最多选择2张图片", TestSupport.toast());
        TextView confirm = (TextView) activity.findViewById(R.id.tv_right);
        // The confirm button shows the selected count over the maximum.
        assertEquals("完成(2/2)", confirm.getText().toString());
        confirm.performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<String> result = shadow.getResultIntent().getStringArrayListExtra("extra_result");
        assertEquals(2, result.size());
        // The two returned paths are different files, both taken from the placed photos.
        assertNotEquals(result.get(0), result.get(1));
        assertTrue(photos.containsAll(result));
        // The picker finishes itself once it has set the result.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickPhotos_withCropReturnsOneSquareCopy() throws Exception {
        String photo = placePhotos(1, 40, 30).get(0);
        PhotoPickerActivity activity = open(new Intent().putExtra("extra_is_crop", true));
        // With crop on, one tap completes the pick without the confirm button, so the result is
        // read right after it.
        tap((GridView) activity.findViewById(R.id.gv_photos), 0);

        ArrayList<String> result = shadowOf(activity).getResultIntent().getStringArrayListExtra("extra_result");
        assertEquals(1, result.size());
        File cropped = new File(result.get(0));
        assertNotEquals(photo, cropped.getAbsolutePath());
        // The crop is a new file in the cache dir and not the original path.
        assertEquals(activity.getCacheDir(), cropped.getParentFile());
        // inJustDecodeBounds fills only outWidth and outHeight without decoding the pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getAbsolutePath(), bounds);
        // A 40x30 source crops to 30x30, the length of its shorter side.
        assertEquals(30, bounds.outWidth);
        assertEquals(30, bounds.outHeight);
    }
}

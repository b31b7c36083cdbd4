/*
 * Reads its options from intent extras, then fills photos from the app's picture folder and, when
 * read permission is held, from the media store, newest first. Only non-empty image files are
 * kept. A grid tap goes to pick, which returns at once in single mode, toggles a selection,
 * refuses a pick past the limit, or opens the camera. Every return path ends in finishWith, which
 * crops when asked and sends the list by result or by event. Permission prompts resume loading or
 * the camera through onRequestPermissionsResult.
 */
package com.jalrodex.common.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalrodex.common.R;
import com.jalrodex.common.eventBus.IMPhotoPickerEvent;
import com.jalrodex.common.util.ScreenUtils;
import com.jalrodex.common.util.XMToast;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Grid of the device's pictures (the media store, plus the files in the app's own picture folder, where camera
 * shots land) to choose up to max_num of. The choice returns as extra_result (absolute paths), or as an
 * IMPhotoPickerEvent when extra_result_to is 1. extra_is_crop picks one picture and returns a centred square copy.
 */
public class PhotoPickerActivity extends BaseActivity {
    /**
     * Request codes shared by the permission prompts and the camera's activity result.
     */
    private static final int REQUEST_STORAGE = 1, REQUEST_CAMERA = 2;
    /**
     * Target side in pixels, used to choose the decode sample size in cropSquare.
     */
    private static final int CROP_SIZE = 1024;

    /**
     * Paths shown in the grid, in display order; the camera cell has no entry here.
     */
    private final ArrayList<String> photos = new ArrayList<>();
    /**
     * Chosen paths in tap order; the adapter also reads this list to tick cells.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private boolean isCrop, showCamera;
    private int maxNum;
    /**
     * The file the camera writes to; it is set just before capture starts and read in
     * onActivityResult.
     */
    private File cameraFile;
    private BaseAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.common_activity_photo_picker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.common_photo_title));
        isCrop = getIntent().getBooleanExtra("extra_is_crop", false);
        showCamera = getIntent().getBooleanExtra("is_show_camera", false);
        // Crop mode or select_mode 0 forces one picture; otherwise max_num applies, 9 by default.
        // For example, select_mode 1 with max_num 3 gives 3.
        maxNum = isCrop || getIntent().getIntExtra("select_mode", 1) == 0 ? 1 : getIntent().getIntExtra("max_num", 9);
        // Only multi-pick shows the confirm text; in single mode a tap returns directly.
        if (maxNum > 1) {
            updateConfirm();
            titleBar.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm does nothing while nothing is chosen.
                    if (!selected.isEmpty()) {
                        finishWith(new ArrayList<>(selected));
                    }
                }
            });
        }
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // One extra cell at the front for the camera when it is enabled.
                return photos.size() + (showCamera ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.common_item_photo_picker, parent, false);
                ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
                View ivCheck = view.findViewById(R.id.iv_check);
                String path = photoAt(position);
                if (path == null) {
                    // Cancels any Picasso load still bound to a reused view, so a stale photo
                    // cannot replace the camera icon.
                    Picasso.with(PhotoPickerActivity.this).cancelRequest(ivPhoto);
                    ivPhoto.setImageResource(R.drawable.common_ic_camera);
                } else {
                    // Decodes at the 110 dp cell size, not at full resolution.
                    int size = ScreenUtils.dp2px(110);
                    Picasso.with(PhotoPickerActivity.this).load(new File(path)).resize(size, size).centerCrop().into(ivPhoto);
                }
                // The tick box is hidden for the camera cell and in single mode.
                ivCheck.setVisibility(path == null || maxNum == 1 ? View.GONE : View.VISIBLE);
                // contains(null) is false, so the camera cell never shows as ticked.
                ivCheck.setSelected(selected.contains(path));
                return view;
            }
        };
        GridView grid = (GridView) findViewById(R.id.gv_photos);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(photoAt(position));
            }
        });
        loadPhotos();
    }

    /** The path shown at a grid position, or null for the camera entry. */
    private String photoAt(int position) {
        // With the camera shown, position 0 gives index -1 (the camera) and position 3 gives
        // photos index 2.
        int index = position - (showCamera ? 1 : 0);
        return index < 0 ? null : photos.get(index);
    }

    private void loadPhotos() {
        // LinkedHashSet drops a path found both in the app folder and in the media store, and
        // keeps first-seen order with the app folder first.
        Set<String> paths = new LinkedHashSet<>();
        File[] own = photoDir().listFiles();
        if (own != null) {
            for (File f : own) {
                paths.add(f.getAbsolutePath());
            }
        }
        // From API level TIRAMISU on, images are read with READ_MEDIA_IMAGES instead of
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    paths.add(cursor.getString(0));
                }
                cursor.close();
            }
        } else {
            // Without the permission only the app folder is listed for now; a grant runs
            // loadPhotos again from onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_STORAGE);
        }
        photos.clear();
        for (String path : paths) {
            File f = new File(path);
            // Keeps existing, non-empty files whose lower-cased path ends in one of the listed
            // image extensions; matches must cover the whole path, hence the leading .*.
            if (f.isFile() && f.length() > 0 && path.toLowerCase().matches(".*\\.(jpe?g|png|webp|gif|bmp)")) {
                photos.add(path);
            }
        }
        // onCreate calls this only after the adapter is assigned, so adapter is set here.
        adapter.notifyDataSetChanged();
    }

    private File photoDir() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is unavailable; internal storage is
        // used then.
        return dir != null ? dir : getFilesDir();
    }

    private void pick(String path) {
        // The branch order matters. In single mode a real photo returns at once. A photo already
        // chosen is deselected even at the limit. The limit check then blocks both new photos and
        // the camera, so the camera opens only below the limit.
        if (path != null && maxNum == 1) {
            ArrayList<String> one = new ArrayList<>();
            one.add(path);
            finishWith(one);
        } else if (path != null && selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxNum) {
            XMToast.makeText(getString(R.string.common_photo_max, maxNum), Toast.LENGTH_SHORT).show();
        } else if (path != null) {
            selected.add(path);
        } else {
            openCamera();
        }
        // Redraws the ticks and the confirm count after whichever branch ran.
        adapter.notifyDataSetChanged();
        updateConfirm();
    }

    private void updateConfirm() {
        if (maxNum > 1) {
            titleBar.setRightText(getString(R.string.common_photo_confirm, selected.size(), maxNum));
        }
    }

    private void openCamera() {
        // Without camera permission it asks and returns; a grant calls openCamera again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        // Saved in the app's picture folder with a time-based name, so a later loadPhotos lists it
        // too.
        cameraFile = new File(photoDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        // The camera app receives a content URI from the FileProvider whose authority is the
        // package name plus .fileprovider, with write access to it.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // No installed app handles image capture.
            XMToast.makeText(getString(R.string.common_no_camera), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An empty or missing file means no photo was taken. The camera only opens below the
        // limit, so adding this photo keeps the count within maxNum.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.length() > 0) {
            selected.add(cameraFile.getAbsolutePath());
            finishWith(new ArrayList<>(selected));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since each request asks for one permission; any code
        // other than REQUEST_STORAGE is treated as the camera.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_STORAGE) {
                loadPhotos();
            } else {
                openCamera();
            }
        }
    }

    private void finishWith(ArrayList<String> paths) {
        if (isCrop) {
            // Crop mode forces maxNum to 1, so the list holds exactly one path.
            String cropped = cropSquare(paths.get(0));
            if (cropped == null) {
                XMToast.makeText(getString(R.string.common_crop_failed), Toast.LENGTH_SHORT).show();
                // On failure the picker stays open so that another picture can be tried.
                return;
            }
            paths.set(0, cropped);
        }
        // With extra_result_to 1 the list goes out over EventBus and no activity result is set.
        if (getIntent().getIntExtra("extra_result_to", 0) == 1) {
            EventBus.getDefault().post(new IMPhotoPickerEvent(paths));
        } else {
            setResult(RESULT_OK, new Intent().putExtra("extra_result", paths));
        }
        finish();
    }

    /** Writes the centred square of the picture (at most CROP_SIZE-ish pixels a side) to a new cache file. */
    private String cropSquare(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // For example, a 4000x3000 picture gives 3000/1024 = 2 and decodes at about 2000x1500; a
        // picture under 2048 on its short side decodes at full size.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / CROP_SIZE);
        options.inJustDecodeBounds = false;
        // Null when the file cannot be decoded as an image.
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the square: 2000x1500 gives a side of 1500, an x offset of 250 and a
        // y offset of 0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        try {
            // createTempFile picks a unique name in the cache folder, and the source picture is
            // left as it is.
            File out = File.createTempFile("crop_", ".jpg", getCacheDir());
            FileOutputStream stream = new FileOutputStream(out);
            // Written as JPEG at quality 90.
            square.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.close();
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}

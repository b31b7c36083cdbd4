/*
 * Loads a photo file as a Bitmap and rotates it by the quarter turn that its EXIF orientation tag
 * names, so a sideways shot is shown upright.
 */
package com.jalrodex.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ImageUtil {

    /** The picture in the file, turned upright as its EXIF orientation says; null if it can't be decoded. */
    public static Bitmap getRightOrientation(String path) {
        // The file is decoded before the EXIF read, so a file whose EXIF can't be read is still
        // returned, unrotated.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int degrees = 0;
        try {
            // Only the three plain rotations are mapped; mirrored orientations and a missing tag
            // leave degrees at 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            // no EXIF: as it is
        }
        // The decoded bitmap itself is returned when no turn is needed, so no copy is made.
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 or 270 degree turn swaps width and height in the new bitmap; true turns on
        // filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

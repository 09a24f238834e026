/*
 * Shows photos at a bounded size, turned upright by their EXIF orientation. setAlbumImageDrawble
 * reads the file's size in a bounds-only pass, then decodes with a power-of-two sample so the
 * longest side stays at least MAX_SIDE. setCameraImageDrawable scales an in-memory bitmap down to
 * MAX_SIDE. rotate reads the orientation tag and turns the bitmap by 90, 180 or 270 degrees.
 */
package com.priterel.carpoolp.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.ImageView;

/**
 * Shows a picked or taken photo in an ImageView, downsampled and turned upright by its EXIF data.
 */
public class SetImage {

    private static final int MAX_SIDE = 800;

    public void setAlbumImageDrawble(String path, ImageView view) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // A bounds-only pass returns no bitmap; it only fills outWidth and outHeight.
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        options.inSampleSize = 1;
        // The sample doubles while one more halving would keep the side at or above 800. For
        // example, with a longest side of 4000: 2000 → 2, 1000 → 4, 500 stops, so it decodes at
        // 1000 px.
        while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // If decoding fails, the view is left unchanged.
        if (bitmap != null) view.setImageBitmap(rotate(bitmap, path));
    }

    /**
     * path is the photo's file when there is one (for its EXIF orientation); it may be null.
     */
    public void setCameraImageDrawable(Bitmap bitmap, ImageView view, String path) {
        if (bitmap == null) return;
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > MAX_SIDE) {
            // Keeps the aspect ratio with integer division. For example, 1600x1200 has side 1600
            // and becomes 800x600.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side,
                    bitmap.getHeight() * MAX_SIDE / side, true);
        }
        // Without a path, no EXIF can be read, so the bitmap is shown unrotated.
        view.setImageBitmap(path == null ? bitmap : rotate(bitmap, path));
    }

    private static Bitmap rotate(Bitmap bitmap, String path) {
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Mirrored orientations and any other value leave degrees at 0.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
        } catch (Exception e) {
            // no readable EXIF: keep as is
        }
        // Returns the same bitmap object, so no copy is made when no rotation is needed.
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Produces a rotated copy; the true flag filters it while transforming.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

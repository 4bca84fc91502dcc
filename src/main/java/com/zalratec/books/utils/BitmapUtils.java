/*
 * Saves bitmaps to files and loads them back, optionally downscaled. saveBitmapToFile either
 * writes on the calling thread through saveBitmapSync, or passes Bitmap.createBitmap of the input
 * to a SaveBitmapTask that runs the same routine on an AsyncTask background thread.
 * getDownscaledBitmapFromFile reads the image size first, picks a power-of-two factor with
 * calculateInSampleSize and then decodes.
 */
package com.zalratec.books.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * Creates missing parent directories before writing. Errors are logged and never rethrown, so
     * a caller learns of failure only by checking the file afterwards.
     */
    @WorkerThread
    private static void saveBitmapSync(@NonNull Bitmap bitmap,
                                      @NonNull File file,
                                      @NonNull Bitmap.CompressFormat compressFormat,
                                      int compressFactor) {

        FileOutputStream out = null;
        try {
            File fileDir = file.getParentFile();

            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            out = new FileOutputStream(file);

            if (compressFormat == Bitmap.CompressFormat.JPEG) {
                // JPEG has no transparency, so draw the bitmap on a white background first
                bitmap = flattenOnWhite(bitmap);
            }

            // compress signals failure by returning false rather than throwing, so the failure is
            // turned into an exception to reach the same cleanup path.
            if (!bitmap.compress(compressFormat, compressFactor, out)) {
                throw new IOException("Failed to compress bitmap");
            }

        } catch (Exception e) {

            // Failed to save bitmap to file
            Log.e(TAG, "Failed to save bitmap to file", e);
            // Removes any partly written output after a failure.
            file.delete();

        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // Nothing to do
            }
        }

    }


    /**
     * Returns a new ARGB_8888 bitmap of the same size with white drawn first and the source over
     * it, so transparent pixels come out white once JPEG drops alpha; the source bitmap is left as
     * it was.
     */
    @NonNull
    private static Bitmap flattenOnWhite(@NonNull Bitmap bmp) {
        Bitmap newBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas newCanvas = new Canvas(newBitmap);
        Paint newPaint = new Paint();
        newPaint.setColor(Color.WHITE);
        newCanvas.drawRect(0, 0, bmp.getWidth(), bmp.getHeight(), newPaint);
        newCanvas.drawBitmap(bmp, 0f, 0f, newPaint);
        return newBitmap;
    }

    /**
     * In async mode the file is returned at once, before anything is written, and the write may
     * still fail later; in sync mode null is returned unless the file exists and is readable
     * afterwards.
     */
    @Nullable
    public File saveBitmapToFile(@NonNull Bitmap bitmap,
                                 @NonNull File file,
                                 @NonNull Bitmap.CompressFormat compressFormat,
                                 int compressFactor,
                                 boolean async) {

        if (async) {
            Bitmap cloneBitmap = Bitmap.createBitmap(bitmap);
            new SaveBitmapTask(file, cloneBitmap, compressFormat, compressFactor).execute();
        } else {
            saveBitmapSync(bitmap, file, compressFormat, compressFactor);
            if (!file.exists() || !file.canRead()) {
                file = null;
            }
        }

        return file;

    }

    @Nullable
    public Bitmap getBitmapFromFile(@NonNull File file) {

        return BitmapFactory.decodeFile(file.getPath());

    }

    /**
     * The result is reduced only by a power-of-two factor, not scaled to exactly reqWidth by
     * reqHeight; null comes back if the file is missing, unreadable or cannot be decoded.
     */
    public Bitmap getDownscaledBitmapFromFile(@NonNull File file, int reqWidth, int reqHeight) {

        Bitmap bitmap = null;

        if (file.exists() && file.canRead()) {

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass fills only outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // Must be reset, or the second decode would again return only bounds.
            options.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeFile(file.getPath(), options);

        }

        return bitmap;

    }

    /**
     * Keeps doubling while half the source size divided by the factor still meets both requests.
     * For 4000 by 3000 asked at 1000 by 1000, the halves are 2000 and 1500, so the factor goes
     * from 1 to 2 and then stops at 750. The result is 2, which decodes to 2000 by 1500; an image
     * already within bounds gets 1.
     */
    private static int calculateInSampleSize(
            @NonNull BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;

        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;

    }

    /**
     * A non-static inner class, so each task holds its enclosing BitmapUtils; it reports nothing
     * back when the write finishes or fails.
     */
    final class SaveBitmapTask extends AsyncTask<Void, Void, Void> {

        private final File file;
        private final Bitmap bitmap;
        private final Bitmap.CompressFormat format;
        private final int quality;

        private SaveBitmapTask(@NonNull File file, @NonNull Bitmap bitmap,
                               @NonNull Bitmap.CompressFormat format, int quality) {
            this.file = file;
            this.bitmap = bitmap;
            this.format = format;
            this.quality = quality;
        }

        @Override
        protected Void doInBackground(Void... params) {
            saveBitmapSync(bitmap, file, format, quality);
            return null;
        }
    }

}

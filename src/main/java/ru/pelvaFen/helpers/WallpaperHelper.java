/*
 * Turns a picture URI and a chosen area into a wallpaper. Each public set method first reads only
 * the picture's size (readSize) and turns its own input into a pixel Rect on the full picture. It
 * then hands that Rect to set, which runs decodePart, apply and, unless isFull, delete on an
 * AsyncTask worker. set reports back on the main thread through a failure toast and the listener.
 * The URI is opened afresh for every read, since each decode consumes its stream.
 */
package ru.pelvaFen.helpers;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ru.pelvaFen.R;
import ru.pelvaFen.ui.activities.SetWallActivity;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.widgets.CustomToast;

/**
 * Sets a picture, or the part of it the user chose, as the wallpaper through WallpaperManager,
 * scaled to the screen height, on a worker thread. The target code: 0 both screens, 1 home, 2 lock.
 * Codes 11 to 20 are the double wallpapers: the lock screen gets the part as it is, the home screen
 * the same part with a look (grey, sepia, sketch, negative, blur, blur grey, pixel, pixel grey,
 * diagonal, out bars). Unless isFull, the file was only fetched to be set and is deleted after.
 */
public class WallpaperHelper {

    /** Decodes the picture, sampled down by powers of two while it stays at least reqHeight high. */
    public static Bitmap decodeSampledBitmapFromResource(Uri uri, Context context, int reqHeight) throws IOException {
        // Reusing the bounds-only options keeps outHeight for the sample size; inJustDecodeBounds
        // must be turned off again or decodeStream would return no pixels.
        BitmapFactory.Options options = readSize(context, uri);
        options.inJustDecodeBounds = false;
        // E.g. outHeight 4000 and reqHeight 1920 give a sample of 2, so the bitmap is 2000 high,
        // never below reqHeight.
        options.inSampleSize = sampleSize(options.outHeight, reqHeight);
        // A second stream is needed because readSize consumed the first.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // decodeStream returns null for data it can't decode; the caller gets an IOException
            // instead of a null bitmap.
            if (bitmap == null) {
                throw new IOException("Not a picture: " + uri);
            }
            return bitmap;
        }
    }

    /**
     * Fixed mode: zoomedRect is the shown part in fractions of the picture (TouchImageView.getZoomedRect);
     * matrix, rect and zoom describe the same preview and are not needed beside it.
     */
    public static void setWallpaper(Context context, Uri uri, int type, RectF zoomedRect, Matrix matrix, RectF rect, float zoom,
                                    SetWallActivity.IWallpaperListener listener, int wallpaper, boolean isFull) throws IOException {
        BitmapFactory.Options size = readSize(context, uri);
        // The fractions times the full size give pixels: left 0.25 on a 4000-wide picture is
        // column 1000.
        Rect crop = new Rect(Math.round(zoomedRect.left * size.outWidth), Math.round(zoomedRect.top * size.outHeight),
                Math.round(zoomedRect.right * size.outWidth), Math.round(zoomedRect.bottom * size.outHeight));
        set(context, uri, crop, listener, wallpaper, isFull);
    }

    /** Scroll mode: crop holds the span's first and last pixel columns; the whole height is used. */
    public static void setWallpaperScroller(Context context, Uri uri, int type, Matrix matrix, RectF crop, float zoom, RectF frame,
                                            SetWallActivity.IWallpaperListener listener, int wallpaper, boolean isFull) throws IOException {
        // Only the height is read; the span's columns are already pixels of the full picture.
        BitmapFactory.Options size = readSize(context, uri);
        set(context, uri, new Rect((int) crop.left, 0, (int) crop.right, size.outHeight), listener, wallpaper, isFull);
    }

    /**
     * Passes no listener, so only the failure toast reports back.
     */
    public static void setWallpaperWithoutCrop(Context context, Uri uri, int wallpaper, boolean isFull) throws IOException {
        BitmapFactory.Options size = readSize(context, uri);
        set(context, uri, new Rect(0, 0, size.outWidth, size.outHeight), null, wallpaper, isFull);
    }

    /** Fixed mode without a preview: the picture's middle part in the screen's proportions. */
    public static void setWallpaperCentre(Context context, Uri uri, int wallpaper, boolean isFull) throws IOException {
        BitmapFactory.Options size = readSize(context, uri);
        // Width over height of the real screen, e.g. 1080 / 2340 ≈ 0.4615.
        float screen = (float) SettingsPref.getRealScreenWidth(context) / SettingsPref.getRealScreenHeight(context);
        // The screen-shaped width at the full height, capped at the picture's width: 4000 x 3000
        // gives min(4000, 1385) = 1385.
        int width = Math.min(size.outWidth, Math.round(size.outHeight * screen));
        // Centres the part: (4000 - 1385) / 2 = 1307; when the cap applies it is 0.
        int left = (size.outWidth - width) / 2;
        set(context, uri, new Rect(left, 0, left + width, size.outHeight), null, wallpaper, isFull);
    }

    /**
     * Decodes bounds only, so no pixels are allocated and outWidth/outHeight hold the size that
     * callers turn into crop rectangles.
     */
    private static BitmapFactory.Options readSize(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return options;
    }

    /**
     * The largest power of two keeping height / sample at least reqHeight. For height 4000 and
     * reqHeight 1920, 2 passes (2000) and 4 fails (1000), so the result is 2. A height already
     * below reqHeight, or reqHeight of 0 or less, gives 1.
     */
    private static int sampleSize(int height, int reqHeight) {
        int sample = 1;
        while (reqHeight > 0 && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    private static void set(Context context, Uri uri, Rect crop, SetWallActivity.IWallpaperListener listener, int wallpaper, boolean isFull) {
        // The worker and the toast use the application context, which outlives the calling screen.
        final Context app = context.getApplicationContext();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    apply(app, decodePart(app, uri, crop, SettingsPref.getRealScreenHeight(app)), wallpaper);
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                    return false;
                }
                // Runs only after the wallpaper was set.
                if (!isFull) {
                    delete(app, uri);
                }
                return true;
            }

            // Runs on the main thread, where the toast and the listener may touch the UI.
            @Override
            protected void onPostExecute(Boolean isSet) {
                if (!isSet) {
                    CustomToast.makeText(app, app.getString(R.string.not_install_wall), Toast.LENGTH_LONG).show();
                }
                // setWallpaperWithoutCrop and setWallpaperCentre pass null here.
                if (listener != null) {
                    listener.wallpaperIsSet(isSet);
                }
            }
        }.execute();
    }

    /**
     * The sample is chosen from the crop's height: a 4000-high crop for a 1920-high screen decodes
     * 2000 high before the final scale.
     */
    private static Bitmap decodePart(Context context, Uri uri, Rect crop, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(crop.height(), height);
        Bitmap part;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The region decoder decodes only the crop rectangle, at the chosen sample size.
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, false);
            part = decoder.decodeRegion(crop, options);
            decoder.recycle();
        }
        // A height of 0 or less, or an exact match, leaves the part as decoded.
        if (height <= 0 || part.getHeight() == height) {
            return part;
        }
        // Keeps the aspect ratio: 1125 x 2000 scaled to 1920 high gives round(1125 * 0.96) = 1080;
        // the floor of 1 keeps a very thin part a valid bitmap.
        int width = Math.max(1, Math.round(part.getWidth() * (float) height / part.getHeight()));
        return Bitmap.createScaledBitmap(part, width, height, true);
    }

    private static void apply(Context context, Bitmap part, int wallpaper) throws IOException {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        // Before Android N the wallpaper code is not consulted at all: the plain part is set with
        // no look and no screen flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            manager.setBitmap(part);
        } else if (wallpaper >= 11) {
            // A null crop hint uses the whole bitmap; true allows backup.
            manager.setBitmap(withLook(context, part, wallpaper), null, true, WallpaperManager.FLAG_SYSTEM);
            manager.setBitmap(part, null, true, WallpaperManager.FLAG_LOCK);
        } else {
            // Any code other than 1 or 2, 0 included, sets both screens.
            int which = wallpaper == 1 ? WallpaperManager.FLAG_SYSTEM
                    : wallpaper == 2 ? WallpaperManager.FLAG_LOCK : WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
            manager.setBitmap(part, null, true, which);
        }
    }

    private static void delete(Context context, Uri uri) {
        try {
            // A file URI is deleted on disk; other schemes go through the content resolver.
            if ("file".equals(uri.getScheme())) {
                new File(uri.getPath()).delete();
            } else {
                context.getContentResolver().delete(uri, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // A new bitmap; part itself is left as it is.
    private static Bitmap withLook(Context context, Bitmap part, int look) {
        // Codes 11 to 19 pick a look; 20 and every other unmatched code reach outBars.
        switch (look) {
            case 11:
                return filtered(part, grey());
            case 12:
                // Each output channel is a weighted sum of red, green and blue; alpha passes
                // through.
                return filtered(part, new ColorMatrix(new float[]{
                        .393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0, 0, .272f, .534f, .131f, 0, 0, 0, 0, 0, 1, 0}));
            // Greyed first, so the kernel reacts to brightness alone.
            case 13:
                // Dark lines where the brightness changes, white elsewhere.
                return ConvolutionMatrix.computeConvolution3x3(filtered(part, grey()),
                        kernel(new double[][]{{1, 1, 1}, {1, -8, 1}, {1, 1, 1}}, 1, 255));
            case 14:
                // Each colour channel becomes 255 minus itself, e.g. red 200 turns 55; alpha is
                // kept.
                return filtered(part, new ColorMatrix(new float[]{
                        -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}));
            case 15:
                return blur(part);
            case 16:
                return filtered(blur(part), grey());
            case 17:
                return pixelate(part);
            case 18:
                return filtered(pixelate(part), grey());
            case 19:
                return diagonal(part);
            default:
                return outBars(context, part);
        }
    }

    /**
     * Saturation 0 turns each pixel into its luminance-weighted grey.
     */
    private static ColorMatrix grey() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        return matrix;
    }

    /**
     * Wraps the callers' 3 x 3 weights with the given factor and offset for computeConvolution3x3.
     */
    private static ConvolutionMatrix kernel(double[][] config, double factor, double offset) {
        ConvolutionMatrix matrix = new ConvolutionMatrix(ConvolutionMatrix.SIZE);
        matrix.applyConfig(config);
        matrix.Factor = factor;
        matrix.Offset = offset;
        return matrix;
    }

    /**
     * Draws src through the filter into a new ARGB_8888 bitmap of the same size; src is unchanged.
     */
    private static Bitmap filtered(Bitmap src, ColorMatrix matrix) {
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(src, 0, 0, paint);
        return result;
    }

    // Gaussian kernel over an eighth-size copy, its unfiltered border cut off, scaled back up.
    private static Bitmap blur(Bitmap part) {
        // At least 3 each way so that cutting one pixel from every side leaves at least 1: 1080 x
        // 1920 becomes 135 x 240, then 133 x 238.
        Bitmap small = Bitmap.createScaledBitmap(part, Math.max(3, part.getWidth() / 8), Math.max(3, part.getHeight() / 8), true);
        small = ConvolutionMatrix.computeConvolution3x3(small, kernel(new double[][]{{1, 2, 1}, {2, 4, 2}, {1, 2, 1}}, 16, 0));
        small = Bitmap.createBitmap(small, 1, 1, small.getWidth() - 2, small.getHeight() - 2);
        return Bitmap.createScaledBitmap(small, part.getWidth(), part.getHeight(), true);
    }

    /**
     * Scaling back up without filtering turns each small pixel into a hard block: 1080 x 1920
     * becomes 45 x 80 blocks of 24 x 24. The floor of 1 keeps tiny parts valid.
     */
    private static Bitmap pixelate(Bitmap part) {
        Bitmap small = Bitmap.createScaledBitmap(part, Math.max(1, part.getWidth() / 24), Math.max(1, part.getHeight() / 24), true);
        return Bitmap.createScaledBitmap(small, part.getWidth(), part.getHeight(), false);
    }

    // Grey below the diagonal from the top left to the bottom right corner.
    private static Bitmap diagonal(Bitmap part) {
        // A Canvas needs a mutable bitmap, hence the mutable copy.
        Bitmap result = part.copy(Bitmap.Config.ARGB_8888, true);
        Path below = new Path();
        // A new Path starts at (0, 0), so the triangle runs top left, bottom right, bottom left.
        below.lineTo(part.getWidth(), part.getHeight());
        below.lineTo(0, part.getHeight());
        below.close();
        Canvas canvas = new Canvas(result);
        // Only pixels inside the triangle are redrawn grey; the rest keep the copy's colours.
        canvas.clipPath(below);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(grey()));
        canvas.drawBitmap(part, 0, 0, paint);
        return result;
    }

    // Black where the status bar and the navigation bar lie.
    private static Bitmap outBars(Context context, Bitmap part) {
        Bitmap result = part.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        // The bands match the real bars because decodePart scaled the part to the real screen
        // height.
        canvas.drawRect(0, 0, part.getWidth(), DisplayUtils.getStatusBarHeight(context), black);
        canvas.drawRect(0, part.getHeight() - SettingsPref.getHeightNavigationBar(context), part.getWidth(), part.getHeight(), black);
        return result;
    }
}

package com.obrovex.engbook.bookobj;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.obrovex.engbook.forpublic.AlEngineOptions;
import com.obrovex.engbook.forpublic.AlResourceFont;
import com.obrovex.engbook.util.AlPreferenceOptions;

import java.util.List;

/**
 * Stand-in for the embedded book engine's renderer, written from its callers: measures text in the
 * profile's font and draws laid-out pages into bitmaps. The engine's only drawing code.
 */
final class AlPainter {

    static final int STYLE_BODY = 0;
    static final int STYLE_TITLE = 1;
    static final int STYLE_SUBTITLE = 2;
    static final int STYLE_INDENT = 3;

    private final Paint[] paints = new Paint[4];
    private final Paint.FontMetricsInt[] metrics = new Paint.FontMetricsInt[4];
    private final Paint fill = new Paint();
    private AlPreferenceOptions profile = new AlPreferenceOptions();
    private String imageName = null;
    private Bitmap image = null;

    AlPainter() {
        setProfile(profile, null, null);
    }

    /** Takes the profile's font, size and interline; fonts named in the options load from assets. */
    void setProfile(AlPreferenceOptions profile, AlEngineOptions options, Context context) {
        this.profile = profile;
        float[] scale = {1f, 1.3f, 1.1f, 1f};
        int[] faceStyle = {Typeface.NORMAL, Typeface.BOLD, Typeface.BOLD, Typeface.ITALIC};
        for (int style = 0; style < paints.length; style++) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(Math.max(1, profile.fontSize) * scale[style]);
            paint.setTypeface(typeface(profile.fontName, faceStyle[style], options, context));
            paints[style] = paint;
            metrics[style] = paint.getFontMetricsInt();
        }
    }

    private static Typeface typeface(String name, int style, AlEngineOptions options, Context context) {
        if (name != null && options != null && options.font_resource != null && context != null) {
            for (AlResourceFont font : options.font_resource) {
                if (name.equals(font.family)) {
                    try {
                        return Typeface.createFromAsset(context.getAssets(), font.faces[style]);
                    } catch (RuntimeException e) {
                        return Typeface.create(Typeface.createFromAsset(context.getAssets(), font.faces[0]), style);
                    }
                }
            }
        }
        return Typeface.create(name, style);
    }

    static int styleOf(int paragraphFlags) {
        if ((paragraphFlags & com.obrovex.engbook.level2.AlFormat.PAR_TITLE) != 0) return STYLE_TITLE;
        if ((paragraphFlags & com.obrovex.engbook.level2.AlFormat.PAR_SUBTITLE) != 0) return STYLE_SUBTITLE;
        if ((paragraphFlags & com.obrovex.engbook.level2.AlFormat.PAR_INDENT) != 0) return STYLE_INDENT;
        return STYLE_BODY;
    }

    void measure(int style, char[] text, int length, float[] widths) {
        if (length > 0) paints[style].getTextWidths(text, 0, length, widths);
    }

    int lineHeight(int style) {
        return Math.max(1, metrics[style].descent - metrics[style].ascent + profile.interline);
    }

    int baseline(int style) {
        return -metrics[style].ascent + profile.interline / 2;
    }

    int fontSize() {
        return Math.max(1, profile.fontSize);
    }

    /** Width and height of an image, or null when the data is not one. */
    static int[] imageSize(byte[] data) {
        if (data == null) return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        return bounds.outWidth > 0 && bounds.outHeight > 0 ? new int[] {bounds.outWidth, bounds.outHeight} : null;
    }

    /**
     * Draws the page into the target's bitmap (made anew when the size changed): the background,
     * the marks (int[] {start, end, colour} in positions), then the lines.
     */
    void paint(AlBitmap target, int width, int height, AlLayout layout, AlLayout.Page page, List<int[]> marks) {
        if (target.bmp == null || target.bmp.getWidth() != width || target.bmp.getHeight() != height) {
            target.bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(target.bmp);
        canvas.drawColor(profile.colorBack);
        for (AlLayout.Line line : page.lines) {
            int lineStart = line.par.start + line.start;
            int lineEnd = line.par.start + line.end;
            if (line.pl.image != null) {
                drawImage(canvas, line, layout.imageData(line));
            }
            for (int[] mark : marks) {
                int s = Math.max(mark[0], lineStart);
                int e = Math.min(mark[1], lineEnd);
                if (s >= e) continue;
                fill.setColor(mark[2]);
                canvas.drawRect(layout.xOf(line, s - line.par.start), line.top,
                        layout.xOf(line, e - line.par.start), line.top + line.pl.lineHeight, fill);
            }
            if (line.pl.image == null && line.end > line.start) {
                Paint paint = paints[line.pl.style];
                paint.setColor(profile.colorText);
                canvas.drawText(line.par.ptext, line.start, line.end - line.start, line.x,
                        line.top + baseline(line.pl.style), paint);
            }
        }
        target.freeSpaceAfterPage = Math.max(0, height - page.bottom);
    }

    private void drawImage(Canvas canvas, AlLayout.Line line, byte[] data) {
        if (!line.pl.image.equals(imageName)) {
            imageName = line.pl.image;
            image = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        if (image != null) {
            canvas.drawBitmap(image, null, new Rect(line.x, line.top, line.x + line.pl.imageWidth,
                    line.top + line.pl.lineHeight), null);
        }
    }
}

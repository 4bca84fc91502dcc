package com.obrovex.engbook.bookobj;

import com.obrovex.engbook.forpublic.AlIntHolder;
import com.obrovex.engbook.level2.AlFormat;
import com.obrovex.engbook.level2.AlOneParagraph;
import com.obrovex.engbook.util.AlPreferenceOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the embedded book engine's typesetter, written from its callers: a plain layout.
 * Paragraphs break into lines at spaces and hyphens (anywhere in CJK text), with one style per
 * paragraph, no hyphenation, justification or columns. A page is the lines that fit from a given
 * line on; only the pages asked for are laid out, never the whole book.
 */
final class AlLayout {

    /** The lines of one paragraph. */
    static final class ParLines {
        int style;
        float[] widths;
        /** Line i holds the chars [breaks[i], breaks[i + 1]). */
        int[] breaks;
        int lines;
        int lineHeight;
        int firstIndent;
        int indent;
        boolean center;
        /** Name of the image the paragraph stands for, or null. */
        String image;
        int imageWidth;
    }

    /** A line placed on a page. */
    static final class Line {
        AlOneParagraph par;
        int parIndex;
        int line;
        int start;
        int end;
        int x;
        int top;
        ParLines pl;
    }

    static final class Page {
        final ArrayList<Line> lines = new ArrayList<>();
        int bottom;
        /** The first line of the next page; nextPar is -1 on the last page. */
        int nextPar = -1;
        int nextLine;
        int startPos;
        /** Last position on the page (inclusive). */
        int endPos;
    }

    private final AlPainter painter;
    private final AlIntHolder holder = new AlIntHolder(0);
    private final LinkedHashMap<Integer, ParLines> cache = new LinkedHashMap<Integer, ParLines>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, ParLines> eldest) {
            return size() > 400;
        }
    };
    private AlFormat format;
    private AlPreferenceOptions profile = new AlPreferenceOptions();
    private int width;
    private int height;

    AlLayout(AlPainter painter) {
        this.painter = painter;
    }

    /** Forgets all lines: the book, the profile or the size changed. */
    void reset(AlFormat format, AlPreferenceOptions profile, int width, int height) {
        this.format = format;
        this.profile = profile;
        this.width = width;
        this.height = height;
        cache.clear();
    }

    int parCount() {
        return format.mainPartition.getParCount();
    }

    AlOneParagraph par(int index) {
        holder.value = index;
        return format.mainPartition.getPar(holder);
    }

    private int left() {
        return profile.marginLeft;
    }

    private int top() {
        return profile.verticalMode ? 0 : profile.marginTop;
    }

    private int bottom() {
        return height - (profile.verticalMode ? 0 : profile.marginBottom);
    }

    private int textWidth() {
        return Math.max(painter.fontSize(), width - profile.marginLeft - profile.marginRight);
    }

    ParLines lines(int index) {
        ParLines pl = cache.get(index);
        if (pl != null) return pl;
        AlOneParagraph p = par(index);
        pl = new ParLines();
        pl.style = AlPainter.styleOf(p.paragraph);
        pl.lineHeight = painter.lineHeight(pl.style);
        pl.center = pl.style == AlPainter.STYLE_TITLE || pl.style == AlPainter.STYLE_SUBTITLE;
        pl.indent = pl.style == AlPainter.STYLE_INDENT ? 2 * painter.fontSize() : 0;
        pl.firstIndent = pl.center ? 0 : painter.fontSize() * 3 / 2;
        pl.widths = new float[Math.max(1, p.length)];
        String image = (p.paragraph & AlFormat.PAR_IMAGE) != 0 ? format.getImageAt(p.start) : null;
        int[] size = image != null ? AlPainter.imageSize(format.getImageData(image)) : null;
        if (size != null) {
            // The image is scaled down to fit the text area.
            float scale = Math.min(1f, Math.min((float) textWidth() / size[0], (float) (bottom() - top()) / size[1]));
            pl.image = image;
            pl.imageWidth = Math.max(1, (int) (size[0] * scale));
            pl.lineHeight = Math.max(1, (int) (size[1] * scale));
            pl.widths[0] = pl.imageWidth;
            pl.breaks = new int[] {0, p.length};
        } else {
            painter.measure(pl.style, p.ptext, p.length, pl.widths);
            pl.breaks = breakLines(p, pl);
        }
        pl.lines = pl.breaks.length - 1;
        cache.put(index, pl);
        return pl;
    }

    private int[] breakLines(AlOneParagraph p, ParLines pl) {
        ArrayList<Integer> breaks = new ArrayList<>();
        breaks.add(0);
        int s = 0;
        while (s < p.length) {
            float limit = textWidth() - pl.indent - (s == 0 ? pl.firstIndent : 0);
            float sum = 0;
            int i = s;
            while (i < p.length && sum + pl.widths[i] <= limit) sum += pl.widths[i++];
            if (i < p.length) {
                if (p.ptext[i] != ' ') {
                    int j = i;
                    while (j > s && !canBreakBefore(p.ptext, j)) j--;
                    i = j > s ? j : Math.max(i, s + 1);
                }
                // Spaces stay at the end of the line they follow.
                while (i < p.length && p.ptext[i] == ' ') i++;
            }
            breaks.add(i);
            s = i;
        }
        if (breaks.size() == 1) breaks.add(0);
        int[] result = new int[breaks.size()];
        for (int k = 0; k < result.length; k++) result[k] = breaks.get(k);
        return result;
    }

    private static boolean canBreakBefore(char[] text, int j) {
        char prev = text[j - 1];
        return prev == ' ' || prev == '-' || prev == '\u2014' || text[j] >= '\u2e80' || prev >= '\u2e80';
    }

    private int lineWidth(ParLines pl, int start, int end) {
        float sum = 0;
        for (int i = start; i < end; i++) sum += pl.widths[i];
        return (int) sum;
    }

    /** The paragraph and line holding the position. */
    int[] lineOf(int pos) {
        int index = format.mainPartition.findParagraphByPos(pos);
        return new int[] {index, lineInPar(index, pos - par(index).start)};
    }

    int lineInPar(int index, int offset) {
        ParLines pl = lines(index);
        int line = 0;
        while (line + 1 < pl.lines && pl.breaks[line + 1] <= offset) line++;
        return line;
    }

    /** The lines that fit on a page from the given line on. */
    Page page(int index, int line) {
        Page page = new Page();
        int y = top();
        int count = parCount();
        for (; index < count; index++, line = 0) {
            ParLines pl = lines(index);
            AlOneParagraph p = par(index);
            for (; line < pl.lines; line++) {
                if (y + pl.lineHeight > bottom() && !page.lines.isEmpty()) {
                    page.nextPar = index;
                    page.nextLine = line;
                    return finish(page, y);
                }
                Line l = new Line();
                l.par = p;
                l.parIndex = index;
                l.line = line;
                l.start = pl.breaks[line];
                l.end = pl.breaks[line + 1];
                l.pl = pl;
                l.top = y;
                int indent = pl.indent + (line == 0 ? pl.firstIndent : 0);
                int w = pl.image != null ? pl.imageWidth : lineWidth(pl, l.start, trimEnd(p, l.start, l.end));
                l.x = left() + (pl.center || pl.image != null ? Math.max(0, (textWidth() - w) / 2) : indent);
                page.lines.add(l);
                y += pl.lineHeight;
            }
        }
        return finish(page, y);
    }

    private static int trimEnd(AlOneParagraph p, int start, int end) {
        while (end > start && p.ptext[end - 1] == ' ') end--;
        return end;
    }

    private Page finish(Page page, int y) {
        page.bottom = y;
        Line first = page.lines.get(0);
        page.startPos = first.par.start + first.start;
        page.endPos = page.startPos;
        for (Line l : page.lines) {
            if (l.end > l.start) page.endPos = Math.max(page.endPos, l.par.start + l.end - 1);
        }
        return page;
    }

    /** The line before the given one, or null at the start of the book. */
    int[] previousLine(int index, int line) {
        while (line == 0) {
            if (--index < 0) return null;
            line = lines(index).lines;
        }
        return new int[] {index, line - 1};
    }

    /** The first line of the page that ends just before the given line, or null at the start. */
    int[] previousPageStart(int index, int line) {
        int[] result = null;
        int used = 0;
        for (int[] l = previousLine(index, line); l != null; l = previousLine(l[0], l[1])) {
            used += lines(l[0]).lineHeight;
            if (used > bottom() - top() && result != null) break;
            result = l;
        }
        return result;
    }

    /** The first line of the last page. */
    int[] lastPageStart() {
        int[] start = previousPageStart(parCount(), 0);
        return start != null ? start : new int[] {0, 0};
    }

    /** The line of the page at the height y, or null. */
    static Line lineAt(Page page, int y) {
        for (Line l : page.lines) {
            if (y >= l.top && y < l.top + l.pl.lineHeight) return l;
        }
        return null;
    }

    /** The position under x on the line. */
    static int posAt(Line line, int x) {
        float xx = line.x;
        for (int i = line.start; i < line.end; i++) {
            xx += line.pl.widths[i];
            if (x < xx) return line.par.start + i;
        }
        return line.par.start + Math.max(line.start, line.end - 1);
    }

    /** The x where the char at the paragraph offset starts. */
    int xOf(Line line, int offset) {
        return line.x + lineWidth(line.pl, line.start, Math.max(line.start, Math.min(offset, line.end)));
    }

    byte[] imageData(Line line) {
        return format.getImageData(line.pl.image);
    }
}

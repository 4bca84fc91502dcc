package com.obrovex.engbook.bookobj;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.forpublic.AlBookProperties;
import com.obrovex.engbook.forpublic.AlCurrentPosition;
import com.obrovex.engbook.forpublic.AlEngineNotifyForUI;
import com.obrovex.engbook.forpublic.AlEngineOptions;
import com.obrovex.engbook.forpublic.AlFileDecrypt;
import com.obrovex.engbook.forpublic.AlIntHolder;
import com.obrovex.engbook.forpublic.AlOneBookmark;
import com.obrovex.engbook.forpublic.AlOneImage;
import com.obrovex.engbook.forpublic.AlOneSearchResult;
import com.obrovex.engbook.forpublic.AlPoint;
import com.obrovex.engbook.forpublic.AlTapInfo;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_FILE_TYPE;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_GOTOCOMMAND;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_NOTIFY_ID;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_NOTIFY_RESULT;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_PAGE_INDEX;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_SCREEN_SELECTION_MODE;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_THREAD_TASK;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level1.AlFilesDOC;
import com.obrovex.engbook.level1.AlFilesDOCKt;
import com.obrovex.engbook.level1.AlFilesDecrypt;
import com.obrovex.engbook.level2.AlFormat;
import com.obrovex.engbook.level1.AlFilesMOBI;
import com.obrovex.engbook.level1.AlFilesZIP;
import com.obrovex.engbook.level2.AlFormatEPUB;
import com.obrovex.engbook.level2.AlFormatFB2;
import com.obrovex.engbook.level2.AlFormatHTML;
import com.obrovex.engbook.level2.AlFormatTXT;
import com.obrovex.engbook.level2.AlOneParagraph;
import com.obrovex.engbook.level2.AlScan;
import com.obrovex.engbook.level2.AlScanEPUB;
import com.obrovex.engbook.level2.AlScanFB2;
import com.obrovex.engbook.level2.AlScanMOBI;
import com.obrovex.engbook.util.AlPreferenceOptions;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import unnamed.BookTaskRunner;

/**
 * Stand-in for the embedded book engine, written from its callers: the engine the app reads books
 * through. It opens TXT and FB2 books (through an AlFileDecrypt when the options hold one) on the
 * task runner's thread, lays out and draws the current page and its neighbours with the profile
 * the app sets, and answers the app's questions about the text by position. Positions are the
 * chars of the parsed text; a "page" for the app is a block of 500 positions. Each change that
 * alters the page on screen is followed by NEEDREDRAW to the owner.
 */
public class AlBookEng {

    private static final int PAGE_POSITIONS = 500;
    private static final int MAX_FIND_RESULTS = 300;

    private final BookTaskRunner runner = new BookTaskRunner();
    private final AlPainter painter = new AlPainter();
    private final AlLayout layout = new AlLayout(painter);
    private final AlBitmap[] bitmaps = {new AlBitmap(), new AlBitmap(), new AlBitmap()};
    private Handler handler = null;
    private boolean redrawPosted = false;

    private AlEngineOptions engineOptions = new AlEngineOptions();
    private AlEngineNotifyForUI owner = null;
    private AlPreferenceOptions profile = new AlPreferenceOptions();

    private AlFormat format = null;
    private String bookPath = null;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /** The page on screen starts at this paragraph offset; laid out, it is a line start. */
    private int topPar = 0;
    private int topOffset = 0;
    private AlLayout.Page page = null;

    private int selStart = -1;
    private int selEnd = -1;
    private TAL_SCREEN_SELECTION_MODE selMode = TAL_SCREEN_SELECTION_MODE.NONE;
    private ArrayList<AlOneSearchResult> findResults = null;
    private ArrayList<AlOneBookmark> bookmarks = new ArrayList<>();

    public AlBookEng() {
        runner.book = this;
    }

    public synchronized int initializeBookEngine(AlEngineOptions options) {
        engineOptions = options;
        return 0;
    }

    public synchronized int initializeOwner(AlEngineNotifyForUI owner) {
        this.owner = owner;
        runner.listener = owner.hWND;
        return 0;
    }

    public synchronized int freeOwner() {
        owner = null;
        runner.listener = null;
        return 0;
    }

    /** Takes the font, size, colours, margins and interline of the profile; the pages are laid out anew. */
    public synchronized int setNewProfileParameters(AlPreferenceOptions profile) {
        this.profile = profile;
        Context context = engineOptions.appInstance != null ? engineOptions.appInstance
                : owner != null ? owner.appInstance : null;
        painter.setProfile(profile, engineOptions, context);
        relayout();
        return 0;
    }

    /** Starts opening the book on the runner's thread; the result comes as OPENBOOK. */
    public synchronized int openBook(String path, AlBookOptions options) {
        if (runner.locked || options.isBlocked()) return -1;
        closeBookReal();
        runner.path = path;
        runner.options = options;
        BookTaskRunner.start(runner, TAL_THREAD_TASK.OPENBOOK, false);
        return 0;
    }

    /** Opens the book: reads, detects the format and parses it (on the runner's thread). */
    public TAL_NOTIFY_RESULT a(String path, AlBookOptions options) {
        AlPreferenceOptions current;
        synchronized (this) {
            current = profile;
        }
        AlFormat newFormat;
        try {
            newFormat = openFormat(path, options, current);
        } catch (IOException e) {
            return TAL_NOTIFY_RESULT.ERROR;
        }
        if (newFormat == null) return TAL_NOTIFY_RESULT.ERROR;
        synchronized (this) {
            closeBookReal();
            format = newFormat;
            bookPath = path;
            relayout();
        }
        return TAL_NOTIFY_RESULT.OK;
    }

    /**
     * Reads the book file (through the options' AlFileDecrypt when they hold one), detects its
     * format and parses it.
     *
     * @return the parsed book, or null for a format this engine does not read or an empty text
     * @throws IOException when the file can't be opened or is not of the format it seems to be
     */
    public static AlFormat openFormat(String path, AlBookOptions options, AlPreferenceOptions profile) throws IOException {
        AlFiles raw = new AlFilesDecrypt(options.decryptObj != null ? options.decryptObj : new AlFileDecrypt(), path);
        AlFormat newFormat;
        try {
            TAL_FILE_TYPE type = detectType(raw, path);
            AlFiles files = bookFiles(type, raw);
            newFormat = createFormat(type, files);
            if (newFormat == null) {
                files.close();
                return null;
            }
            newFormat.initState(options, files, profile);
            if (newFormat.bookTitle == null) newFormat.bookTitle = files.getTitle();
        } catch (IOException | RuntimeException e) {
            raw.close();
            throw e;
        }
        // An empty text has no position to show.
        if (newFormat.mainPartition.size == 0) {
            newFormat.close();
            return null;
        }
        return newFormat;
    }

    /** Lays the pages out anew after a change of size or profile. */
    public synchronized TAL_NOTIFY_RESULT a() {
        relayout();
        return TAL_NOTIFY_RESULT.OK;
    }

    /** Writes what the engine knows of the open book to the file at path. */
    public TAL_NOTIFY_RESULT a(String path) {
        AlFormat f;
        synchronized (this) {
            f = format;
        }
        if (f == null) return TAL_NOTIFY_RESULT.ERROR;
        try (Writer out = new FileWriter(path)) {
            out.write("file: " + bookPath + "\nformat: " + f.ident + " cp " + f.use_cpR0 + "\nsize: "
                    + f.mainPartition.size + "\nparagraphs: " + f.mainPartition.getParCount() + "\ntitle: "
                    + f.bookTitle + "\nauthors: " + f.bookAuthors + "\ncontents: " + f.getContent().size() + "\n");
            return TAL_NOTIFY_RESULT.OK;
        } catch (IOException e) {
            return TAL_NOTIFY_RESULT.ERROR;
        }
    }

    public synchronized void closeBookReal() {
        if (format != null) format.close();
        format = null;
        bookPath = null;
        topPar = 0;
        topOffset = 0;
        page = null;
        selStart = selEnd = -1;
        selMode = TAL_SCREEN_SELECTION_MODE.NONE;
        findResults = null;
        bookmarks = new ArrayList<>();
    }

    public synchronized int closeBook() {
        closeBookReal();
        return 0;
    }

    private static TAL_FILE_TYPE detectType(AlFiles files, String path) {
        String ext = files instanceof AlFilesDecrypt ? ((AlFilesDecrypt) files).getOutFileExt() : null;
        if (ext == null) ext = path.lastIndexOf('.') >= 0 ? path.substring(path.lastIndexOf('.') + 1) : "";
        ext = ext.toLowerCase(Locale.ROOT);
        if (ext.startsWith(".")) ext = ext.substring(1);
        if (ext.equals("fb2")) return TAL_FILE_TYPE.FB2;
        if (ext.equals("txt")) return TAL_FILE_TYPE.TXT;
        if (ext.equals("epub")) return TAL_FILE_TYPE.EPUB;
        if (ext.matches("mobi|prc|azw3?")) return TAL_FILE_TYPE.MOBI;
        if (ext.equals("doc")) return isDOC(files, path, ".doc");
        byte[] head = new byte[1024];
        int n = Math.max(0, files.getByteBuffer(0, head, head.length));
        String text = new String(head, 0, n, Charset.forName("ISO-8859-1"));
        if (text.replace("\0", "").contains("<FictionBook")) return TAL_FILE_TYPE.FB2;
        if (text.startsWith("PK\3\4") && text.contains("application/epub+zip")) return TAL_FILE_TYPE.EPUB;
        if (n >= 68 && text.substring(60, 68).matches("BOOKMOBI|TEXtREAd")) return TAL_FILE_TYPE.MOBI;
        return isDOC(files, path, null);
    }

    /** The file the format reads: the book file itself, or what lies in it (a ZIP's entries, MOBI's text, DOC's text). */
    private static AlFiles bookFiles(TAL_FILE_TYPE type, AlFiles raw) throws IOException {
        if (type == TAL_FILE_TYPE.EPUB) return new AlFilesZIP(raw);
        if (type == TAL_FILE_TYPE.MOBI) return new AlFilesMOBI(raw);
        if (type == TAL_FILE_TYPE.DOC) return openDOC(raw);
        return raw;
    }

    private static AlFormat createFormat(TAL_FILE_TYPE type, AlFiles files) {
        switch (type) {
            case FB2:
                return new AlFormatFB2();
            case EPUB:
                return new AlFormatEPUB();
            case MOBI:
                // A PalmDOC book without a MOBI header is plain text in a code page it does not tell.
                if (files.getCodePage() == -1) return new AlFormatTXT();
            case DOC:
                AlFormatHTML html = new AlFormatHTML();
                html.ident = type.name();
                return html;
            default:
                return new AlFormatTXT();
        }
    }

    /** DOC when the file is a Word document (its extension, when given, must be ".doc"), else TXT. */
    private static TAL_FILE_TYPE isDOC(AlFiles files, String path, String ext) {
        return AlFilesDOCKt.isDOC(files, path, null, ext);
    }

    /** The text of the Word document in raw, as the HTML-like text AlFormatHTML reads. */
    private static AlFiles openDOC(AlFiles raw) throws IOException {
        return new AlFilesDOC(raw);
    }

    /** Title, authors and size of the open book; with full, also its contents and cover. */
    public synchronized AlBookProperties getBookProperties(boolean full) {
        if (format == null) return null;
        AlBookProperties properties = new AlBookProperties();
        properties.title = format.bookTitle != null ? format.bookTitle : titleFromPath(bookPath);
        properties.authors.addAll(format.bookAuthors);
        properties.size = format.mainPartition.size;
        if (full) {
            properties.content.addAll(format.getContent());
            properties.coverImageData = format.coverName != null ? format.getImageData(format.coverName) : null;
        }
        return properties;
    }

    private static String titleFromPath(String path) {
        String name = new File(path).getName();
        return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /** Title, authors and cover of a book file, read apart from the open book; the size stays 0. */
    public AlBookProperties scanMetaData(String path, AlBookOptions options) {
        AlFiles files;
        try {
            files = new AlFilesDecrypt(new AlFileDecrypt(), path);
        } catch (IOException e) {
            return null;
        }
        try {
            TAL_FILE_TYPE type = detectType(files, path);
            files = bookFiles(type, files);
            AlBookProperties properties = new AlBookProperties();
            properties.title = titleFromPath(path);
            AlScan scan = null;
            String cover = null;
            if (type == TAL_FILE_TYPE.FB2) {
                scan = new AlScanFB2();
                scan.initState(options, files, new AlPreferenceOptions());
                cover = scan.coverName;
            } else if (type == TAL_FILE_TYPE.EPUB) {
                String opf = AlFormatEPUB.rootFile((AlFilesZIP) files);
                if (opf == null) return null;
                scan = new AlScanEPUB();
                scan.initState(options, new AlFilesZIP((AlFilesZIP) files, Collections.singletonList(opf)), new AlPreferenceOptions());
                cover = scan.coverName != null ? AlFormatEPUB.resolve(opf, scan.coverName) : null;
            } else if (type == TAL_FILE_TYPE.MOBI) {
                scan = new AlScanMOBI();
                scan.initState(options, files, new AlPreferenceOptions());
                cover = scan.coverName;
            }
            String title = scan != null ? scan.bookTitle : files.getTitle();
            if (title != null && title.length() > 0) properties.title = title;
            properties.authors.addAll(scan != null ? scan.bookAuthors : files.getAuthors());
            if (options.needCoverData && cover != null) {
                properties.coverImageData = scan.getImageData(cover);
                if (properties.coverImageData == null) properties.coverImageData = files.getImage(cover);
            }
            return properties;
        } catch (IOException e) {
            return null;
        } finally {
            files.close();
        }
    }

    /** A new size lays the pages out anew; the same size, or a size not above 0, changes nothing. */
    public synchronized int setNewScreenSize(int width, int height) {
        if (width <= 0 || height <= 0 || (width == screenWidth && height == screenHeight)) return 0;
        screenWidth = width;
        screenHeight = height;
        relayout();
        return 0;
    }

    private void relayout() {
        // The top of the page keeps its position, which is found again in the new lines.
        if (format != null && page != null) topOffset = page.startPos - layout.par(topPar).start;
        layout.reset(format, profile, screenWidth, screenHeight);
        page = null;
        if (format != null) postRedraw();
    }

    private boolean laidOut() {
        return format != null && screenWidth > 0 && screenHeight > 0;
    }

    private AlLayout.Page currentPage() {
        if (page == null) {
            int line = layout.lineInPar(topPar, topOffset);
            topOffset = layout.lines(topPar).breaks[line];
            page = layout.page(topPar, line);
        }
        return page;
    }

    private void setTop(int par, int line) {
        topPar = par;
        topOffset = layout.lines(par).breaks[line];
        page = null;
    }

    /** @return 0 when moved; not 0 at the ends of the book or with no book */
    public synchronized int gotoPosition(TAL_GOTOCOMMAND command, int pos) {
        if (format == null) return -1;
        if (command == TAL_GOTOCOMMAND.POSITION) {
            pos = Math.max(0, Math.min(pos, format.mainPartition.size - 1));
            topPar = format.mainPartition.findParagraphByPos(pos);
            topOffset = pos - layout.par(topPar).start;
            page = null;
        } else {
            if (!laidOut()) return -1;
            AlLayout.Page current = currentPage();
            int[] start;
            if (command == TAL_GOTOCOMMAND.NEXTPAGE) {
                start = current.nextPar < 0 ? null : new int[] {current.nextPar, current.nextLine};
            } else if (command == TAL_GOTOCOMMAND.PREVPAGE) {
                start = layout.previousPageStart(current.lines.get(0).parIndex, current.lines.get(0).line);
            } else {
                start = layout.lastPageStart();
            }
            if (start == null) return -1;
            setTop(start[0], start[1]);
        }
        postRedraw();
        return 0;
    }

    /** Fills in the current page's positions and numbers; haveProblem tells of a failed layout. */
    public synchronized int getPageCount(AlCurrentPosition position) {
        if (format == null) return -1;
        position.haveProblem = false;
        try {
            int size = format.mainPartition.size;
            if (laidOut()) {
                AlLayout.Page current = currentPage();
                position.readPositionStart = current.startPos;
                position.readPositionEnd = current.endPos;
                position.isLastPage = current.nextPar < 0;
                position.isFirstPage = layout.previousLine(current.lines.get(0).parIndex, current.lines.get(0).line) == null;
            } else {
                position.readPositionStart = position.readPositionEnd = layout.par(topPar).start + topOffset;
                position.isFirstPage = position.readPositionStart == 0;
                position.isLastPage = false;
            }
            position.pageCurrent = position.readPositionStart / PAGE_POSITIONS + 1;
            position.pageCount = (size + PAGE_POSITIONS - 1) / PAGE_POSITIONS;
        } catch (RuntimeException e) {
            position.haveProblem = true;
        }
        return 0;
    }

    /** The page drawn into its bitmap; null with no book or no such neighbour. */
    public synchronized AlBitmap getPageBitmap(TAL_PAGE_INDEX index, int width, int height) {
        setNewScreenSize(width, height);
        if (!laidOut()) return null;
        AlLayout.Page current = currentPage();
        AlLayout.Page shown = current;
        if (index == TAL_PAGE_INDEX.NEXT) {
            shown = current.nextPar < 0 ? null : layout.page(current.nextPar, current.nextLine);
        } else if (index == TAL_PAGE_INDEX.PREV) {
            int[] start = layout.previousPageStart(current.lines.get(0).parIndex, current.lines.get(0).line);
            shown = start == null ? null : layout.page(start[0], start[1]);
        }
        if (shown == null) return null;
        AlBitmap bitmap = bitmaps[index.ordinal()];
        painter.paint(bitmap, screenWidth, screenHeight, layout, shown, marks());
        return bitmap;
    }

    /** Ranges to highlight: quotes, search matches, the selection. */
    private ArrayList<int[]> marks() {
        ArrayList<int[]> marks = new ArrayList<>();
        for (AlOneBookmark b : bookmarks) marks.add(new int[] {b.pos_start, b.pos_end, profile.colorQuote});
        if (findResults != null) {
            for (AlOneSearchResult r : findResults) marks.add(new int[] {r.pos_start, r.pos_end, profile.colorSelect});
        }
        if (selStart >= 0) marks.add(new int[] {selStart, selEnd, profile.colorSelect});
        return marks;
    }

    /**
     * Pixels and the position to scroll to in the vertical mode. In: endPoint holds the view's
     * height. Out: endPoint holds the pixels to move, in whole lines (the height for a whole page);
     * newPos the position of the line that comes to the top (-1 before the start, -2 past the end).
     */
    public synchronized int getScrollShift(boolean down, int pixels, AlIntHolder endPoint, AlIntHolder newPos, boolean unused) {
        int viewHeight = endPoint.value;
        endPoint.value = 0;
        newPos.value = down ? -2 : -1;
        if (!laidOut()) return -1;
        AlLayout.Page current = currentPage();
        int[] line = {current.lines.get(0).parIndex, current.lines.get(0).line};
        int moved = 0;
        int target = Math.abs(pixels);
        while (moved < target && moved < viewHeight) {
            if (down) {
                moved += layout.lines(line[0]).lineHeight;
                line = line[1] + 1 < layout.lines(line[0]).lines ? new int[] {line[0], line[1] + 1}
                        : line[0] + 1 < layout.parCount() ? new int[] {line[0] + 1, 0} : null;
            } else {
                line = layout.previousLine(line[0], line[1]);
                if (line != null) moved += layout.lines(line[0]).lineHeight;
            }
            if (line == null) break;
        }
        endPoint.value = Math.min(moved, viewHeight);
        if (line != null) newPos.value = layout.par(line[0]).start + layout.lines(line[0]).breaks[line[1]];
        return 0;
    }

    /** Position where the page (a block of 500 positions, from 1) starts, or -1. */
    public synchronized int getPositionOfPage(int pageNumber) {
        int pos = (pageNumber - 1) * PAGE_POSITIONS;
        return format != null && pageNumber >= 1 && pos < format.mainPartition.size ? pos : -1;
    }

    /** The text of the positions [start, end); paragraphs are parted by '\n', or by a space without breaks. */
    public synchronized String getTextByPosition(int start, int end, boolean paragraphBreaks) {
        return format == null ? "" : format.getText(start, end, paragraphBreaks ? '\n' : ' ');
    }

    public String getTextBorderedByRange(int start, int end) {
        return getTextByPosition(start, end, true);
    }

    /** Position of the paragraph made from the file bytes at source. */
    public synchronized int getParagraphStart4ParagraphSource(int source) {
        return format == null ? -1 : format.mainPartition.findParagraphPositionBySourcePos(source);
    }

    public synchronized TAL_SCREEN_SELECTION_MODE getSelectionMode() {
        return selStart < 0 ? TAL_SCREEN_SELECTION_MODE.NONE : selMode;
    }

    /** NONE drops the selection; START or END picks the border that taps move. */
    public synchronized void setSelectionMode(TAL_SCREEN_SELECTION_MODE mode) {
        if (mode == TAL_SCREEN_SELECTION_MODE.NONE) {
            boolean had = selStart >= 0;
            selStart = selEnd = -1;
            if (had) postRedraw();
        }
        selMode = mode;
    }

    /** Selects the text positions from x up to y, the range that getSelectionRange gives back (a quote's). */
    public synchronized void setSelectionRange(int x, int y) {
        selStart = x;
        selEnd = y;
        selMode = TAL_SCREEN_SELECTION_MODE.START;
        postRedraw();
    }

    private void selectWord(int pos) {
        AlOneParagraph p = layout.par(format.mainPartition.findParagraphByPos(pos));
        int s = pos - p.start;
        int e = s + 1;
        if (Character.isLetterOrDigit(p.ptext[s])) {
            while (s > 0 && Character.isLetterOrDigit(p.ptext[s - 1])) s--;
            while (e < p.length && Character.isLetterOrDigit(p.ptext[e])) e++;
        }
        selStart = p.start + s;
        selEnd = p.start + e;
    }

    /** The position under the point on the current page, or -1. */
    private int posAt(int x, int y) {
        if (!laidOut()) return -1;
        AlLayout.Line line = AlLayout.lineAt(currentPage(), y);
        return line == null || line.end <= line.start ? -1 : AlLayout.posAt(line, x);
    }

    /** Where the selection starts (or ends) on the current page: the line's top and height; null with no selection. */
    public synchronized AlPoint getSelectedPoint(boolean start) {
        if (selStart < 0 || !laidOut()) return null;
        AlLayout.Page current = currentPage();
        int pos = start ? Math.max(selStart, current.startPos) : Math.min(selEnd - 1, current.endPos);
        AlLayout.Line found = start ? current.lines.get(0) : current.lines.get(current.lines.size() - 1);
        for (AlLayout.Line line : current.lines) {
            if (pos >= line.par.start + line.start && pos < line.par.start + line.end) found = line;
        }
        int offset = Math.max(found.start, Math.min(found.end, pos - found.par.start + (start ? 0 : 1)));
        return new AlPoint(layout.xOf(found, offset), found.top, found.pl.lineHeight);
    }

    /** x: the selection's first position; y: the position after it; null with no selection. */
    public synchronized AlPoint getSelectionRange() {
        return selStart < 0 ? null : new AlPoint(selStart, selEnd, 0);
    }

    public synchronized String getSelectedText(boolean noPunctuation) {
        if (selStart < 0) return null;
        String text = getTextByPosition(selStart, selEnd, true);
        return noPunctuation ? text.replaceAll("[^\\p{L}\\p{N}\\s]", "").replaceAll("\\s+", " ").trim() : text;
    }

    /**
     * What lies under the point: its position, a link, a footnote, an image; null off the text.
     * With START or END, that border of the selection (or a new one) moves to the point (off the text, to the nearest line).
     */
    public synchronized AlTapInfo getInfoByTap(int x, int y, TAL_SCREEN_SELECTION_MODE mode) {
        int pos = posAt(x, y);
        boolean border = mode == TAL_SCREEN_SELECTION_MODE.START || mode == TAL_SCREEN_SELECTION_MODE.END;
        // a selection border asked for off the text goes to the text of the line nearest the point
        if (pos < 0 && border && laidOut()) {
            AlLayout.Line near = null;
            for (AlLayout.Line line : currentPage().lines) {
                if (line.end > line.start && (near == null || Math.abs(line.top - y) < Math.abs(near.top - y))) near = line;
            }
            if (near != null) pos = AlLayout.posAt(near, x);
        }
        if (pos < 0) return null;
        if (border) {
            int oldStart = selStart;
            int oldEnd = selEnd;
            selectWord(pos);
            if (oldStart >= 0 && mode == TAL_SCREEN_SELECTION_MODE.START) {
                selStart = Math.min(selStart, oldEnd - 1);
                selEnd = oldEnd;
            } else if (oldStart >= 0) {
                selEnd = Math.max(selEnd, oldStart + 1);
                selStart = oldStart;
            }
            selMode = mode;
            postRedraw();
        }
        AlTapInfo info = new AlTapInfo();
        info.pos = pos;
        AlFormat.Link link = format.getLinkAt(pos);
        if (link != null) {
            info.linkLocalPosition = format.getAnchor(link.target);
            info.isLocalLink = link.target.startsWith("#") && info.linkLocalPosition >= 0;
            info.isFootNote = info.isLocalLink && link.isNote;
            info.isExtLink = !link.target.startsWith("#");
            info.link = link.target;
        }
        info.image = format.getImageAt(pos);
        info.isImage = info.image != null;
        return info;
    }

    public synchronized String getFootNoteText(String link) {
        return format == null ? null : format.getNote(link);
    }

    /** The bytes of an image of the book; empty when there is none by that name. */
    public synchronized AlOneImage getImageSource(String name) {
        byte[] data = format == null ? null : format.getImageData(name);
        return new AlOneImage(name, data != null ? data : new byte[0]);
    }

    /** Starts a search on the runner's thread (the result comes as FIND); null drops the results. */
    public synchronized int findText(String pattern) {
        if (pattern == null) {
            findResults = null;
            postRedraw();
            return 0;
        }
        if (format == null || runner.locked || pattern.length() == 0) return -1;
        runner.path = pattern;
        BookTaskRunner.start(runner, TAL_THREAD_TASK.FIND, false);
        return 0;
    }

    /** Finds the pattern in each paragraph, ignoring case, up to 300 matches. */
    public TAL_NOTIFY_RESULT findTextInThread(String pattern) {
        AlFormat f;
        synchronized (this) {
            f = format;
        }
        if (f == null || pattern == null || pattern.length() == 0) return TAL_NOTIFY_RESULT.ERROR;
        ArrayList<AlOneSearchResult> results = new ArrayList<>();
        AlIntHolder index = new AlIntHolder(0);
        int count = f.mainPartition.getParCount();
        for (index.value = 0; index.value < count && results.size() < MAX_FIND_RESULTS; index.value++) {
            AlOneParagraph p = f.mainPartition.getPar(index);
            String text = new String(p.ptext, 0, p.length);
            for (int i = 0; i + pattern.length() <= p.length && results.size() < MAX_FIND_RESULTS; i++) {
                if (!text.regionMatches(true, i, pattern, 0, pattern.length())) continue;
                int end = i + pattern.length();
                AlOneSearchResult r = new AlOneSearchResult();
                r.pos_start = p.start + i;
                r.pos_end = p.start + end;
                r.context = text.substring(Math.max(0, i - 40), i) + '\u0016' + text.substring(i, end) + '\u0017'
                        + text.substring(end, Math.min(p.length, end + 60));
                results.add(r);
                i = end - 1;
            }
        }
        synchronized (this) {
            if (format == f) findResults = results;
        }
        return TAL_NOTIFY_RESULT.OK;
    }

    public synchronized ArrayList<AlOneSearchResult> getFindTextResult() {
        return findResults;
    }

    /** The marks shown over the text (the app's quotes). */
    public synchronized int updateBookmarks(ArrayList<AlOneBookmark> marks) {
        bookmarks = new ArrayList<>(marks);
        postRedraw();
        return 0;
    }

    /** Sends NEEDREDRAW to the owner from the main thread, once for changes made together. */
    private void postRedraw() {
        if (redrawPosted) return;
        redrawPosted = true;
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            synchronized (AlBookEng.this) {
                redrawPosted = false;
            }
            runner.notifyListener(TAL_NOTIFY_ID.NEEDREDRAW, TAL_NOTIFY_RESULT.OK);
        });
    }
}

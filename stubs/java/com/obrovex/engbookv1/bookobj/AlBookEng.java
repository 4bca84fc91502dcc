package com.obrovex.engbookv1.bookobj;

import com.obrovex.engbook.forpublic.AlIntHolder;
import com.obrovex.engbook.level2.AlFormat;
import com.obrovex.engbook.level2.AlOneParagraph;
import com.obrovex.engbook.util.AlPreferenceOptions;
import com.obrovex.engbookv1.forpublic.AlBookOptions;
import com.obrovex.engbookv1.forpublic.AlBookProperties;
import com.obrovex.engbookv1.forpublic.AlEngineNotifyForUI;
import com.obrovex.engbookv1.forpublic.AlEngineOptions;
import com.obrovex.engbookv1.forpublic.EngBookMyType.TAL_NOTIFY_RESULT;
import com.obrovex.engbookv1.forpublic.EngBookMyType.TAL_THREAD_TASK;

import java.io.IOException;

import unnamed.BookTaskRunnerV1;

/**
 * Stand-in for the old version of the embedded book engine, written from its callers: the app keeps
 * it only to move the saved positions of books read with it to the new engine. It opens a book on
 * its task runner's thread through the new engine's file and format code (com.obrovex.engbook), so
 * its positions are the chars of the same parsed text, and answers questions about the text by
 * paragraph. It lays out and draws nothing.
 */
public class AlBookEng {

    private final BookTaskRunnerV1 runner = new BookTaskRunnerV1();
    private final AlIntHolder holder = new AlIntHolder(0);
    private AlEngineOptions engineOptions = new AlEngineOptions();
    private AlFormat format = null;
    private boolean opening = false;

    public AlBookEng() {
        runner.book = this;
    }

    public synchronized int initializeBookEngine(AlEngineOptions options) {
        engineOptions = options;
        return 0;
    }

    public synchronized int initializeOwner(AlEngineNotifyForUI owner) {
        runner.listener = owner.hWND;
        return 0;
    }

    public synchronized int freeOwner() {
        runner.listener = null;
        return 0;
    }

    /** Starts opening the book on the runner's thread; the result comes as OPENBOOK. */
    public synchronized int openBook(String path, AlBookOptions options) {
        if (opening || path == null || options == null) return -1;
        closeBookReal();
        opening = true;
        runner.path = path;
        runner.options = options;
        BookTaskRunnerV1.start(runner, TAL_THREAD_TASK.OPENBOOK, false);
        return 0;
    }

    /** Opens the book: reads, detects the format and parses it (on the runner's thread). */
    public TAL_NOTIFY_RESULT a(String path, AlBookOptions options) {
        try {
            options.needCoverData = !options.noUseCover;
            AlFormat opened = com.obrovex.engbook.bookobj.AlBookEng.openFormat(path, options, new AlPreferenceOptions());
            synchronized (this) {
                closeBookReal();
                format = opened;
            }
            return opened == null ? TAL_NOTIFY_RESULT.ERROR : TAL_NOTIFY_RESULT.OK;
        } catch (IOException e) {
            return TAL_NOTIFY_RESULT.ERROR;
        } finally {
            synchronized (this) {
                opening = false;
            }
        }
    }

    /** Counts the pages anew: they are blocks of positions here, so nothing changes. */
    public synchronized TAL_NOTIFY_RESULT a() {
        return format == null ? TAL_NOTIFY_RESULT.ERROR : TAL_NOTIFY_RESULT.OK;
    }

    /** The debug dump: this stand-in writes none. */
    public TAL_NOTIFY_RESULT a(String path) {
        return TAL_NOTIFY_RESULT.ERROR;
    }

    /** Searching is left to the new engine. */
    public TAL_NOTIFY_RESULT findTextInThread(String pattern) {
        return TAL_NOTIFY_RESULT.ERROR;
    }

    public synchronized void closeBookReal() {
        if (format != null) format.close();
        format = null;
    }

    public synchronized int closeBook() {
        closeBookReal();
        return 0;
    }

    /** Title, authors and size (in positions) of the open book, or null. */
    public synchronized AlBookProperties getBookProperties(boolean full) {
        if (format == null) return null;
        AlBookProperties properties = new AlBookProperties();
        properties.title = format.bookTitle;
        properties.authors.addAll(format.bookAuthors);
        properties.size = format.mainPartition.size;
        if (full) properties.content.addAll(format.getContent());
        return properties;
    }

    /** Index of the paragraph holding the position, or -1 with no book. */
    public synchronized int getParagraphNum4Position(int pos) {
        return format == null ? -1 : format.mainPartition.findParagraphByPos(pos);
    }

    /** File offset of the bytes the paragraph was made from, or -1. */
    public synchronized int getParagraphSource4ParagraphNum(int num) {
        AlOneParagraph p = par(num);
        return p == null ? -1 : p.positionS;
    }

    /** Position of the paragraph's first char, or -1. */
    public synchronized int getParagraphStart4ParagraphNum(int num) {
        AlOneParagraph p = par(num);
        return p == null ? -1 : p.start;
    }

    private AlOneParagraph par(int num) {
        if (format == null || num < 0 || num >= format.mainPartition.getParCount()) return null;
        holder.value = num;
        return format.mainPartition.getPar(holder);
    }

    /** The text of the positions [start, end), paragraphs parted by '\n'; "" past the end. */
    public synchronized String getTextBorderedByRange(int start, int end) {
        return format == null ? "" : format.getText(start, end, '\n');
    }
}

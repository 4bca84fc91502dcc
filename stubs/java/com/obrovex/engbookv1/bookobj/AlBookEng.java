package com.obrovex.engbookv1.bookobj;

import com.obrovex.engbookv1.forpublic.AlBookOptions;
import com.obrovex.engbookv1.forpublic.AlBookProperties;
import com.obrovex.engbookv1.forpublic.AlEngineNotifyForUI;
import com.obrovex.engbookv1.forpublic.AlEngineOptions;
import com.obrovex.engbookv1.forpublic.EngBookMyType.TAL_NOTIFY_RESULT;

/**
 * Stand-in for the old version of the embedded book engine, which the app only uses to migrate the
 * positions saved by it; the old engine is not here, so it opens no book: openBook refuses (-1) and the migration keeps the saved positions.
 */
public class AlBookEng {
    private AlEngineNotifyForUI owner;

    public void initializeBookEngine(AlEngineOptions options) {
    }

    public void initializeOwner(AlEngineNotifyForUI owner) {
        this.owner = owner;
    }

    public void freeOwner() {
        owner = null;
    }

    /** @return 0 when opening has started; always -1 here */
    public int openBook(String path, AlBookOptions options) {
        return -1;
    }

    public void closeBook() {
    }

    public void closeBookReal() {
    }

    public AlBookProperties getBookProperties(boolean extended) {
        return new AlBookProperties();
    }

    public int getParagraphNum4Position(int position) {
        return -1;
    }

    public int getParagraphSource4ParagraphNum(int paragraphNum) {
        return -1;
    }

    public int getParagraphStart4ParagraphNum(int paragraphNum) {
        return -1;
    }

    public String getTextBorderedByRange(int start, int end) {
        return null;
    }

    /** Opens the book on the task thread. */
    public TAL_NOTIFY_RESULT a(String path, AlBookOptions options) {
        return TAL_NOTIFY_RESULT.ERROR;
    }

    /** Recounts the pages on the task thread. */
    public TAL_NOTIFY_RESULT a() {
        return TAL_NOTIFY_RESULT.ERROR;
    }

    /** Writes debug data on the task thread. */
    public TAL_NOTIFY_RESULT a(String path) {
        return TAL_NOTIFY_RESULT.ERROR;
    }

    public TAL_NOTIFY_RESULT findTextInThread(String text) {
        return TAL_NOTIFY_RESULT.ERROR;
    }
}

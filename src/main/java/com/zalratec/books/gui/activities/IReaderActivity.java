package com.zalratec.books.gui.activities;

/**
 * Reader screen contract: reader state callbacks plus closing, with or without saving the book.
 */
public interface IReaderActivity extends IReaderInterface {

    void closeReaderAndShowEngineErrorDialog(int errorCode,
                                             String lastErrorCodeMessage,
                                             final String bookFullPath);

    /**
     * Closes reader by user saving book reading state if one exists.
     */
    void closeReader(boolean saveBook);


}

/*
 * Background task that runs a caller-supplied processor over candidate book files and counts how
 * many it accepted. It first feeds the already known file paths. It then walks the starting
 * directories breadth first, appending each subdirectory to the pending list and feeding each
 * readable file whose extension matches. The count reaches the completion listener on the main
 * thread, and cancelCrawl drops the processor and listener before cancelling.
 */
package com.zalratec.books.utils.files;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.data.ICompletionResultListener;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashSet;

class FileCrawler extends AsyncTask<Void, Void, Integer> {

    /**
     * Returns true when the file was taken in; only those calls raise the count.
     */
    public interface IFileProcessor {
        boolean processFile(@NonNull String filePath);
    }

    private static final String logTag = FileCrawler.class.getSimpleName();

    @NonNull
    private final HashSet<String> filePaths;
    private final FileFilter fileFilter;

    @Nullable
    private ICompletionResultListener<Integer> listener;
    @NonNull
    private IFileProcessor processor;
    /**
     * Work list of directories. It grows while being walked, so the index loop also reaches
     * subdirectories found along the way.
     */
    private final ArrayList<String> pendingDirectories = new ArrayList<>();

    FileCrawler(@NonNull HashSet<String> fileDirPaths,
            @NonNull HashSet<String> alreadyFilesList,
            @NonNull HashSet<String> bookExtensionsUpper,
            @NonNull IFileProcessor fileProcessor,
            @NonNull ICompletionResultListener<Integer> listener) {
        this.filePaths = alreadyFilesList;
        this.listener = listener;
        this.processor = fileProcessor;
        pendingDirectories.addAll(fileDirPaths);

        FileUtils fileUtils = new FileUtils();
        // Keeps regular files whose name ends in one of the extensions, plus every directory.
        // Entries that are neither are dropped.
        this.fileFilter = file -> {
            if (file.isFile()) {
                return fileUtils.checkFileExtension(file, bookExtensionsUpper);
            } else {
                return file.isDirectory();
            }
        };
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return crawl();
    }

    /**
     * AsyncTask calls this only when the task was not cancelled; after cancel it calls onCancelled
     * instead.
     */
    @Override
    protected void onPostExecute(@NonNull Integer result) {
        if (listener != null) {
            //noinspection ConstantConditions
            listener.onComplete(result);
        }
    }

    private Integer crawl() {
        int filesAdded = 0;

        // Any exception ends the crawl, and the count reached so far is still returned.
        try {
            for (String bookPath : filePaths) {
                if (isCancelled()) {
                    break;
                }

                if (processor.processFile(bookPath)) {
                    ++filesAdded;
                }
            }

            // Cancellation is checked per directory here and per file below. The inner break only
            // leaves the current directory, and this condition then ends the walk.
            for (int fileDirIdx = 0; fileDirIdx < pendingDirectories.size() && !isCancelled(); fileDirIdx++) {
                File bookFilesDir = new File(pendingDirectories.get(fileDirIdx));
                if (bookFilesDir.exists()) {
                    File[] files = bookFilesDir.listFiles(fileFilter);
                    if (files != null) {
                        for (File file : files) {
                            String fullFileName = file.getPath();
                            // Unreadable entries are skipped, including unreadable directories,
                            // which are then never listed.
                            if (file.exists() && file.canRead()) {
                                if (file.isFile()) {
                                    if (isCancelled()) {
                                        break;
                                    }
                                    if (processor.processFile(fullFileName)) {
                                        ++filesAdded;
                                    }
                                } else {
                                    pendingDirectories.add(fullFileName);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            //empty
        }

        return filesAdded;
    }

    /**
     * The references are cleared before cancel(true), which may interrupt the worker thread.
     */
    public final void cancelCrawl() {
        releaseReferences();

        super.cancel(true);
    }

    public final void releaseReferences() {
        processor = null;
        listener = null;
    }

}

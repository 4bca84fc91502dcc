/*
 * Imports local book files into a library and copies streams to files. The public entry points
 * gather start folders and explicit file paths and hand them to a FileCrawler. For each matched
 * path, the crawler calls back into addBookFile, which is annotated for a worker thread; it skips
 * files already imported, adds the rest and logs import statistics. The last crawler is kept in a
 * field so cancel and free can reach it. writeStreamToFile is separate and copies an input stream
 * to a path while reporting percentage progress.
 */
package com.zalratec.books.utils.files;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.widget.Toast;

import com.zalratec.books.R;
import com.zalratec.books.data.ICompletionResultListener;
import com.zalratec.books.data.book.BookDetailsCollector;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.utils.StatisticsHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public abstract class LocalFilesManagerCommon
{
	private static final String TAG = LocalFilesManagerCommon.class.getSimpleName();

	/**
	 * Holds only the most recently started crawler, because each search replaces it. Earlier
	 * crawlers are no longer reachable from cancel or free.
	 */
	private FileCrawler crawler = null;

	@MainThread
	public void startSearch(@NonNull Context context, @NonNull final BookManager manager, @NonNull final HashSet<String> locations,
	                        @NonNull final String[] extensions, @NonNull final ICompletionResultListener<Integer> listener,
							@NonNull final String progressTitle)
	{
		// No explicit file paths are passed here, only the given locations.
		searchBooks(context, manager, locations, new HashSet<String>(), extensions, listener, progressTitle);
	}

	/**
	 * Start scanning local drive folders for files with particular extensions
	 */
	@MainThread
	private void searchBooks(@NonNull Context context, @NonNull final BookManager manager, @NonNull final HashSet<String> locations,
	                         @NonNull final HashSet<String> files_paths, @NonNull final String[] extensions,
							 @NonNull final ICompletionResultListener<Integer> listener, @NonNull final String progressTitle)
	{
		// A set is used for extension lookups, so duplicate extensions collapse into one entry.
		final HashSet<String> extensionsSet = new HashSet<>(Arrays.asList(extensions));

		// Set watchers
		FileCrawler.IFileProcessor fileProcessor = path -> addCrawledFile(context, manager, progressTitle, path);

		// Finally - start search
		crawler = new FileCrawler(locations, files_paths, extensionsSet, fileProcessor, listener);
		crawler.execute();
	}

	private boolean addCrawledFile(Context context, BookManager manager, String stat_title, String file_path)
	{
		// We're inside a worker thread
		return addBookFile(context, manager, file_path, stat_title);
	}

	/**
	 * Adds selected files and folders to the library
	 */
	@MainThread
	public void addSelectedFiles(@NonNull Context context, @NonNull BookManager manager, @NonNull ArrayList<String> paths,
	                             @NonNull String[] supported_file_exts, @NonNull final ICompletionResultListener<Integer> listener)
	{
		final HashSet<String> folders_set = new HashSet<>();
		final HashSet<String> file_paths_set = new HashSet<>();

		// Null paths are skipped silently. Missing or unreadable paths show a toast and are
		// dropped. Duplicate paths collapse inside the sets.
		for (final String file_path : paths)
		{
			if (file_path != null)
			{
				final File f = new File(file_path);

				if (f.exists() && f.canRead())
				{
					if (f.isDirectory())
						folders_set.add(file_path);
					else
						file_paths_set.add(file_path);
				}
				else
					Toast.makeText(context, context.getString(R.string.err_failed_to_add_to_library_local_file_named, file_path), Toast.LENGTH_SHORT).show();
			}
		}

		// When no usable path remains, the listener gets 0 at once and no crawler is started.
		if ((folders_set.size() > 0) || (file_paths_set.size() > 0))
		{
			// Found something
			searchBooks(context, manager, folders_set, file_paths_set, supported_file_exts,
					(numberOfBooks) -> dispatchResult(listener, numberOfBooks), "Встроенный файловый менеджер");
		}
		else
			listener.onComplete(0);
	}

	/**
	 * Passes the count through unchanged, and a null count stays null.
	 */
	private static void dispatchResult(ICompletionResultListener listener, Integer numberOfBooks)
	{
		if (numberOfBooks != null)
			listener.onComplete(numberOfBooks);
		else
			listener.onComplete(null);
	}

	@WorkerThread
	protected boolean addBookFile(Context context, @NonNull final BookManager manager, @NonNull String file_path, @NonNull String stat_title)
	{
		// False is returned both for already-imported files and when addFileToLibrary yields null.
		// In those cases no details are updated and no statistics are logged.
		if (!manager.isFileAlreadyImported(context, file_path))
		{
			final BookInfo bookInfo = manager.addFileToLibrary(context, file_path);

			if (bookInfo != null)
			{
				// Set unknown values for book row
				(new BookDetailsCollector(manager.getLocalStorage(), manager.getCoverPagesLocationPath()))
						.updateUnparsedBookDetails(context, manager.getBookEngine(), bookInfo, true);

				// Log statistics
				final StatisticsHelper sh = new StatisticsHelper();

				sh.logBookImportEvent(stat_title);
				sh.logJustImportedBookDetails(bookInfo);

				return true;
			}
		}

		return false;
	}

	/**
	 * Cancel ongoing (running) background processes
	 */
	public void cancel()
	{
		// Stop crawler
		if (crawler != null)
			crawler.cancelCrawl();
	}

	public void free()
	{
		if (crawler != null)
			crawler.releaseReferences();
	}

	@WorkerThread
	public boolean writeStreamToFile(@NonNull InputStream fromStream, @NonNull String destinationPath, int streamSize,
	                                 @Nullable IProgressListener progressListener)
	{
		boolean bytesWritten = false;

		final File destinationFile = new File(destinationPath);

		// If the parent directory can't be created, nothing is written and false is returned.
		if ((new FileUtils()).createDirIfNotExists(destinationFile.getParentFile()))
		{
			// Create file in file system
			try
			{
				destinationFile.createNewFile();
			}
			catch (IOException ex)
			{
				// We will try to write using streams shortly anyway, error will be caught and handled,
				// so we are not doing complex error handling here
			}

			FileOutputStream outputStream = null;
			BufferedOutputStream bufferedStream = null;
			int bytesWrittenTotal = 0;

			try
			{
				if (destinationFile.exists() && destinationFile.canRead())
				{
					outputStream = new FileOutputStream(destinationFile);
					bufferedStream = new BufferedOutputStream(outputStream);

					// Sets the number of bytes per percent. For example, streamSize 200000 gives
					// 2000, and a first 65536-byte chunk reports round(32.768) = 33. A negative
					// streamSize makes this negative, so each chunk then reports a fixed 50.
					final float bytesInPercent = streamSize / 100f;
					int lastProgressValue = -1;
					boolean readingCompleted = false;
					byte[] dataChunk = new byte[64 * 1024];
					int readBytes = 0;

					do
					{
						readBytes = fromStream.read(dataChunk);
						readingCompleted = readBytes == -1;

						if (!readingCompleted)
						{
							bytesWrittenTotal += readBytes;

							bufferedStream.write(dataChunk, 0, readBytes);

							if (progressListener != null)
							{
								if (bytesInPercent >= 0)
								{
									int writeProgress = Math.round(bytesWrittenTotal / bytesInPercent);

									// Fires only when the rounded percent changes, so many small
									// chunks don't repeat the same value.
									if (writeProgress != lastProgressValue)
									{
										progressListener.onProgress(writeProgress);
										lastProgressValue = writeProgress;
									}
								}
								else
									progressListener.onProgress(50);
							}
						}

					} while (!readingCompleted);

					bufferedStream.flush();
					// Reached only after the stream ends and the buffer is flushed. An IOException
					// leaves the result false, and any partially written file stays in place.
					bytesWritten = true;
				}
			}
			catch (IOException ex)
			{
				// Writing failed; false is returned
			}
			finally
			{
				// Closing the buffer first pushes its remaining bytes into outputStream. The
				// second close still releases the file when the buffer was never created.
				closeQuietly(bufferedStream);
				closeQuietly(outputStream);
			}
		}

		return bytesWritten;
	}

	private static void closeQuietly(@Nullable OutputStream stream)
	{
		try
		{
			if (stream != null)
				stream.close();
		}
		catch (IOException ex)
		{
			// ignore
		}
	}

	/**
	 * Receives percent values computed from the expected stream size. The value can pass 100 if
	 * the stream is longer than streamSize.
	 */
	public interface IProgressListener
	{
		void onProgress(int percents);
	}
}

/*
 * Builds a small folder tree in a temporary folder, runs the crawler over one root with one known
 * path and three extensions, then checks the order of the paths handed to the callback and the
 * count it reports.
 */
package com.zalratec.books.utils.files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The crawl that imports books from a folder: known files first, then book files in every subfolder. */
@RunWith(RobolectricTestRunner.class)
public class FileCrawlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void crawlProcessesKnownFilesThenBookFilesOfEverySubfolder() throws Exception {
        File root = folder.newFolder("Download");
        File sub = new File(root, "deep/deeper");
        sub.mkdirs();
        new File(root, "a.FB2").createNewFile();
        new File(sub, "b.epub").createNewFile();
        new File(root, "notes.pdf").createNewFile();
        List<String> processed = new ArrayList<>();
        // A one-element array lets the lambda write the count back; the -1 shows whether the
        // callback ran at all.
        int[] result = {-1};

        // The callback records each path and returns false only under /known, so the expected
        // count of 2 matches a.FB2 and b.epub.
        FileCrawler crawler = new FileCrawler(new HashSet<>(Collections.singletonList(root.getPath())),
                new HashSet<>(Collections.singletonList("/known/c.txt")),
                new HashSet<>(Arrays.asList("FB2", "EPUB", "TXT")),
                path -> processed.add(path) && !path.startsWith("/known"),
                count -> result[0] = count);
        crawler.execute();
        crawler.get();
        // After get() returns, idling the main looper runs anything the crawler posted there
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // notes.pdf is left out because PDF is not in the set, while lowercase "epub" still
        // matches "EPUB".
        assertEquals(Arrays.asList("/known/c.txt", new File(root, "a.FB2").getPath(), new File(sub, "b.epub").getPath()),
                processed);
        assertEquals(2, result[0]);
    }
}

/*
 * Opens a stored FB2 book through FileDecrypt, checks its size and extension, reads ranges at
 * offsets, expects reads to fail once closed, and expects -1 for a missing file.
 */
package com.zalratec.books.data.book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** A downloaded server book read through FileDecrypt and the native library, as the engine reads it. */
@RunWith(RobolectricTestRunner.class)
public class FileDecryptTest {

    @Test
    public void serverBookIsReadByOffsetUntilClosed() throws Exception {
        File book = new File("stubs/server/data/books/3.fb2");
        byte[] bytes = Files.readAllBytes(book.toPath());
        FileDecrypt file = new FileDecrypt("FB2");

        assertEquals(0, file.realOpen(book.getPath()));
        assertEquals(bytes.length, file.getSize());
        assertEquals("FB2", file.getOutFileExt());
        file.seek(100);
        byte[] buf = new byte[50];
        // The offset adds to the seek base: 100 plus 20 reads file bytes 120 to 169.
        assertEquals(50, file.read(buf, 20, 50));
        assertArrayEquals(Arrays.copyOfRange(bytes, 120, 170), buf);
        file.seek(0);
        // From base 0, offset length minus 10 leaves only 10 bytes, so 50 asked gives 10.
        assertEquals(10, file.read(buf, bytes.length - 10, 50));

        file.close();
        try {
            file.read(buf, 0, 10);
            fail("read after close");
        } catch (IllegalStateException expected) {
        }
        // A missing file makes realOpen return -1.
        assertEquals(-1, new FileDecrypt("FB2").realOpen(new File(book.getParent(), "none.fb2").getPath()));
    }
}

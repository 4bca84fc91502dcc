package com.zalratec.books.data.book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.obrovex.engbook.forpublic.AlBitmap;
import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.forpublic.AlBookProperties;
import com.obrovex.engbook.forpublic.AlCurrentPosition;
import com.obrovex.engbook.forpublic.AlEngineNotifyForUI;
import com.obrovex.engbook.forpublic.AlFileDecrypt;
import com.obrovex.engbook.forpublic.AlOneContent;
import com.obrovex.engbook.forpublic.AlOneSearchResult;
import com.obrovex.engbook.forpublic.AlTapInfo;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_GOTOCOMMAND;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_NOTIFY_ID;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_NOTIFY_RESULT;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_PAGE_INDEX;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_SCREEN_SELECTION_MODE;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The book engine driven as the app drives it: the reader engine manager's engine and options, an
 * owner that gets the engine's messages, books opened on the task runner's thread.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookEngineTest {

    private static final int WIDTH = 480;
    private static final int HEIGHT = 800;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    private ReaderEngineManager manager;
    private AlBookEng engine;

    @Before
    public void setUp() {
        manager = new ReaderEngineManager();
        engine = manager.bookEngine;
        manager.prepareReaderEngine("serif", 28, 2, 4, 20, 20, 20, Color.BLACK, Color.WHITE,
                0x8033b5e5, 0x60ffc000, true);
        AlEngineNotifyForUI owner = new AlEngineNotifyForUI();
        owner.hWND = (id, result) -> messages.add(id + "/" + result);
        engine.initializeOwner(owner);
    }

    /** Opens the book as BookManagerCommon does and returns the engine's messages up to OPENBOOK. */
    private List<String> open(File file, AlFileDecrypt decrypt) throws Exception {
        manager.setFileDecrypt(decrypt);
        engine.setNewProfileParameters(manager.profileParameters);
        messages.clear();
        assertEquals(0, engine.openBook(file.getPath(), manager.bookOpenOptions));
        List<String> got = new ArrayList<>();
        while (got.isEmpty() || !got.get(got.size() - 1).startsWith("OPENBOOK")) {
            String message = messages.poll(10, TimeUnit.SECONDS);
            assertNotNull("no OPENBOOK in " + got, message);
            got.add(message);
        }
        return got;
    }

    private AlCurrentPosition position() {
        AlCurrentPosition position = new AlCurrentPosition();
        assertEquals(0, engine.getPageCount(position));
        return position;
    }

    @Test
    public void txtBookOpensPagesGoesToAPercentageAndIsSearched() throws Exception {
        List<String> lines = new ArrayList<>();
        for (int i = 1; i <= 80; i++) {
            lines.add("Строка " + i + ": съешь же ещё этих мягких французских булок, да выпей чаю.");
        }
        File txt = folder.newFile("tale.txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write(("  " + String.join("\r\n", lines) + "\n").getBytes(Charset.forName("windows-1251")));
        }

        assertEquals(Collections.singletonList("NEEDREDRAW/OK"), open(txt, null).subList(0, 1));
        AlBookProperties properties = engine.getBookProperties(true);
        int size = String.join("", lines).length();
        assertEquals("tale", properties.title);
        assertEquals(size, properties.size);
        // Positions are the chars of the decoded text, paragraph after paragraph.
        assertEquals(String.join("\n", lines), engine.getTextByPosition(0, size, true));

        engine.setNewScreenSize(WIDTH, HEIGHT);
        AlCurrentPosition first = position();
        assertEquals(0, first.readPositionStart);
        assertTrue(first.isFirstPage && !first.isLastPage);
        assertEquals((size + 499) / 500, first.pageCount);

        assertEquals(0, engine.gotoPosition(TAL_GOTOCOMMAND.NEXTPAGE, 0));
        AlCurrentPosition second = position();
        assertEquals(first.readPositionEnd + 1, second.readPositionStart);
        assertEquals(0, engine.gotoPosition(TAL_GOTOCOMMAND.PREVPAGE, 0));
        assertEquals(0, position().readPositionStart);
        assertNotEquals(0, engine.gotoPosition(TAL_GOTOCOMMAND.PREVPAGE, 0));

        int sixtyPercent = size * 60 / 100;
        assertEquals(0, engine.gotoPosition(TAL_GOTOCOMMAND.POSITION, sixtyPercent));
        AlCurrentPosition middle = position();
        assertTrue(middle.readPositionStart <= sixtyPercent && sixtyPercent <= middle.readPositionEnd);
        assertEquals(middle.readPositionStart / 500 + 1, middle.pageCurrent);
        messages.clear();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NEEDREDRAW/OK", messages.poll());

        assertEquals(0, engine.gotoPosition(TAL_GOTOCOMMAND.LASTPAGE, 0));
        AlCurrentPosition last = position();
        assertTrue(last.isLastPage);
        assertEquals(size - 1, last.readPositionEnd);
        assertNotEquals(0, engine.gotoPosition(TAL_GOTOCOMMAND.NEXTPAGE, 0));

        messages.clear();
        // The runner unlocks the book just after it has sent OPENBOOK; until then a search is refused.
        long deadline = System.currentTimeMillis() + 10000;
        int searchStarted;
        while ((searchStarted = engine.findText("БУЛОК")) != 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(0, searchStarted);
        String found;
        do {
            found = messages.poll(10, TimeUnit.SECONDS);
        } while (found != null && !found.startsWith("FIND"));
        assertEquals("FIND/OK", found);
        ArrayList<AlOneSearchResult> results = engine.getFindTextResult();
        assertEquals(lines.size(), results.size());
        for (AlOneSearchResult r : results) {
            assertEquals("булок", engine.getTextByPosition(r.pos_start, r.pos_end, false));
            assertTrue(r.context.contains("\u0016булок\u0017"));
        }
        engine.findText(null);
        assertNull(engine.getFindTextResult());

        File empty = folder.newFile("empty.txt");
        assertEquals("OPENBOOK/ERROR", open(empty, null).get(3));
    }

    private static String fb2(String coverBase64) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\" xmlns:l=\"http://www.w3.org/1999/xlink\">\n"
                + "<description><title-info><genre>prose</genre>"
                + "<author><first-name>Иван</first-name><last-name>Петров</last-name></author>"
                + "<book-title>Тихий &amp; ясный день</book-title>"
                + "<coverpage><image l:href=\"#cover.png\"/></coverpage></title-info>"
                + "<document-info><author><nickname>maker</nickname></author></document-info></description>\n"
                + "<body><section id=\"ch1\"><title><p>Глава первая</p></title>\n"
                + "<p>Утро было тихим<a l:href=\"#n1\" type=\"note\">[1]</a>, и   река блестела.</p>\n"
                + "<empty-line/><p>Мы шли к лесу.</p></section>\n"
                + "<section><title><p>Глава вторая</p></title><p>Вечером пошёл дождь.</p></section></body>\n"
                + "<body name=\"notes\"><section id=\"n1\"><title><p>1</p></title><p>Так говорил дед.</p></section></body>\n"
                + "<binary id=\"cover.png\" content-type=\"image/png\">" + coverBase64 + "</binary>\n"
                + "</FictionBook>\n";
    }

    private static byte[] png(int width, int height) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The book's contents as name@level:the text at its position. */
    private List<String> contents(AlBookProperties properties) {
        List<String> contents = new ArrayList<>();
        for (AlOneContent c : properties.content) {
            contents.add(c.name + "@" + c.iType + ":" + engine.getTextByPosition(c.positionS, c.positionS + c.name.length(), false));
        }
        return contents;
    }

    /** The links on the first page, found by tapping it all over: one tap for each. */
    private List<AlTapInfo> links() {
        engine.setNewScreenSize(WIDTH, HEIGHT);
        List<AlTapInfo> links = new ArrayList<>();
        List<Object> seen = new ArrayList<>();
        for (int y = 0; y < HEIGHT; y += 3) {
            for (int x = 0; x < WIDTH; x += 3) {
                AlTapInfo tap = engine.getInfoByTap(x, y, TAL_SCREEN_SELECTION_MODE.NONE);
                if (tap != null && tap.link != null && !seen.contains(tap.link.toString())) {
                    seen.add(tap.link.toString());
                    links.add(tap);
                }
            }
        }
        return links;
    }

    /** Scans the book, opens it and checks what both tell; returns the opened book's properties. */
    private AlBookProperties scanAndOpen(File book, String title, String author, byte[] cover) throws Exception {
        AlBookProperties scanned = engine.scanMetaData(book.getPath(), new AlBookOptions());
        assertEquals(title, scanned.title);
        assertEquals(Collections.singletonList(author), scanned.authors);
        if (cover != null) assertArrayEquals(cover, scanned.coverImageData);
        assertEquals("OPENBOOK/OK", open(book, null).get(3));
        AlBookProperties properties = engine.getBookProperties(true);
        assertEquals(title, properties.title);
        assertEquals(scanned.authors, properties.authors);
        if (cover != null) assertArrayEquals(cover, properties.coverImageData);
        return properties;
    }

    @Test
    public void epubBookIsReadInSpineOrderWithItsNcxContentsImagesAndLinks() throws Exception {
        byte[] cover = png(6, 9);
        File epub = folder.newFile("sea.epub");
        String xhtml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!DOCTYPE html>\n"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>x</title><style>p {}</style></head><body>";
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(epub))) {
            String[][] entries = {
                    {"mimetype", "application/epub+zip"},
                    {"META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles>"
                            + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
                    {"OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\">"
                            + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Море &amp; ветер</dc:title>"
                            + "<dc:creator>Анна Иванова</dc:creator><meta name=\"cover\" content=\"img\"/></metadata><manifest>"
                            + "<item id=\"two\" href=\"text/two%20b.xhtml\" media-type=\"application/xhtml+xml\"/>"
                            + "<item id=\"one\" href=\"text/one.xhtml\" media-type=\"application/xhtml+xml\"/>"
                            + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                            + "<item id=\"img\" href=\"images/cover.png\" media-type=\"image/png\"/></manifest>"
                            + "<spine toc=\"ncx\"><itemref idref=\"one\"/><itemref idref=\"two\"/></spine></package>"},
                    {"OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx><navMap>"
                            + "<navPoint id=\"a\"><navLabel><text>Часть первая</text></navLabel><content src=\"text/one.xhtml\"/>"
                            + "<navPoint id=\"b\"><navLabel><text>Берег</text></navLabel><content src=\"text/one.xhtml#shore\"/></navPoint></navPoint>"
                            + "<navPoint id=\"c\"><navLabel><text>Часть вторая</text></navLabel><content src=\"text/two%20b.xhtml\"/></navPoint>"
                            + "</navMap></ncx>"},
                    {"OEBPS/text/one.xhtml", xhtml + "<h1>Часть первая</h1><p>Волны <a href=\"two%20b.xhtml#calm\">шли</a></p>"
                            + "<p id=\"shore\">Берег &mdash; рядом.</p><div><img src=\"../images/cover.png\" alt=\"\"/></div></body></html>"},
                    {"OEBPS/text/two b.xhtml", xhtml + "<h1>Часть вторая</h1><p id=\"calm\">Ветер стих.</p></body></html>"},
            };
            for (String[] entry : entries) {
                zip.putNextEntry(new java.util.zip.ZipEntry(entry[0]));
                zip.write(entry[1].getBytes("UTF-8"));
            }
            zip.putNextEntry(new java.util.zip.ZipEntry("OEBPS/images/cover.png"));
            zip.write(cover);
        }

        AlBookProperties properties = scanAndOpen(epub, "Море & ветер", "Анна Иванова", cover);
        assertEquals("Часть первая\nВолны шли\nБерег \u2014 рядом.\n\ufffc\nЧасть вторая\nВетер стих.",
                engine.getTextByPosition(0, properties.size, true));
        assertEquals(java.util.Arrays.asList("Часть первая@0:Часть первая", "Берег@1:Берег", "Часть вторая@0:Часть вторая"),
                contents(properties));
        assertArrayEquals(cover, engine.getImageSource("OEBPS/images/cover.png").data);

        List<AlTapInfo> links = links();
        assertEquals(1, links.size());
        assertTrue(links.get(0).isLocalLink);
        assertEquals("Ветер", engine.getTextByPosition(links.get(0).linkLocalPosition, links.get(0).linkLocalPosition + 5, false));
    }

    /** PalmDOC compression: back references where the text repeats, space pairs, literals and runs of high bytes. */
    private static byte[] palmDoc(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; ) {
            int best = 0;
            int distance = 0;
            for (int d = 1; d <= Math.min(i, 2047); d++) {
                int n = 0;
                while (n < 10 && i + n < in.length && in[i + n] == in[i + n - d]) n++;
                if (n > best) {
                    best = n;
                    distance = d;
                }
            }
            int c = in[i] & 0xff;
            if (best >= 3) {
                int pair = 0x8000 | (distance << 3) | (best - 3);
                out.write(pair >> 8);
                out.write(pair & 0xff);
                i += best;
            } else if (c == ' ' && i + 1 < in.length && in[i + 1] >= 0x40 && in[i + 1] < 0x80) {
                out.write(in[i + 1] ^ 0x80);
                i += 2;
            } else if (c >= 0x80) {
                int n = 0;
                while (n < 8 && i + n < in.length && (in[i + n] & 0x80) != 0) n++;
                out.write(n);
                out.write(in, i, n);
                i += n;
            } else {
                out.write(c);
                i++;
            }
        }
        return out.toByteArray();
    }

    private static void be(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) out.write(value >> (8 * i));
    }

    @Test
    public void mobiBookIsUnpackedWithItsExthMetadataGuideContentsAndImages() throws Exception {
        byte[] cover = png(5, 7);
        // The guide's toc points at the page of the contents' links (from the <p> at 83); the heading is no entry then.
        byte[] html = ("<html><head><guide><reference type=\"toc\" filepos=0000000083 /></guide></head><body>"
                + "<p><a filepos=0000000218>Ветер</a></p><mbp:pagebreak/>"
                + "<h2>Глава</h2><p>Волны шли к берегу.</p><mbp:pagebreak/><p>Ветер стих. Ветер стих. "
                + "<a filepos=0000000120>Назад</a></p><p><img recindex=\"00001\"></p></body></html>").getBytes("UTF-8");
        byte[] text = palmDoc(html);
        ByteArrayOutputStream exth = new ByteArrayOutputStream();
        Object[][] records = {{100, "Анна Иванова".getBytes("UTF-8")}, {503, "Море".getBytes("UTF-8")}, {201, new byte[4]}};
        exth.write("EXTH".getBytes("ISO-8859-1"));
        ByteArrayOutputStream items = new ByteArrayOutputStream();
        for (Object[] r : records) {
            be(items, (Integer) r[0], 4);
            be(items, ((byte[]) r[1]).length + 8, 4);
            items.write((byte[]) r[1]);
        }
        be(exth, 12 + items.size(), 4);
        be(exth, records.length, 4);
        items.writeTo(exth);
        byte[] mobi = new byte[16 + 232];
        System.arraycopy("MOBI".getBytes("ISO-8859-1"), 0, mobi, 16, 4);
        int[][] fields = {{0, 2, 2}, {4, html.length, 4}, {8, 1, 2}, {10, 4096, 2}, {20, 232, 4}, {24, 2, 4},
                {28, 65001, 4}, {84, 16 + 232 + exth.size(), 4}, {88, 4, 4}, {108, 2, 4}, {128, 0x40, 4}, {16 + 0xe2, 1, 2}};
        for (int[] f : fields) {
            for (int i = 0; i < f[2]; i++) mobi[f[0] + i] = (byte) (f[1] >> (8 * (f[2] - 1 - i)));
        }
        ByteArrayOutputStream record0 = new ByteArrayOutputStream();
        record0.write(mobi);
        exth.writeTo(record0);
        record0.write("Name".getBytes("ISO-8859-1"));
        // The text record ends with one trailing byte (the multibyte entry the flags tell of).
        File book = pdb("sea.prc", "sea", "BOOKMOBI", record0.toByteArray(), java.util.Arrays.copyOf(text, text.length + 1), cover);

        AlBookProperties properties = scanAndOpen(book, "Море", "Анна Иванова", cover);
        assertEquals("Ветер\nГлава\nВолны шли к берегу.\nВетер стих. Ветер стих. Назад\n\ufffc",
                engine.getTextByPosition(0, properties.size, true));
        assertEquals(Collections.singletonList("Ветер@0:Ветер"), contents(properties));
        assertArrayEquals(cover, engine.getImageSource("1").data);
    }

    /** The Palm database file called file, of the type (BOOKMOBI, TEXtREAd) and name, with these records. */
    private File pdb(String file, String name, String type, byte[]... records) throws Exception {
        ByteArrayOutputStream pdb = new ByteArrayOutputStream();
        pdb.write(java.util.Arrays.copyOf(name.getBytes("ISO-8859-1"), 60));
        pdb.write(type.getBytes("ISO-8859-1"));
        be(pdb, 0, 8);
        be(pdb, records.length, 2);
        int at = 78 + 8 * records.length + 2;
        for (int i = 0; i < records.length; i++) {
            be(pdb, at, 4);
            be(pdb, i, 4);
            at += records[i].length;
        }
        be(pdb, 0, 2);
        for (byte[] record : records) pdb.write(record);
        File book = folder.newFile(file);
        try (FileOutputStream out = new FileOutputStream(book)) {
            pdb.writeTo(out);
        }
        return book;
    }

    @Test
    public void palmDocBookIsPlainTextInTheCodePageItsBytesTell() throws Exception {
        byte[] text = "Глава первая\nВолны шли к берегу.\n".getBytes("windows-1251");
        ByteArrayOutputStream record0 = new ByteArrayOutputStream();
        // PalmDOC compression, the text's length, one text record of up to 4096 bytes; no MOBI header.
        int[][] fields = {{2, 2}, {0, 2}, {text.length, 4}, {1, 2}, {4096, 2}, {0, 4}};
        for (int[] f : fields) be(record0, f[0], f[1]);
        File book = pdb("tale.prc", "Sea tale", "TEXtREAd", record0.toByteArray(), palmDoc(text));

        assertEquals("OPENBOOK/OK", open(book, null).get(3));
        AlBookProperties properties = engine.getBookProperties(true);
        assertEquals("Sea tale", properties.title);
        assertEquals("Глава первая\nВолны шли к берегу.", engine.getTextByPosition(0, properties.size, true));
    }

    @Test
    public void docBookGivesItsTextPiecesLinksFootnotesHeadingsAndSummary() throws Exception {
        java.nio.ByteBuffer word = java.nio.ByteBuffer.allocate(4608).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        java.nio.ByteBuffer table = java.nio.ByteBuffer.allocate(200).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The FIB: Word 97, table stream 1Table; the sizes of its parts; the text's length.
        word.putShort(0, (short) 0xA5EC).putShort(2, (short) 0xC1).putShort(10, (short) 0x0200);
        word.putShort(32, (short) 14).putShort(62, (short) 22).putShort(152, (short) 93);
        String[] pieces = {"Глава первая\rВолны шли к берегу.\r", "\u0013 HYPERLINK \"http://x\" \u0014Link\u0015 ok.\r",
                "Ветер\u000bстих.\u0002\r", "\u0002 Так говорил дед.\r"};
        int[] fcs = {1024, 2048, 2560, 2816};
        int ccpText = pieces[0].length() + pieces[1].length() + pieces[2].length();
        word.putInt(76, ccpText).putInt(80, pieces[3].length());
        // UTF-16 pieces and a compressed (one byte a char) one; the last is the footnotes' text.
        for (int i = 0; i < 4; i++) {
            word.position(fcs[i]);
            word.put(pieces[i].getBytes(i == 1 ? "windows-1252" : "UTF-16LE"));
        }
        // The PAPX page (page 6): the first paragraph has style 1, the rest style 0.
        word.putInt(3072, 1024).putInt(3076, 1050).putInt(3080, 4000).put(3072 + 511, (byte) 2);
        word.put(3072 + 12, (byte) 100).put(3072 + 25, (byte) 110);
        word.put(3072 + 200, (byte) 2).put(3072 + 201, (byte) 1).put(3072 + 220, (byte) 2);
        // The stylesheet: style 1 is the built-in heading 1; its bin table; the piece table.
        table.putShort(0, (short) 18).putShort(2, (short) 2).putShort(4, (short) 10);
        table.putShort(20, (short) 10).putShort(32, (short) 10).putShort(34, (short) 1);
        table.putInt(64, 1024).putInt(68, 4000).putInt(72, 6);
        table.put(96, (byte) 2).putInt(97, 52);
        for (int i = 0, cp = 0; i <= 4; i++) {
            table.putInt(101 + 4 * i, cp);
            if (i < 4) {
                table.putInt(101 + 20 + 8 * i + 2, i == 1 ? (fcs[i] * 2) | 0x40000000 : fcs[i]);
                cp += pieces[i].length();
            }
        }
        // The footnote's reference in the text, and its text.
        table.putInt(160, ccpText - 2).putInt(164, ccpText).putShort(168, (short) 1);
        table.putInt(176, 0).putInt(180, pieces[3].length()).putInt(184, pieces[3].length() + 1);
        int[][] fcLcb = {{1, 0, 44}, {2, 160, 10}, {3, 176, 12}, {13, 64, 12}, {33, 96, 57}};
        for (int[] f : fcLcb) word.putInt(154 + 8 * f[0], f[1]).putInt(158 + 8 * f[0], f[2]);

        File doc = folder.newFile("sea.doc");
        try (org.apache.poi.poifs.filesystem.POIFSFileSystem fs = new org.apache.poi.poifs.filesystem.POIFSFileSystem();
             FileOutputStream out = new FileOutputStream(doc)) {
            fs.createDocument(new java.io.ByteArrayInputStream(word.array()), "WordDocument");
            fs.createDocument(new java.io.ByteArrayInputStream(table.array()), "1Table");
            org.apache.poi.hpsf.SummaryInformation summary = org.apache.poi.hpsf.PropertySetFactory.newSummaryInformation();
            summary.getFirstSection().setCodepage(1251);
            summary.setTitle("Море");
            summary.setAuthor("Анна Иванова");
            summary.write(fs.getRoot(), org.apache.poi.hpsf.SummaryInformation.DEFAULT_STREAM_NAME);
            fs.writeFilesystem(out);
        }

        AlBookProperties properties = scanAndOpen(doc, "Море", "Анна Иванова", null);
        assertEquals("Глава первая\nВолны шли к берегу.\nLink ok.\nВетер\nстих.1\nТак говорил дед.",
                engine.getTextByPosition(0, properties.size, true));
        assertEquals(Collections.singletonList("Глава первая@0:Глава первая"), contents(properties));
        List<AlTapInfo> links = links();
        assertEquals(2, links.size());
        assertTrue(links.get(0).isExtLink);
        assertEquals("http://x", links.get(0).link.toString());
        assertTrue(links.get(1).isFootNote);
        assertEquals("Так говорил дед.", engine.getFootNoteText(links.get(1).link.toString()));
    }

    @Test
    public void docBookShowsThePictureOfAShapeWhoseFillBlipIsNotItsFirstProperty() throws Exception {
        byte[] picture = png(6, 9);
        java.nio.ByteBuffer word = java.nio.ByteBuffer.allocate(4096).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        java.nio.ByteBuffer table = java.nio.ByteBuffer.allocate(208).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The FIB, one UTF-16 piece with the picture's anchor at 5, and the PNG BLIP (one UID) at 2048.
        word.putShort(0, (short) 0xA5EC).putShort(2, (short) 0xC1).putShort(10, (short) 0x0200);
        word.putShort(32, (short) 14).putShort(62, (short) 22).putShort(152, (short) 93).putInt(76, 7);
        word.position(1024);
        word.put("Волны\u0008\r".getBytes("UTF-16LE"));
        word.putShort(2048, (short) 0x6E00).putShort(2050, (short) 0xF01E).putInt(2052, 17 + picture.length);
        word.position(2048 + 25);
        word.put(picture);
        // The piece table; the shape 1025 anchored at 5.
        table.put(0, (byte) 2).putInt(1, 16).putInt(9, 7).putInt(15, 1024);
        table.putInt(32, 5).putInt(36, 7).putInt(40, 1025);
        // The drawing: a BStore of one FBSE (its BLIP's size and offset), then a group whose shape
        // has an FOPT with fillType before fillBlip (BStore entry 1).
        int[][] records = {{80, 0x000F, 0xF000, 52}, {88, 0x001F, 0xF001, 44}, {96, 0x0002, 0xF007, 36},
                {141, 0x000F, 0xF002, 52}, {149, 0x000F, 0xF003, 44}, {157, 0x000F, 0xF004, 36},
                {165, 0x0002, 0xF00A, 8}, {181, 0x0023, 0xF00B, 12}};
        for (int[] r : records) table.putShort(r[0], (short) r[1]).putShort(r[0] + 2, (short) r[2]).putInt(r[0] + 4, r[3]);
        table.putInt(96 + 28, 25 + picture.length).putInt(96 + 36, 2048).putInt(165 + 8, 1025);
        table.putShort(189, (short) 0x0180).putShort(195, (short) 0x4186).putInt(197, 1);
        int[][] fcLcb = {{33, 0, 21}, {40, 32, 34}, {50, 80, 121}};
        for (int[] f : fcLcb) word.putInt(154 + 8 * f[0], f[1]).putInt(158 + 8 * f[0], f[2]);

        File doc = folder.newFile("shape.doc");
        try (org.apache.poi.poifs.filesystem.POIFSFileSystem fs = new org.apache.poi.poifs.filesystem.POIFSFileSystem();
             FileOutputStream out = new FileOutputStream(doc)) {
            fs.createDocument(new java.io.ByteArrayInputStream(word.array()), "WordDocument");
            fs.createDocument(new java.io.ByteArrayInputStream(table.array()), "1Table");
            fs.writeFilesystem(out);
        }

        assertEquals("OPENBOOK/OK", open(doc, null).get(3));
        AlBookProperties properties = engine.getBookProperties(true);
        assertEquals("Волны\n\ufffc", engine.getTextByPosition(0, properties.size, true));
        assertArrayEquals(picture, engine.getImageSource("5").data);
    }

    /** Reads a file whose bytes are XOR 0x5a, as the app's decryptor reads server books. */
    private static final class XorDecrypt extends AlFileDecrypt {
        @Override
        public int read(byte[] dst, int start, int cnt) {
            int n = super.read(dst, start, cnt);
            for (int i = 0; i < n; i++) dst[i] ^= 0x5a;
            return n;
        }

        @Override
        public String getOutFileExt() {
            return "fb2";
        }
    }

    @Test
    public void fb2BookThroughADecryptorGivesItsPropertiesContentsFootnoteAndDrawnPage() throws Exception {
        Bitmap cover = Bitmap.createBitmap(6, 9, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        cover.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] book = fb2(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)).getBytes("UTF-8");
        File plain = folder.newFile("day.fb2");
        File encrypted = folder.newFile("day.bin");
        try (FileOutputStream out = new FileOutputStream(plain)) {
            out.write(book);
        }
        byte[] xored = book.clone();
        for (int i = 0; i < xored.length; i++) xored[i] ^= 0x5a;
        try (FileOutputStream out = new FileOutputStream(encrypted)) {
            out.write(xored);
        }

        AlBookProperties scanned = engine.scanMetaData(plain.getPath(), new AlBookOptions());
        assertEquals("Тихий & ясный день", scanned.title);
        assertEquals(Collections.singletonList("Иван Петров"), scanned.authors);
        assertEquals(9, BitmapFactory.decodeByteArray(scanned.coverImageData, 0, scanned.coverImageData.length).getHeight());

        assertEquals("OPENBOOK/OK", open(encrypted, new XorDecrypt()).get(3));
        AlBookProperties properties = engine.getBookProperties(true);
        assertEquals(scanned.title, properties.title);
        assertEquals(scanned.authors, properties.authors);
        assertArrayEquals(scanned.coverImageData, properties.coverImageData);
        String text = engine.getTextByPosition(0, properties.size, true);
        assertEquals("Глава первая\nУтро было тихим[1], и река блестела.\nМы шли к лесу.\nГлава вторая\n"
                + "Вечером пошёл дождь.\n1\nТак говорил дед.", text);

        List<String> contents = new ArrayList<>();
        for (AlOneContent c : properties.content) {
            contents.add(c.name + "@" + c.iType + ":" + engine.getTextByPosition(c.positionS, c.positionS + c.name.length(), false));
        }
        assertEquals(java.util.Arrays.asList("Глава первая@1:Глава первая", "Глава вторая@1:Глава вторая"), contents);

        AlBitmap page = engine.getPageBitmap(TAL_PAGE_INDEX.CURR, WIDTH, HEIGHT);
        int inked = 0;
        for (int y = 0; y < HEIGHT; y += 2) {
            for (int x = 0; x < WIDTH; x += 2) {
                if (page.bmp.getPixel(x, y) != Color.WHITE) inked++;
            }
        }
        assertTrue("blank page", inked > 200);
        assertNull(engine.getPageBitmap(TAL_PAGE_INDEX.PREV, WIDTH, HEIGHT));

        AlTapInfo footnote = null;
        for (int y = 0; y < HEIGHT && footnote == null; y += 3) {
            for (int x = 0; x < WIDTH && footnote == null; x += 3) {
                AlTapInfo tap = engine.getInfoByTap(x, y, TAL_SCREEN_SELECTION_MODE.NONE);
                if (tap != null && tap.isFootNote) footnote = tap;
            }
        }
        assertNotNull("no footnote link on the page", footnote);
        assertTrue(footnote.isLocalLink);
        assertTrue("[1]".contains(engine.getTextByPosition(footnote.pos, footnote.pos + 1, false)));
        assertEquals("Так говорил дед.", engine.getFootNoteText(footnote.link));
        assertEquals("1", engine.getTextByPosition(footnote.linkLocalPosition, footnote.linkLocalPosition + 1, false));
    }
}

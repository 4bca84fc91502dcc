package com.obrovex.engbook.level2;

import android.util.Base64;

import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.forpublic.AlIntHolder;
import com.obrovex.engbook.forpublic.AlOneContent;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.unicode.AlUnicode;
import com.obrovex.engbook.unicode.CP932;
import com.obrovex.engbook.unicode.CP936;
import com.obrovex.engbook.unicode.CP949;
import com.obrovex.engbook.unicode.CP950;
import com.obrovex.engbook.util.AlPreferenceOptions;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the embedded book engine, written from its callers: the base of the book formats.
 * A format decodes the file's bytes and turns them into paragraphs whose characters are the book's
 * positions; it also keeps the book's title, authors, contents, anchors, links, notes and images.
 */
public abstract class AlFormat {

    /** Paragraph flags. */
    public static final int PAR_TITLE = 1;
    public static final int PAR_SUBTITLE = 2;
    /** Epigraphs, poems, citations: indented. */
    public static final int PAR_INDENT = 4;
    /** One char that stands for an image. */
    public static final int PAR_IMAGE = 8;

    /** Parser state. */
    public static final class AllState {
        public int state_parser;
        /** File offset of the char being parsed. */
        public int start_position;
        public boolean insertFromTag;
        /** Text goes to specialBuff. */
        public boolean state_special_flag;
        /** Text is dropped (markup between paragraphs, binary data). */
        public boolean state_skipped_flag;
    }

    /** The paragraph being built. */
    public static final class ParBuilder {
        public int length;
        public char[] text = new char[256];
        public int positionS;
        public int positionE;
        public boolean haveLetter;
        public int paragraph;
        public long prop;
        public int tableStart;
        public int tableCounter;
        public int sizeStart;

        public void add(char ch) {
            if (length == text.length) text = java.util.Arrays.copyOf(text, length * 2);
            text[length++] = ch;
        }
    }

    /** Paragraph flags and char style in force. */
    public static final class StyleStack {
        public int paragraph;
        public long prop;

        public int getActualParagraph() {
            return paragraph;
        }

        public long getActualProp() {
            return prop;
        }
    }

    public static final class CurrentTable {
        public int start;
        public int counter;
    }

    /** Text collected for metadata (a title, an author's name). */
    public static final class SpecialBuff {
        public final StringBuilder buff = new StringBuilder();

        /** Adds a char, folding runs of blanks into one space. */
        public void add(char ch) {
            if (ch == ' ' || ch == 0xa0 || ch == '\t' || ch == '\n' || ch == '\r') {
                if (buff.length() > 0 && buff.charAt(buff.length() - 1) != ' ') buff.append(' ');
            } else if (ch >= 0x20) {
                buff.append(ch);
            }
        }

        /** The collected text, trimmed; the buffer is emptied. */
        public String take() {
            String s = buff.toString().trim();
            buff.setLength(0);
            return s;
        }
    }

    /** A link of the text: positions [start, end) lead to target (an id inside the book, or a URL). */
    public static final class Link {
        public final int start;
        public final int end;
        public final String target;
        public final boolean isNote;

        public Link(int start, int end, String target, boolean isNote) {
            this.start = start;
            this.end = end;
            this.target = target;
            this.isNote = isNote;
        }
    }

    public String ident = "";
    public boolean autoCodePage = false;
    public int use_cpR0 = -1;
    protected char[] data_cp = AlUnicode.getDataCP(1252);
    /** A window of the file, with room to read a few bytes past it. */
    protected final byte[] parserBuffer = new byte[65536 + 32];
    protected AlFiles aFiles;
    protected AlBookOptions bookOptions;
    protected AlPreferenceOptions preferenceOptions;
    protected final AllState allState = new AllState();
    protected final ParBuilder par = new ParBuilder();
    protected final StyleStack styleStack = new StyleStack();
    protected final CurrentTable currentTable = new CurrentTable();
    protected final SpecialBuff specialBuff = new SpecialBuff();
    protected int softHyphenCount = 0;

    public AlPartition mainPartition;
    public String coverName = null;
    public String bookTitle = null;
    public final List<String> bookGenres = new ArrayList<>();
    public final List<String> bookAuthors = new ArrayList<>();

    protected final ArrayList<AlOneContent> content = new ArrayList<>();
    protected final HashMap<String, Integer> anchors = new HashMap<>();
    /** Ordered by start. */
    protected final ArrayList<Link> links = new ArrayList<>();
    protected final HashMap<String, String> notes = new HashMap<>();
    /** Position of an image char to the image's name. */
    protected final HashMap<Integer, String> images = new HashMap<>();
    /** Image name to the file range {start, end} of its base64 data. */
    protected final HashMap<String, int[]> binaries = new HashMap<>();

    /** The char decoded by decodeChar. */
    protected char decoded;

    public void initState(AlBookOptions bookOptions, AlFiles aFiles, AlPreferenceOptions preferenceOptions) {
        this.bookOptions = bookOptions;
        this.aFiles = aFiles;
        this.preferenceOptions = preferenceOptions;
        mainPartition = new AlPartition();
        mainPartition.init(this);
    }

    /** Parses the file bytes [start, stop). */
    protected abstract void parser(int start, int stop);

    /** Adds a decoded char of the text: to the metadata buffer, or to the paragraph with blanks folded. */
    protected void doTextChar(char ch, boolean totagPar) {
        if (allState.state_special_flag) {
            specialBuff.add(ch);
            return;
        }
        if (allState.state_skipped_flag) return;
        if (ch == '\t' || ch == '\n' || ch == '\r') ch = ' ';
        if (ch < 0x20 || (ch == ' ' && (par.length == 0 || par.text[par.length - 1] == ' '))) return;
        if (ch == '\u00ad') ++softHyphenCount;
        if (par.length == 0) {
            par.positionS = allState.start_position;
            par.paragraph = styleStack.getActualParagraph();
            par.prop = styleStack.getActualProp();
            par.tableStart = currentTable.start;
            par.tableCounter = currentTable.counter;
            par.sizeStart = mainPartition.size;
            par.haveLetter = false;
        }
        par.add(ch);
        ++mainPartition.size;
        par.positionE = allState.start_position;
        par.haveLetter = par.haveLetter || (ch != '\u00a0' && ch != ' ');
    }

    /** Closes the paragraph being built; nothing happens while it is empty. */
    void newParagraph() {
        if (par.length == 0) return;
        AlOneParagraph p = new AlOneParagraph();
        p.ptext = java.util.Arrays.copyOf(par.text, par.length);
        p.length = par.length;
        p.start = par.sizeStart;
        p.positionS = par.positionS;
        p.positionE = par.positionE;
        p.paragraph = par.paragraph;
        p.prop = par.prop;
        p.tableStart = par.tableStart;
        p.tableCounter = par.tableCounter;
        p.haveLetter = par.haveLetter;
        mainPartition.addRealParagraph(p);
        par.length = 0;
    }

    /** Adds a blank line: a paragraph without positions. */
    protected void newEmptyTextParagraph() {
        newParagraph();
        AlOneParagraph p = new AlOneParagraph();
        p.ptext = new char[0];
        p.start = mainPartition.size;
        p.positionS = p.positionE = allState.start_position;
        p.paragraph = styleStack.getActualParagraph();
        mainPartition.addRealParagraph(p);
    }

    /** Adds a paragraph of one char that stands for the image called name. */
    protected void addImageParagraph(String name) {
        newParagraph();
        par.positionS = par.positionE = allState.start_position;
        par.paragraph = PAR_IMAGE;
        par.prop = 0;
        par.sizeStart = mainPartition.size;
        par.haveLetter = false;
        images.put(mainPartition.size, name);
        par.add('\ufffc');
        ++mainPartition.size;
        newParagraph();
    }

    /** Only formats of several partitions load one later; the formats here have a single one. */
    void loadPartition(int num) {
        throw new IllegalStateException(ident + " has a single partition");
    }

    public void setCP(int cp) {
        use_cpR0 = cp;
        if (cp != -1 && cp != 65001 && cp != 1200 && cp != 1201 && cp != 932 && cp != 936 && cp != 949 && cp != 950) {
            data_cp = AlUnicode.getDataCP(cp);
        }
    }

    /**
     * Guesses the code page from the start of the file: a byte order mark, then valid UTF-8, then
     * the Cyrillic single-byte page whose decoding gives the most lower-case letters.
     *
     * @return the code page, or -1 when nothing tells (plain ASCII)
     */
    protected int detectCodePage(boolean useBOM, boolean useUTF8, boolean useSingleByte) {
        byte[] b = new byte[16384];
        int n = Math.max(0, aFiles.getByteBuffer(0, b, b.length));
        if (useBOM && n >= 2) {
            if ((b[0] & 0xff) == 0xef && (b[1] & 0xff) == 0xbb && n >= 3 && (b[2] & 0xff) == 0xbf) return 65001;
            if ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xfe) return 1200;
            if ((b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff) return 1201;
        }
        boolean ascii = true;
        boolean utf8 = true;
        for (int i = 0; i < n; i++) {
            int c = b[i] & 0xff;
            if (c < 0x80) continue;
            ascii = false;
            int more = c >= 0xf0 ? 3 : c >= 0xe0 ? 2 : c >= 0xc0 ? 1 : -1;
            if (more < 0) {
                utf8 = false;
                break;
            }
            for (int k = 1; k <= more && utf8; k++) {
                // A sequence cut by the end of the sample still counts as valid.
                if (i + k < n && (b[i + k] & 0xc0) != 0x80) utf8 = false;
            }
            i += more;
        }
        if (ascii) return -1;
        if (useUTF8 && utf8) return 65001;
        if (!useSingleByte) return -1;
        int best = -1;
        int bestScore = 0;
        for (int cp : new int[] {1251, 20866, 866}) {
            char[] table = AlUnicode.getDataCP(cp);
            int score = 0;
            for (int i = 0; i < n; i++) {
                int c = b[i] & 0xff;
                if (c >= 0x80 && table[c - 0x80] >= '\u0430' && table[c - 0x80] <= '\u044f') score++;
            }
            if (score > bestScore) {
                bestScore = score;
                best = cp;
            }
        }
        return best;
    }

    /** Decodes the char at buf[x] in the current code page into decoded; returns the index after it. */
    protected final int decodeChar(byte[] buf, int x) {
        char c = (char) (buf[x++] & 0xff);
        switch (use_cpR0) {
            case 1200:
                c = (char) (((buf[x++] & 0xff) << 8) | c);
                break;
            case 1201:
                c = (char) ((c << 8) | (buf[x++] & 0xff));
                break;
            case 65001:
                if (c >= 0xf0) {
                    x += 3;
                    c = '?';
                } else if (c >= 0xe0) {
                    c = (char) (((c & 0x0f) << 12) | ((buf[x] & 0x3f) << 6) | (buf[x + 1] & 0x3f));
                    x += 2;
                } else if (c >= 0xc0) {
                    c = (char) (((c & 0x1f) << 6) | (buf[x++] & 0x3f));
                }
                break;
            case 932:
            case 936:
            case 949:
            case 950:
                if (c >= 0x80) {
                    if (use_cpR0 == 932 && c >= 0xa1 && c <= 0xdf) {
                        c += 0xfec0;
                        break;
                    }
                    char c2 = (char) (buf[x++] & 0xff);
                    c = use_cpR0 == 932 ? CP932.getChar(c, c2) : use_cpR0 == 936 ? CP936.getChar(c, c2)
                            : use_cpR0 == 949 ? CP949.getChar(c, c2) : CP950.getChar(c, c2);
                }
                break;
            default:
                if (c >= 0x80) c = data_cp[c - 0x80];
                break;
        }
        decoded = c;
        return x;
    }

    /** The text of the positions [start, end), with between put between paragraphs; "" past the end. */
    public String getText(int start, int end, char between) {
        StringBuilder text = new StringBuilder();
        if (start >= mainPartition.size) return "";
        end = Math.min(end, mainPartition.size);
        AlIntHolder index = new AlIntHolder(mainPartition.findParagraphByPos(Math.max(0, start)));
        for (int count = mainPartition.getParCount(); index.value < count; index.value++) {
            AlOneParagraph p = mainPartition.getPar(index);
            if (p.start >= end) break;
            int s = Math.max(start, p.start) - p.start;
            int e = Math.min(end, p.start + p.length) - p.start;
            if (e <= s) continue;
            if (text.length() > 0) text.append(between);
            text.append(p.ptext, s, e - s);
        }
        return text.toString();
    }

    public List<AlOneContent> getContent() {
        return content;
    }

    /** Position of the anchor id (a leading '#' is ignored), or -1. */
    public int getAnchor(String id) {
        Integer pos = anchors.get(id.startsWith("#") ? id.substring(1) : id);
        return pos == null ? -1 : pos;
    }

    /** The link holding the position, or null. */
    public Link getLinkAt(int pos) {
        for (Link link : links) {
            if (link.start > pos) break;
            if (pos < link.end) return link;
        }
        return null;
    }

    /** Text of the note with this id (a leading '#' is ignored), or null. */
    public String getNote(String id) {
        return notes.get(id.startsWith("#") ? id.substring(1) : id);
    }

    /** Name of the image at the position, or null. */
    public String getImageAt(int pos) {
        return images.get(pos);
    }

    /** Bytes of the image called name: an embedded binary (a leading '#' is ignored), else one the file keeps; or null. */
    public byte[] getImageData(String name) {
        if (aFiles == null) return null;
        int[] range = binaries.get(name.startsWith("#") ? name.substring(1) : name);
        if (range == null) return aFiles.getImage(name);
        byte[] raw = new byte[range[1] - range[0]];
        int n = aFiles.getByteBuffer(range[0], raw, raw.length);
        ByteArrayOutputStream clean = new ByteArrayOutputStream(n);
        for (int i = 0; i < n; i++) {
            byte c = raw[i];
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/') {
                clean.write(c);
            }
        }
        byte[] base64 = clean.toByteArray();
        try {
            // Padding is not needed; a stray last char is dropped.
            return Base64.decode(base64, 0, base64.length - (base64.length % 4 == 1 ? 1 : 0), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void close() {
        if (aFiles != null) aFiles.close();
    }
}

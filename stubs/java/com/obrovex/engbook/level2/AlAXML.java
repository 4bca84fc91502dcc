/*
 * Turns the book file into calls to doTextChar and doTag by walking it one decoded char at a time
 * through a small state machine. The states are text, tag, entity, comment and CDATA. initState
 * must first run the base setup, then settle the code page, in this order: the file's own code
 * page, then the byte order mark, then the prolog's encoding name, with 65001 when none gives one.
 * Only then does it parse the whole file in windows of 64 KiB. Each completed tag is split into a
 * name and an attribute map that attr reads. A start tag then goes to doTag with open true, an end
 * tag with false, and an empty tag with both in turn; tags starting with '?' or '!' are dropped.
 * Subclasses that override doTag need to pass tags on to this one if they still want the
 * description metadata, the binary offsets and the OPF manifest, spine and cover id gathered here.
 * After parsing, an OPF cover id that names a manifest item fills coverName when nothing else set
 * it.
 */
package com.obrovex.engbook.level2;

import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.util.AlPreferenceOptions;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the embedded book engine, written from its callers: the base of the XML formats. It
 * reads the whole file on initState (the encoding comes from the byte order mark or the XML
 * prolog), splits it into tags, text, entities, comments and CDATA, and hands each tag to doTag.
 * It takes the book's description (title, authors, genres, cover) and the embedded binaries
 * itself, so the metadata scanners share it with the full formats.
 */
public abstract class AlAXML extends AlFormat {

    private static final int TEXT = 0;
    private static final int TAG = 1;
    private static final int ENTITY = 2;
    private static final int COMMENT = 3;
    private static final int CDATA = 4;

    private static final Pattern ENCODING = Pattern.compile("<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)[\"']");

    private int xmlState = TEXT;
    private final StringBuilder tagText = new StringBuilder();
    private final StringBuilder entity = new StringBuilder();
    private char quote = 0;
    /** Count of '-' (comment) or ']' (CDATA) seen just before. */
    private int endMarks = 0;
    /** File offset of the '<' of the tag being read, and of the byte after the current char. */
    private int tagStart = 0;
    private int charEnd = 0;
    private final HashMap<String, String> attributes = new HashMap<>();

    /** The OPF package of an EPUB: manifest items (id to href, media type, properties), the spine's ids, its toc id. */
    protected final HashMap<String, String[]> opfItems = new HashMap<>();
    protected final java.util.ArrayList<String> opfSpine = new java.util.ArrayList<>();
    protected String opfToc = null;
    protected String opfCoverId = null;

    private boolean inTitleInfo = false;
    private boolean inAuthor = false;
    private boolean inCoverpage = false;
    private String[] authorName = new String[4];
    private String binaryId = null;
    private int binaryStart = 0;

    @Override
    public void initState(AlBookOptions bookOptions, AlFiles aFiles, AlPreferenceOptions preferenceOptions) {
        super.initState(bookOptions, aFiles, preferenceOptions);
        allState.state_skipped_flag = true;
        setCP(detectXMLCodePage());
        parser(0, this.aFiles.getSize());
        newParagraph();
        if (coverName == null && opfCoverId != null && opfItems.containsKey(opfCoverId)) coverName = opfItems.get(opfCoverId)[0];
    }

    /** The code page from the byte order mark, else from the prolog; UTF-8 when neither tells. */
    private int detectXMLCodePage() {
        if (aFiles.getCodePage() != -1) return aFiles.getCodePage();
        int cp = detectCodePage(true, false, false);
        if (cp != -1) return cp;
        byte[] head = new byte[1024];
        int n = Math.max(0, aFiles.getByteBuffer(0, head, head.length));
        Matcher m = ENCODING.matcher(new String(head, 0, n, java.nio.charset.Charset.forName("ISO-8859-1")));
        if (!m.find()) return 65001;
        String name = m.group(1).toLowerCase(Locale.ROOT);
        if (name.startsWith("windows-") || name.startsWith("cp")) {
            try {
                return Integer.parseInt(name.substring(name.indexOf(name.startsWith("cp") ? "p" : "-") + 1));
            } catch (NumberFormatException e) {
                return 65001;
            }
        }
        if (name.equals("koi8-r")) return 20866;
        if (name.equals("koi8-u")) return 21866;
        if (name.equals("ibm866")) return 866;
        if (name.startsWith("iso-8859-")) return 28590 + Integer.parseInt(name.substring(9).replaceAll("\\D", "0"));
        if (name.equals("shift_jis")) return 932;
        if (name.equals("gbk") || name.equals("gb2312")) return 936;
        if (name.equals("euc-kr")) return 949;
        if (name.equals("big5")) return 950;
        return 65001;
    }

    @Override
    protected void parser(int start, int stop) {
        for (int pos = start; pos < stop; ) {
            int want = Math.min(65536, stop - pos);
            // A few bytes more, so a char that crosses the window's end still decodes.
            int got = aFiles.getByteBuffer(pos, parserBuffer, want + 4);
            if (got <= 0) break;
            int limit = Math.min(want, got);
            int x = 0;
            while (x < limit) {
                allState.start_position = pos + x;
                x = decodeChar(parserBuffer, x);
                charEnd = pos + x;
                parseChar(decoded);
            }
            pos += x;
        }
    }

    private void parseChar(char ch) {
        switch (xmlState) {
            case TEXT:
                if (ch == '<') {
                    xmlState = TAG;
                    tagText.setLength(0);
                    quote = 0;
                    tagStart = allState.start_position;
                } else if (ch == '&') {
                    xmlState = ENTITY;
                    entity.setLength(0);
                } else {
                    text(ch);
                }
                break;
            case ENTITY:
                if (ch == ';') {
                    xmlState = TEXT;
                    resolveEntity();
                } else if (entity.length() > 10 || ch == '<' || ch == '&' || ch <= ' ') {
                    // Not an entity: the '&' and what followed are text.
                    xmlState = TEXT;
                    text('&');
                    for (int i = 0; i < entity.length(); i++) text(entity.charAt(i));
                    parseChar(ch);
                } else {
                    entity.append(ch);
                }
                break;
            case TAG:
                if (quote != 0) {
                    if (ch == quote) quote = 0;
                    tagText.append(ch);
                } else if (ch == '>') {
                    xmlState = TEXT;
                    if (tagText.length() > 0 && tagText.charAt(0) != '?' && tagText.charAt(0) != '!') parseTag();
                } else {
                    if ((ch == '"' || ch == '\'') && tagText.indexOf("=") >= 0) quote = ch;
                    tagText.append(ch);
                    if (tagText.length() == 3 && "!--".contentEquals(tagText)) {
                        xmlState = COMMENT;
                        endMarks = 0;
                    } else if (tagText.length() == 8 && "![CDATA[".contentEquals(tagText)) {
                        xmlState = CDATA;
                        endMarks = 0;
                    }
                }
                break;
            case COMMENT:
                if (ch == '>' && endMarks >= 2) xmlState = TEXT;
                endMarks = ch == '-' ? endMarks + 1 : 0;
                break;
            case CDATA:
                if (ch == ']') {
                    endMarks++;
                } else if (ch == '>' && endMarks >= 2) {
                    for (int i = 2; i < endMarks; i++) text(']');
                    xmlState = TEXT;
                    endMarks = 0;
                } else {
                    for (; endMarks > 0; endMarks--) text(']');
                    text(ch);
                }
                break;
            default:
                break;
        }
    }

    private void text(char ch) {
        if (binaryId == null) doTextChar(ch, false);
    }

    private void resolveEntity() {
        String name = entity.toString();
        char ch = 0;
        try {
            if (name.startsWith("#x") || name.startsWith("#X")) {
                int code = Integer.parseInt(name.substring(2), 16);
                ch = code > 0xffff ? '?' : (char) code;
            } else if (name.startsWith("#")) {
                int code = Integer.parseInt(name.substring(1));
                ch = code > 0xffff ? '?' : (char) code;
            }
        } catch (NumberFormatException e) {
            ch = 0;
        }
        switch (name) {
            case "amp": ch = '&'; break;
            case "lt": ch = '<'; break;
            case "gt": ch = '>'; break;
            case "quot": ch = '"'; break;
            case "apos": ch = '\''; break;
            case "nbsp": ch = '\u00a0'; break;
            case "shy": ch = '\u00ad'; break;
            case "mdash": ch = '\u2014'; break;
            case "ndash": ch = '\u2013'; break;
            case "hellip": ch = '\u2026'; break;
            case "laquo": ch = '\u00ab'; break;
            case "raquo": ch = '\u00bb'; break;
            case "lsquo": ch = '\u2018'; break;
            case "rsquo": ch = '\u2019'; break;
            case "ldquo": ch = '\u201c'; break;
            case "rdquo": ch = '\u201d'; break;
            case "bdquo": ch = '\u201e'; break;
            case "copy": ch = '\u00a9'; break;
            default: break;
        }
        if (ch != 0) {
            text(ch);
        } else {
            text('&');
            for (int i = 0; i < name.length(); i++) text(name.charAt(i));
            text(';');
        }
    }

    /** Splits the tag text into its name and attributes and hands them on. */
    private void parseTag() {
        boolean closing = tagText.charAt(0) == '/';
        boolean empty = tagText.charAt(tagText.length() - 1) == '/';
        int i = closing ? 1 : 0;
        int len = tagText.length() - (empty ? 1 : 0);
        int nameStart = i;
        while (i < len && tagText.charAt(i) > ' ' && tagText.charAt(i) != '/') i++;
        String name = tagText.substring(nameStart, i);
        attributes.clear();
        while (i < len) {
            while (i < len && (tagText.charAt(i) <= ' ' || tagText.charAt(i) == '/')) i++;
            int a = i;
            while (i < len && tagText.charAt(i) != '=' && tagText.charAt(i) > ' ') i++;
            String attr = tagText.substring(a, i);
            while (i < len && tagText.charAt(i) <= ' ') i++;
            if (i >= len || tagText.charAt(i) != '=') continue;
            i++;
            while (i < len && tagText.charAt(i) <= ' ') i++;
            if (i >= len) break;
            char q = tagText.charAt(i);
            int v = (q == '"' || q == '\'') ? ++i : i;
            while (i < len && (q == '"' || q == '\'' ? tagText.charAt(i) != q : tagText.charAt(i) > ' ')) i++;
            attributes.put(attr, unescape(tagText.substring(v, Math.min(i, len))));
            i++;
        }
        if (!closing) doTag(name, true);
        if (closing || empty) doTag(name, false);
    }

    private static String unescape(String value) {
        if (value.indexOf('&') < 0) return value;
        return value.replace("&quot;", "\"").replace("&apos;", "'").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&amp;", "&");
    }

    /** Value of the attribute of the current tag, with or without a namespace prefix; or null. */
    protected String attr(String name) {
        String value = attributes.get(name);
        if (value != null) return value;
        for (java.util.Map.Entry<String, String> e : attributes.entrySet()) {
            if (e.getKey().endsWith(":" + name)) return e.getValue();
        }
        return null;
    }

    /**
     * Handles a tag: open is true for a start tag and false for an end tag (an empty tag comes
     * twice). Here: the description's metadata and the binaries.
     */
    protected void doTag(String name, boolean open) {
        switch (name) {
            case "title-info":
                inTitleInfo = open;
                break;
            case "binary":
                if (open) {
                    binaryId = attr("id");
                    binaryStart = charEnd;
                } else if (binaryId != null) {
                    binaries.put(binaryId, new int[] {binaryStart, tagStart});
                    binaryId = null;
                }
                break;
            case "coverpage":
                inCoverpage = open && inTitleInfo;
                break;
            case "image":
                String href = attr("href");
                if (open && inCoverpage && coverName == null && href != null) coverName = href.startsWith("#") ? href.substring(1) : href;
                break;
            case "author":
                if (!inTitleInfo) break;
                inAuthor = open;
                if (open) {
                    authorName = new String[4];
                } else {
                    StringBuilder full = new StringBuilder();
                    for (int i = 0; i < 3; i++) {
                        if (authorName[i] != null && authorName[i].length() > 0) full.append(full.length() > 0 ? " " : "").append(authorName[i]);
                    }
                    if (full.length() == 0 && authorName[3] != null) full.append(authorName[3]);
                    if (full.length() > 0) bookAuthors.add(full.toString());
                }
                break;
            case "first-name":
            case "middle-name":
            case "last-name":
            case "nickname":
                if (inAuthor) {
                    String part = special(open);
                    if (part != null) authorName[name.equals("first-name") ? 0 : name.equals("middle-name") ? 1 : name.equals("last-name") ? 2 : 3] = part;
                }
                break;
            case "book-title":
                if (inTitleInfo) {
                    String title = special(open);
                    if (title != null && title.length() > 0) bookTitle = title;
                }
                break;
            case "dc:title":
                String dcTitle = special(open);
                if (bookTitle == null && dcTitle != null && dcTitle.length() > 0) bookTitle = dcTitle;
                break;
            case "dc:creator":
                String creator = special(open);
                if (creator != null && creator.length() > 0) bookAuthors.add(creator);
                break;
            case "dc:subject":
                String subject = special(open);
                if (subject != null && subject.length() > 0) bookGenres.add(subject);
                break;
            case "meta":
                if (open && "cover".equals(attr("name"))) opfCoverId = attr("content");
                break;
            case "item":
                String id = attr("id");
                if (open && id != null && attr("href") != null) {
                    opfItems.put(id, new String[] {attr("href"), attr("media-type"), attr("properties")});
                    if (attr("properties") != null && attr("properties").contains("cover-image")) opfCoverId = id;
                }
                break;
            case "spine":
                if (open) opfToc = attr("toc");
                break;
            case "itemref":
                if (open && attr("idref") != null) opfSpine.add(attr("idref"));
                break;
            case "genre":
                if (inTitleInfo) {
                    String genre = special(open);
                    if (genre != null && genre.length() > 0) bookGenres.add(genre);
                }
                break;
            default:
                break;
        }
    }

    /** Starts collecting text at a start tag; returns the text collected at the end tag. */
    private String special(boolean open) {
        allState.state_special_flag = open;
        if (open) {
            specialBuff.buff.setLength(0);
            return null;
        }
        return specialBuff.take();
    }
}

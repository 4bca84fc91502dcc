package com.obrovex.engbook.level2;

import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.forpublic.AlOneContent;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.util.AlPreferenceOptions;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Stand-in for the embedded book engine, written from its callers: HTML-like text (the XHTML of
 * EPUB books, the text of MOBI books, DOC text made into it). Block elements end paragraphs,
 * headings are titles and make the contents, blockquotes are indented, images get a char of their
 * own, ids become anchors, a elements become links (MOBI's filepos links too), and the elements an
 * EPUB marks as notes also give the text of their footnotes. A MOBI book's contents are the filepos
 * links of the page its guide's toc reference points at (up to the next page break), else the
 * headings. The head, scripts and styles are left out. One style per paragraph: no inline emphasis.
 */
public class AlFormatHTML extends AlAXML {

    private int skipDepth = 0;
    private int indentDepth = 0;
    private int titleLevel = 0;
    private int titleStart = 0;
    private final StringBuilder titleText = new StringBuilder();
    private String noteId = null;
    private String noteTag = null;
    private int noteDepth = 0;
    private final StringBuilder noteText = new StringBuilder();
    private int linkStart = -1;
    private String linkTarget = null;
    private boolean linkIsNote = false;
    /** MOBI: the file offset of the toc page, or -1; its filepos links, up to the page break after them. */
    private int tocStart = -1;
    private boolean tocEnded = false;
    private final ArrayList<Link> tocLinks = new ArrayList<>();

    public AlFormatHTML() {
        ident = "HTML";
    }

    @Override
    public void initState(AlBookOptions bookOptions, AlFiles aFiles, AlPreferenceOptions preferenceOptions) {
        super.initState(bookOptions, aFiles, preferenceOptions);
        // A file that tells the book's metadata itself (MOBI, DOC).
        if (aFiles.getTitle() != null && aFiles.getTitle().length() > 0) bookTitle = aFiles.getTitle();
        bookAuthors.addAll(aFiles.getAuthors());
        bookGenres.addAll(aFiles.getGanres());
        if (aFiles.getCover() != -1) coverName = Integer.toString(aFiles.getCover());
    }

    @Override
    protected void doTag(String tag, boolean open) {
        String name = tag.toLowerCase(Locale.ROOT);
        String id = open ? attr("id") : null;
        if (noteId != null && name.equals(noteTag)) noteDepth += open ? 1 : -1;
        switch (name) {
            case "head":
            case "script":
            case "style":
                newParagraph();
                skipDepth = Math.max(0, skipDepth + (open ? 1 : -1));
                break;
            case "blockquote":
                newParagraph();
                indentDepth = Math.max(0, indentDepth + (open ? 1 : -1));
                break;
            case "h1":
            case "h2":
            case "h3":
            case "h4":
            case "h5":
            case "h6":
                newParagraph();
                if (open) {
                    titleLevel = name.charAt(1) - '0';
                    titleStart = mainPartition.size;
                    titleText.setLength(0);
                } else if (titleLevel > 0) {
                    String title = titleText.toString().replaceAll("\\s+", " ").trim();
                    if (title.length() > 0) content.add(new AlOneContent(title, titleLevel - 1, titleStart));
                    titleLevel = 0;
                }
                break;
            case "p":
            case "div":
            case "br":
            case "hr":
            case "li":
            case "dt":
            case "dd":
            case "tr":
            case "td":
            case "th":
            case "pre":
            case "body":
            case "section":
            case "aside":
            case "figure":
            case "figcaption":
            case "center":
            case "mbp:pagebreak":
                newParagraph();
                break;
            case "img":
            case "image":
                String src = attr("src") != null ? attr("src") : attr("href");
                String image = open && skipDepth == 0 ? imageName(src, attr("recindex")) : null;
                if (image != null) addImageParagraph(image);
                break;
            case "a":
                if (open) {
                    if (attr("name") != null && id == null) id = attr("name");
                    String href = attr("href");
                    String filepos = attr("filepos");
                    linkTarget = filepos != null ? filePosTarget(filepos) : href != null ? linkTarget(href) : null;
                    linkStart = mainPartition.size;
                    linkIsNote = String.valueOf(attr("type")).contains("noteref");
                } else if (linkTarget != null && mainPartition.size > linkStart) {
                    links.add(new Link(linkStart, mainPartition.size, linkTarget, linkIsNote));
                    boolean inToc = tocStart >= 0 && !tocEnded && allState.start_position > tocStart;
                    if (inToc && linkTarget.startsWith("#filepos")) tocLinks.add(links.get(links.size() - 1));
                    linkTarget = null;
                }
                break;
            case "reference":
                String toc = open && "toc".equalsIgnoreCase(attr("type")) ? filePosTarget(String.valueOf(attr("filepos"))) : null;
                if (toc != null) tocStart = Integer.parseInt(toc.substring(8));
                break;
            default:
                break;
        }
        if (name.equals("mbp:pagebreak") && !tocLinks.isEmpty()) tocEnded = true;
        if (id != null) {
            if (!anchors.containsKey(anchorName(id))) anchors.put(anchorName(id), mainPartition.size);
            String type = String.valueOf(attr("type"));
            if (noteId == null && (type.contains("footnote") || type.contains("endnote") || type.contains("rearnote"))) {
                noteId = anchorName(id);
                noteTag = name;
                noteDepth = 1;
                noteText.setLength(0);
            }
        }
        if (noteId != null && noteDepth == 0) {
            notes.put(noteId, noteText.toString().replaceAll("\\s+", " ").trim());
            noteId = null;
        }
        if (noteId != null && !open) noteText.append(' ');
        styleStack.paragraph = titleLevel > 0 ? PAR_TITLE : indentDepth > 0 ? PAR_INDENT : 0;
        allState.state_skipped_flag = skipDepth > 0;
    }

    @Override
    protected void doTextChar(char ch, boolean totagPar) {
        int before = par.length;
        super.doTextChar(ch, totagPar);
        if (par.length > before) {
            if (titleLevel > 0) titleText.append(ch);
            if (noteId != null) noteText.append(ch);
        }
    }

    @Override
    protected void parser(int start, int stop) {
        super.parser(start, stop);
        newParagraph();
        // A filepos link leads to the paragraph made from the bytes at that offset.
        for (Link link : links) {
            if (link.target.startsWith("#filepos") && !anchors.containsKey(link.target.substring(1))) {
                int pos = Integer.parseInt(link.target.substring(8));
                anchors.put(link.target.substring(1), mainPartition.getParCount() == 0 ? 0
                        : mainPartition.findParagraphPositionBySourcePos(pos));
            }
        }
        if (!tocLinks.isEmpty()) content.clear();
        for (Link link : tocLinks) content.add(new AlOneContent(getText(link.start, link.end, ' '), 0, getAnchor(link.target)));
    }

    private static String filePosTarget(String filepos) {
        try {
            return "#filepos" + Integer.parseInt(filepos.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The target of a link: "#" and an anchor's name inside the book, else the address itself. */
    protected String linkTarget(String href) {
        return href;
    }

    /** The key of an anchor for the element's id. */
    protected String anchorName(String id) {
        return id;
    }

    /** The name an image goes by, from its src (or MOBI's 1-based recindex); null for none. */
    protected String imageName(String src, String recindex) {
        if (recindex != null) {
            try {
                return Integer.toString(Integer.parseInt(recindex.trim()));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return src;
    }
}

package com.obrovex.engbook.level2;

import com.obrovex.engbook.forpublic.AlOneContent;

/**
 * Stand-in for the embedded book engine, written from its callers: the FB2 format. The bodies'
 * paragraphs (p, v, subtitle, text-author, table cells) become the text; titles of bodies and
 * sections make the contents; ids become anchors; a elements become links; the sections of a
 * notes body also give the text of their footnotes; images between paragraphs get a char of
 * their own. One style per paragraph: no inline emphasis.
 */
public class AlFormatFB2 extends AlAXML {

    private int bodyDepth = 0;
    private boolean notesBody = false;
    private int sectionDepth = 0;
    private int titleDepth = 0;
    private int indentDepth = 0;
    private int paragraphDepth = 0;
    private boolean subtitle = false;
    private int titleStart = 0;
    private final StringBuilder titleText = new StringBuilder();
    private String noteId = null;
    private int noteDepth = 0;
    private final StringBuilder noteText = new StringBuilder();
    private int linkStart = -1;
    private String linkTarget = null;
    private boolean linkIsNote = false;

    public AlFormatFB2() {
        ident = "FB2";
    }

    @Override
    protected void doTag(String name, boolean open) {
        super.doTag(name, open);
        String id = open ? attr("id") : null;
        switch (name) {
            case "body":
                newParagraph();
                bodyDepth += open ? 1 : -1;
                String bodyName = open ? attr("name") : null;
                notesBody = open && ("notes".equals(bodyName) || "comments".equals(bodyName));
                sectionDepth = 0;
                break;
            case "section":
                newParagraph();
                if (open) {
                    sectionDepth++;
                    if (notesBody && id != null && noteId == null) {
                        noteId = id;
                        noteDepth = sectionDepth;
                        noteText.setLength(0);
                    }
                } else {
                    if (noteId != null && noteDepth == sectionDepth) {
                        notes.put(noteId, noteText.toString().replaceAll("\\s+", " ").trim());
                        noteId = null;
                    }
                    sectionDepth--;
                }
                break;
            case "title":
                newParagraph();
                if (open) {
                    titleDepth++;
                    titleStart = mainPartition.size;
                    titleText.setLength(0);
                } else {
                    titleDepth--;
                    String title = titleText.toString().replaceAll("\\s+", " ").trim();
                    // Titles of the notes themselves would flood the contents.
                    if (titleDepth == 0 && bodyDepth > 0 && title.length() > 0 && !(notesBody && sectionDepth > 0)) {
                        content.add(new AlOneContent(title, sectionDepth, titleStart));
                    }
                }
                break;
            case "epigraph":
            case "poem":
            case "cite":
            case "annotation":
                newParagraph();
                indentDepth += open ? 1 : -1;
                break;
            case "p":
            case "v":
            case "subtitle":
            case "text-author":
            case "td":
            case "th":
                newParagraph();
                paragraphDepth += open ? 1 : -1;
                subtitle = open && name.equals("subtitle");
                if (!open) {
                    titleText.append(' ');
                    noteText.append(' ');
                }
                break;
            case "empty-line":
                if (open && bodyDepth > 0) newEmptyTextParagraph();
                break;
            case "image":
                String href = attr("href");
                if (open && bodyDepth > 0 && paragraphDepth == 0 && href != null) addImageParagraph(href.startsWith("#") ? href.substring(1) : href);
                break;
            case "a":
                if (open) {
                    linkStart = mainPartition.size;
                    linkTarget = attr("href");
                    linkIsNote = "note".equals(attr("type"));
                } else if (linkTarget != null && mainPartition.size > linkStart) {
                    links.add(new Link(linkStart, mainPartition.size, linkTarget, linkIsNote));
                    linkTarget = null;
                }
                break;
            default:
                break;
        }
        if (id != null && bodyDepth > 0 && !anchors.containsKey(id)) anchors.put(id, mainPartition.size);
        styleStack.paragraph = (titleDepth > 0 ? PAR_TITLE : 0) | (subtitle ? PAR_SUBTITLE : 0)
                | (indentDepth > 0 && titleDepth == 0 ? PAR_INDENT : 0);
        allState.state_skipped_flag = bodyDepth <= 0 || paragraphDepth <= 0;
    }

    @Override
    protected void doTextChar(char ch, boolean totagPar) {
        int before = par.length;
        super.doTextChar(ch, totagPar);
        if (par.length > before) {
            if (titleDepth > 0) titleText.append(ch);
            if (noteId != null && titleDepth == 0) noteText.append(ch);
        }
    }
}

package com.obrovex.engbook.level2;

import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.forpublic.AlOneContent;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level1.AlFilesZIP;
import com.obrovex.engbook.util.AlPreferenceOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the embedded book engine, written from its callers: the EPUB format, opened on the
 * book's AlFilesZIP. META-INF/container.xml names the OPF package; its metadata gives the title,
 * authors, genres and cover, its spine the XHTML files that are read in order as one text, and its
 * NCX (or the EPUB 3 nav document) the contents; the headings are the contents of a book without
 * them. Anchors and links are named by the file's path in the archive and the id.
 */
public class AlFormatEPUB extends AlFormatHTML {

    private static final Pattern ROOT_FILE = Pattern.compile("<rootfile[^>]*full-path\\s*=\\s*[\"']([^\"']+)[\"']");

    private AlFilesZIP spine;

    public AlFormatEPUB() {
        ident = "EPUB";
    }

    /** The path of the OPF package in the archive, or null. */
    public static String rootFile(AlFilesZIP zip) {
        byte[] container = zip.getEntry("META-INF/container.xml");
        if (container == null) return null;
        Matcher m = ROOT_FILE.matcher(new String(container, Charset.forName("UTF-8")));
        return m.find() ? m.group(1) : null;
    }

    /** The path in the archive of href (URL-encoded, relative to the file at base); "#..." stays with base. */
    public static String resolve(String base, String href) {
        try {
            href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // the href is taken as it is
        }
        if (href.startsWith("#")) return base + href;
        ArrayList<String> parts = new ArrayList<>();
        String[] baseParts = base.split("/");
        for (int i = 0; i < baseParts.length - 1; i++) parts.add(baseParts[i]);
        for (String part : href.split("/")) {
            if (part.equals("..")) {
                if (!parts.isEmpty()) parts.remove(parts.size() - 1);
            } else if (!part.equals(".") && part.length() > 0) {
                parts.add(part);
            }
        }
        return String.join("/", parts);
    }

    @Override
    public void initState(AlBookOptions bookOptions, AlFiles aFiles, AlPreferenceOptions preferenceOptions) {
        AlFilesZIP zip = (AlFilesZIP) aFiles;
        String opfPath = rootFile(zip);
        if (opfPath == null) opfPath = "content.opf";
        AlScanEPUB opf = new AlScanEPUB();
        opf.initState(bookOptions, new AlFilesZIP(zip, Collections.singletonList(opfPath)), preferenceOptions);

        ArrayList<String> files = new ArrayList<>();
        for (String id : opf.opfSpine) {
            String[] item = opf.opfItems.get(id);
            if (item != null) files.add(resolve(opfPath, item[0]));
        }
        ArrayList<Object[]> toc = new ArrayList<>();
        String[] tocItem = opf.opfToc != null ? opf.opfItems.get(opf.opfToc) : null;
        for (String[] item : opf.opfItems.values()) {
            if (tocItem == null && item[2] != null && item[2].contains("nav")) tocItem = item;
        }
        if (tocItem != null) {
            String tocPath = resolve(opfPath, tocItem[0]);
            Toc scan = new Toc(tocPath, toc);
            scan.initState(bookOptions, new AlFilesZIP(zip, Collections.singletonList(tocPath)), preferenceOptions);
        }

        spine = new AlFilesZIP(zip, files);
        super.initState(bookOptions, spine, preferenceOptions);
        bookTitle = opf.bookTitle;
        bookAuthors.addAll(opf.bookAuthors);
        bookGenres.addAll(opf.bookGenres);
        if (opf.coverName != null) coverName = resolve(opfPath, opf.coverName);

        // Each file starts at the paragraph made from its first bytes.
        for (String file : files) {
            if (!anchors.containsKey(file) && mainPartition.getParCount() > 0) {
                anchors.put(file, mainPartition.findParagraphPositionBySourcePos(spine.startOf(file)));
            }
        }
        if (!toc.isEmpty()) {
            content.clear();
            for (Object[] entry : toc) {
                int pos = getAnchor((String) entry[2]);
                if (pos < 0) pos = getAnchor(((String) entry[2]).replaceAll("#.*", ""));
                if (pos >= 0) content.add(new AlOneContent((String) entry[0], (Integer) entry[1], pos));
            }
        }
    }

    private String currentFile() {
        String file = spine.nameAt(allState.start_position);
        return file != null ? file : "";
    }

    @Override
    protected String linkTarget(String href) {
        return href.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? href : "#" + resolve(currentFile(), href);
    }

    @Override
    protected String anchorName(String id) {
        return currentFile() + "#" + id;
    }

    @Override
    protected String imageName(String src, String recindex) {
        return src == null ? null : resolve(currentFile(), src);
    }

    /** The contents of an NCX or nav document: {label, level, path in the archive} in order. */
    private static final class Toc extends AlScan {
        private final String path;
        private final ArrayList<Object[]> entries;
        private int depth = 0;
        private String label = null;
        private String href = null;
        /** Inside a nav document's nav other than the contents (landmarks, pages). */
        private boolean otherNav = false;

        Toc(String path, ArrayList<Object[]> entries) {
            this.path = path;
            this.entries = entries;
        }

        @Override
        protected void doTag(String name, boolean open) {
            switch (name) {
                case "navPoint":
                case "ol":
                    depth += open ? 1 : -1;
                    break;
                case "text":
                    collect(open);
                    break;
                case "content":
                    if (open && label != null && attr("src") != null) {
                        entries.add(new Object[] {label, Math.max(0, depth - 1), resolve(path, attr("src"))});
                        label = null;
                    }
                    break;
                case "nav":
                    otherNav = open && !String.valueOf(attr("type")).contains("toc");
                    break;
                case "a":
                    if (otherNav) break;
                    if (open) href = attr("href");
                    collect(open);
                    if (!open && href != null && label.length() > 0) {
                        entries.add(new Object[] {label, Math.max(0, depth - 1), resolve(path, href)});
                        href = null;
                    }
                    break;
                default:
                    break;
            }
        }

        private void collect(boolean open) {
            allState.state_special_flag = open;
            if (open) {
                specialBuff.buff.setLength(0);
            } else {
                label = specialBuff.take();
            }
        }
    }
}

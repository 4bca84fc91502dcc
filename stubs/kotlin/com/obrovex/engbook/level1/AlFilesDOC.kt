package com.obrovex.engbook.level1

import kotlin.jvm.internal.Ref

/**
 * Stand-in for the embedded book engine, written from its callers: a Word 97-2003 document read
 * from its parent file, a compound file. The FIB of the WordDocument stream leads to the table
 * stream: the piece table gives the main text, the paragraphs' styles (the PAPX pages of the bin
 * table and the stylesheet) tell the headings, and the drawing (its BStore, the shapes and their
 * anchors) the pictures anchored in the text; the SummaryInformation stream gives the title and
 * author. It presents the text as HTML-like UTF-16LE text (p, h1..h6, br, img, a for hyperlinks and
 * footnote references, the footnotes after the text) for AlFormatHTML.
 */
class AlFilesDOC(file: AlFiles) : AlFilesMSCFB() {

    /** A bin table entry: the page number of the FKP that starts at the file position. */
    class PageSlot(val value: Int, val filePos: Int)

    class CharMark(val charPos: Int)

    /** A piece of the text from character position cp: where its bytes are, and how many chars it has. */
    class PieceEntry(val cp: Int) {
        var fc = 0
        var compressed = false
        var length = 0
    }

    class SepxRun(val charPos: Int)

    /** A picture's data: the offset of its BLIP record in the WordDocument stream, and its size. */
    class FileRange(val streamOffset: Int, val blipSize: Int)

    /** Pictures by the character position they are anchored at. */
    val fcRanges: MutableMap<Int, FileRange> = HashMap()

    val ID_OfficeArtBStoreContainer = 0xF001
    val ID_OfficeArtFBSE = 0xF007
    val ID_OfficeArtSpgrContainer = 0xF003
    val ID_OfficeArtSpContainer = 0xF004
    val ID_OfficeArtFSP = 0xF00A
    val ID_OfficeArtFOPT = 0xF00B
    /** The fillBlip property (0x0186) with its fBid flag: its value is a BStore index. */
    val ID_OfficeArtFOPT_fillBlip = 0x4186

    private val pieces = ArrayList<PieceEntry>()
    private val papxPages = ArrayList<PageSlot>()
    private val fkpPages = HashMap<Int, ByteArray>()
    private val headingStyles = HashMap<Int, Int>()
    private var wordDocument = 0
    private var table = 0
    private var title: String? = null
    private val authors = ArrayList<String>()
    private var text = ByteArray(0)
    /** Footnote references in the main text, and where each note's text starts in the footnote text. */
    private val noteRefs = ArrayList<CharMark>()
    private val noteTexts = ArrayList<Int>()

    init {
        parent = file
        fileName = file.fileName
        parseAsMSCFB()
        wordDocument = stream("WordDocument")
        if (wordDocument == Int.MAX_VALUE) throw java.io.IOException("No WordDocument stream")
        val fib = ByteArray(1024).read(wordDocument)
        if (uword(fib, 0) != 0xA5EC || uword(fib, 10) and 0x0100 != 0) throw java.io.IOException("Not a readable Word document")
        table = stream(if (uword(fib, 10) and 0x0200 != 0) "1Table" else "0Table")
        if (table == Int.MAX_VALUE) throw java.io.IOException("No table stream")
        val lw = 34 + 2 * uword(fib, 32) + 2
        val ccpText = dword(fib, lw + 12)
        val ccpFtn = dword(fib, lw + 16)
        val fcLcb = lw + 4 * uword(fib, lw - 2) + 2
        fun tableBytes(index: Int): ByteArray? {
            val lcb = dword(fib, fcLcb + 8 * index + 4)
            return if (lcb <= 0) null else ByteArray(lcb).read(table + dword(fib, fcLcb + 8 * index))
        }
        readPieces(tableBytes(33) ?: throw java.io.IOException("No piece table"))
        tableBytes(1)?.let { readStyles(it) }
        tableBytes(13)?.let {
            BinTableReader(it, it.size, papxPages, 4)
            papxPages.sortWith(MakeBinTabComparator2())
        }
        val spidToCp = HashMap<Int, Int>()
        tableBytes(40)?.let {
            val count = (it.size - 4) / 30
            for (i in 0 until count) spidToCp[dword(it, 4 * (count + 1) + 26 * i)] = dword(it, 4 * i)
        }
        tableBytes(50)?.let { readDrawing(it, spidToCp) }
        tableBytes(2)?.let {
            for (i in 0 until (it.size - 4) / 6) noteRefs.add(CharMark(dword(it, 4 * i)))
        }
        tableBytes(3)?.let {
            for (i in 0 until it.size / 4) noteTexts.add(dword(it, 4 * i))
        }
        readSummary()
        text = markup(ccpText, ccpFtn).toByteArray(Charsets.UTF_16LE)
        size = text.size
    }

    /** The piece table of the CLX: the character positions of the pieces, then their descriptors. */
    private fun readPieces(clx: ByteArray) {
        var p = 0
        while (p < clx.size && clx[p].toInt() == 1) p += 3 + uword(clx, p + 1)
        if (p >= clx.size || clx[p].toInt() != 2) throw java.io.IOException("No piece table")
        val plc = p + 5
        val count = (dword(clx, p + 1) - 4) / 12
        for (i in 0 until count) {
            val piece = PieceEntry(dword(clx, plc + 4 * i))
            piece.length = dword(clx, plc + 4 * (i + 1)) - piece.cp
            val fc = dword(clx, plc + 4 * (count + 1) + 8 * i + 2)
            piece.compressed = fc and 0x40000000 != 0
            piece.fc = if (piece.compressed) (fc and 0x3FFFFFFF) / 2 else fc
            pieces.add(piece)
        }
    }

    /** The styles that are headings (built-in style ids 1..9), by their index in the stylesheet. */
    private fun readStyles(stsh: ByteArray) {
        val cbStshi = uword(stsh, 0)
        val count = uword(stsh, 2)
        var p = 2 + cbStshi
        for (istd in 0 until count) {
            if (p + 2 > stsh.size) break
            val cb = uword(stsh, p)
            if (cb >= 2 && p + 4 <= stsh.size) {
                val sti = uword(stsh, p + 2) and 0x0FFF
                if (sti in 1..9) headingStyles[istd] = sti
            }
            p += 2 + cb
        }
    }

    /** The file position of character cp, and whether its piece is compressed (one byte a char). */
    private fun filePos(cp: Int): Int {
        val i = pieces.binarySearch(0, pieces.size, FindPieceKeyComparison(cp)).let { if (it >= 0) it else -it - 2 }
        if (i < 0) return -1
        val piece = pieces[i]
        return piece.fc + (cp - piece.cp) * (if (piece.compressed) 1 else 2)
    }

    /** The heading level (1..9) of the paragraph whose mark is at character cp, or 0. */
    private fun headingLevel(cp: Int): Int {
        val fc = filePos(cp)
        val i = papxPages.binarySearch(0, papxPages.size, LoadFkpKeyComparison(fc)).let { if (it >= 0) it else -it - 2 }
        if (fc < 0 || i < 0) return 0
        val fkp = fkpPages.getOrPut(i) { ByteArray(512).read(wordDocument + 512 * (papxPages[i].value and 0x3FFFFF)) }
        val runs = ubyte(fkp, 511)
        for (r in 0 until runs) {
            if (fc < dword(fkp, 4 * r) || fc >= dword(fkp, 4 * (r + 1))) continue
            val offset = 2 * ubyte(fkp, 4 * (runs + 1) + 13 * r)
            if (offset == 0) return 0
            val istd = if (ubyte(fkp, offset) == 0) uword(fkp, offset + 2) else uword(fkp, offset + 1)
            return headingStyles[istd] ?: 0
        }
        return 0
    }

    /** The pictures of the shapes anchored in the text: FBSE number to shape id to character position. */
    private fun readDrawing(content: ByteArray, spidToCp: Map<Int, Int>) {
        val blipToSpid = HashMap<Int, Int>()
        var p = 8 + dword(content, 4)
        while (p + 9 <= content.size) {
            // Each drawing is a label byte and a DgContainer.
            OfficeArtChildWalker(content, p + 1, OfficeArtSpgrVisitor(this, blipToSpid))
            p = OfficeArtNextRecord(content, p + 1)
        }
        OfficeArtChildWalker(content, 0, StoreScanner(this, blipToSpid, Ref.IntRef(), spidToCp))
    }

    /** Title and author from the SummaryInformation property set. */
    private fun readSummary() {
        val summary = stream("\u0005SummaryInformation")
        if (summary == Int.MAX_VALUE) return
        val head = ByteArray(48).read(summary)
        if (uword(head, 0) != 0xFFFE) return
        val section = summary + dword(head, 44)
        val section8 = ByteArray(8).read(section)
        val set = ByteArray(dword(section8, 0)).read(section)
        var codePage = 1252
        for (i in 0 until dword(set, 4)) {
            val pid = dword(set, 8 + 8 * i)
            val at = dword(set, 12 + 8 * i)
            if (pid == 1 && uword(set, at) == 2) codePage = uword(set, at + 4)
        }
        for (i in 0 until dword(set, 4)) {
            val pid = dword(set, 8 + 8 * i)
            val at = dword(set, 12 + 8 * i)
            if ((pid != 2 && pid != 4) || uword(set, at) != 0x1E) continue
            val bytes = dword(set, at + 4)
            val charset = when (codePage) {
                65001 -> Charsets.UTF_8
                1200 -> Charsets.UTF_16LE
                else -> runCatching { charset("windows-$codePage") }.getOrDefault(Charsets.ISO_8859_1)
            }
            val value = String(set, at + 8, bytes, charset).trimEnd('\u0000').trim()
            if (value.isEmpty()) continue
            if (pid == 2) title = value else authors.add(value)
        }
    }

    /** The main text as markup: a paragraph for each paragraph mark, fields shown by their results. */
    private fun markup(ccpText: Int, ccpFtn: Int): String {
        val count = ccpText + maxOf(0, ccpFtn)
        val chars = ByteArray(2 * count)
        for (piece in pieces) {
            val len = minOf(piece.length, count - piece.cp)
            if (len <= 0) continue
            if (piece.compressed) chars.lazyRead(wordDocument + piece.fc, 2 * piece.cp + len, len, 1)
            else chars.lazyRead(wordDocument + piece.fc, 2 * piece.cp, 2 * len)
        }
        doRead(Cp1252Widener)
        val out = StringBuilder("<html><body>")
        val par = StringBuilder()
        // 1: field instructions (left out), 2: field results, per open field; a HYPERLINK's result is its link.
        val fields = ArrayList<Int>()
        val instruction = StringBuilder()
        val links = ArrayList<Boolean>()
        for (cp in 0 until ccpText) {
            val ch = uword(chars, 2 * cp).toChar()
            if (ch == '\u0013') {
                fields.add(1)
                links.add(false)
                instruction.setLength(0)
            } else if (ch == '\u0014' && fields.isNotEmpty()) {
                fields[fields.size - 1] = 2
                val url = Regex("^\\s*HYPERLINK\\s+\"([^\"]+)\"").find(instruction)?.groupValues?.get(1)
                if (url != null) {
                    par.append("<a href=\"").append(escape(url).replace("\"", "&quot;")).append("\">")
                    links[links.size - 1] = true
                }
            } else if (ch == '\u0015' && fields.isNotEmpty()) {
                fields.removeAt(fields.size - 1)
                if (links.removeAt(links.size - 1)) par.append("</a>")
            } else if (fields.contains(1)) instruction.append(ch)
            else if (ch == '\u0002' && noteRefs.binarySearch(0, noteRefs.size, FindNoteKeyComparison(cp)) >= 0) {
                val n = noteRefs.binarySearch(0, noteRefs.size, FindNoteKeyComparison(cp)) + 1
                par.append("<a href=\"#fn").append(n).append("\" epub:type=\"noteref\">").append(n).append("</a>")
            } else if (ch == '\r' || ch == '\u0007' || ch == '\u000C') {
                val level = if (ch == '\r') minOf(headingLevel(cp), 6) else 0
                out.append(if (level > 0) "<h$level>" else "<p>").append(par).append(if (level > 0) "</h$level>" else "</p>")
                par.setLength(0)
            } else if (ch == '\u000B') par.append("<br/>")
            else if (ch == '\u0008' && fcRanges.containsKey(cp)) par.append("<img src=\"").append(cp).append("\"/>")
            else if (ch == '\t') par.append(' ')
            else if (ch == '\u001E') par.append('-')
            else if (ch == '\u001F') par.append('\u00AD')
            else if (ch == '&') par.append("&amp;")
            else if (ch == '<') par.append("&lt;")
            else if (ch >= ' ') par.append(ch)
        }
        if (par.isNotEmpty()) out.append("<p>").append(par).append("</p>")
        // The notes after the text, each in an element the HTML format takes as a footnote.
        for (n in 0 until minOf(noteRefs.size, noteTexts.size - 1)) {
            val note = StringBuilder()
            for (cp in ccpText + noteTexts[n] until minOf(ccpText + noteTexts[n + 1], count)) {
                val ch = uword(chars, 2 * cp).toChar()
                if (ch >= ' ') note.append(ch) else if (ch == '\r' || ch == '\t') note.append(' ')
            }
            out.append("<aside epub:type=\"footnote\" id=\"fn").append(n + 1).append("\"><p>")
                .append(escape(note.toString().trim())).append("</p></aside>")
        }
        return out.append("</body></html>").toString()
    }

    private fun escape(text: String): String = text.replace("&", "&amp;").replace("<", "&lt;")

    override fun getCodePage(): Int = 1200

    override fun getTitle(): String? = title

    override fun getAuthors(): List<String> = authors

    /** The picture anchored at the character position name: the bitmap after its BLIP record's header. */
    override fun getImage(name: String): ByteArray? {
        val range = name.toIntOrNull()?.let { fcRanges[it] } ?: return null
        if (range.blipSize <= 25) return null
        val blip = ByteArray(range.blipSize).read(wordDocument + range.streamOffset)
        val instance = uword(blip, 0) shr 4
        val type = uword(blip, 2)
        // Bitmaps (JPEG, PNG, DIB, TIFF) only: one or two 16-byte UIDs, then a tag byte.
        if (type !in 0xF01D..0xF02A) return null
        val header = 8 + 16 * (1 + (instance and 1)) + 1
        return if (header >= blip.size) null else blip.copyOfRange(header, blip.size)
    }

    override fun getByteBuffer(pos: Int, dst: ByteArray, off: Int, len: Int): Int {
        val n = minOf(len, size - pos)
        if (n <= 0 || pos < 0) return 0
        System.arraycopy(text, pos, dst, off, n)
        return n
    }
}

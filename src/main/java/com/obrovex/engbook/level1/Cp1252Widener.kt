package com.obrovex.engbook.level1

import com.obrovex.engbook.unicode.AlUnicode

/** Widens a run of single-byte CP1252 text in a read buffer to UTF-16LE in place. */
object Cp1252Widener : (AlFilesMSCFB.Read) -> Unit {
    override fun invoke(read: AlFilesMSCFB.Read) {
        if (read.tag == 1) {
            val dataCP = AlUnicode.getDataCP(1252)
            var src = read.pos
            // the widened text starts len bytes before the narrow text and ends len bytes after it
            var dst = read.pos - read.len
            for (i in 0 until read.len) {
                var ch = ubyte(read.buf, src++)
                if (ch >= 128) ch = dataCP[ch - 128].code
                read.buf[dst++] = (ch and 0xff).toByte()
                read.buf[dst++] = (ch shr 8).toByte()
            }
        }
    }
}

package com.obrovex.engbook.level1

/** Calls [action] on each child record of the container at [offset] until it returns true. */
object OfficeArtChildWalker : (ByteArray, Int, (ByteArray.(Int) -> Boolean)) -> Unit {
    override fun invoke(buf: ByteArray, offset: Int, action: ByteArray.(Int) -> Boolean) {
        val len = dword(buf, offset + 4)
        val end = if (len < 0 || len > buf.size - offset - 8) buf.size else offset + 8 + len
        var pos = offset + 8
        while (pos < end && pos + 8 <= buf.size && !buf.action(pos)) {
            val next = OfficeArtNextRecord(buf, pos)
            if (next <= pos) break
            pos = next
        }
    }
}

package com.obrovex.engbook.level1

/** Offset of the OfficeArt record following the one at [offset]: 8-byte header plus the body length. */
object OfficeArtNextRecord : (ByteArray, Int) -> Int {
    override fun invoke(buf: ByteArray, offset: Int): Int = offset + 8 + dword(buf, offset + 4)
}

/*
 * Matches an OfficeArtBStoreContainer record in a buffer and hands it to an OfficeArtChildWalker
 * with an FbseVisitor that shares the caller's maps and counter.
 */
package com.obrovex.engbook.level1

import kotlin.jvm.internal.Ref

internal class StoreScanner(
  val doc: AlFilesDOC,
  val blipToSpid: Map<Int, Int>,
  val fbseCounter: Ref.IntRef,
  val spidToCp: Map<Int, Int>
) : Function2<ByteArray, Int, Boolean> {

  override fun invoke(buf: ByteArray, offset: Int): Boolean {
    val typeOffset = offset + 2
    // This is a little-endian 16-bit read: bytes 0x01 then 0xF0 at offset + 2 give 0xF001. offset
    // + 3 must lie inside buf.
    val recordType = (((((buf[typeOffset + 1]).toInt() and 255) shl 8) + ((buf[typeOffset]).toInt() and 255)))

    if (recordType != doc.ID_OfficeArtBStoreContainer) return false

    OfficeArtChildWalker(buf, offset, FbseVisitor(doc, blipToSpid, fbseCounter, spidToCp))


    // Returns true only after a matching record was handed on. A false return means no walk was
    // started.
    return true
  }

}

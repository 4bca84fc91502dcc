/*
 * Classifies an AlFiles input as DOC or TXT from its extension and its leading content, and
 * supplies little-endian readers for byte arrays. isDOC sets a to 0 before each content probe so
 * that every probe reads from the start. The readers take an index and read upward from it.
 */
@file:JvmName("AlFilesDOCKt")

package com.obrovex.engbook.level1

import com.obrovex.engbook.forpublic.EngBookMyType.TAL_FILE_TYPE
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_FILE_TYPE.DOC
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_FILE_TYPE.TXT
import kotlin.text.equals

internal val recordTypes = intArrayOf(0, 0, 17920, 50689, 9730, 9313, 9220, 9221, 9222, 9223, 9224, 9225, 50750, 9727, 9228, 50701, 33806, 33807, 17936, 33888, 25618, 42003, 42004, 50709, 9238, 9239, 33816, 33817, 33818, 9755, 17948, 17949, 17950, 17951, 17952, 17953, 17954, 9251, 17444, 17445, 17446, 17447, 17448, 17961, 9258, 17451, 17452, 50765, 33838, 33839, 9264, 9265, 50738, 9267, 9268, 9269, 9270, 9271, 9272, 0, 0, 9275, 0, 0, 0, 2103, 2049, 2050, 51715, 18436, 26629, 2054, 18439, 59912, 51721, 2058, 0, 10764, 2136, 10329, 18992, 51761, 51762, 10803, 0, 2101, 2102, 2103, 2104, 2105, 2106, 2107, 2108, 19005, 10814, 59967, 34880, 19009, 10818, 19011, 10820, 10309, 10822, 51783, 10824, 51785, 51786, 18507, 51788, 19021, 18510, 0, 0, 0, 0, 10835, 2132, 2133, 2134, 11776, 52737, 19458, 19459, 19460, 19461, 0, 0, 0, 0, 0, 0, 12288, 12289, 53762, 0, 0, 61955, 61956, 12293, 12294, 20487, 20488, 12297, 12298, 20491, 36876, 12301, 12302, 45071, 45072, 12305, 12306, 12307, 12308, 20491, 36886, 45079, 45080, 12313, 12314, 20507, 20508, 12317, 12318, 45087, 45088, 45089, 45090, 36899, 36900, 45093, 20518, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 21504, 38401, 38402, 13315, 13316, 54803, 54790, 37895, 54792, 54802, 29706, 54831, 30241, 22050, 30243, 22052, 22053, 54822, 54829, 0, 0, 0, 0, 0, 0, 0, 0)

fun AlFiles.isDOC(fName: String, fList: ArrayList<AlFileZipEntry>?, ext: String?): TAL_FILE_TYPE {
  // A non-null extension other than .doc, in any letter case, returns TXT at once. A null
  // extension falls through to the content probes.
  val isCompound = if (ext != null && (!ext.equals(".doc", true)))
    return TXT
  else if (c >= 1536) {
    // The compound probe runs only when c is at least 1536. a is reset first so that both d()
    // reads start from zero.
    a = 0
    // OLE compound file signature
    val first = d().toInt()
    val second = d().toInt()
    // Both values must match. A single match leaves isCompound false, and control moves on to the
    // shorter probe.
    val matches = (first == -535703600) && (second == -518344287)
    matches
  } else false

  return if (isCompound) DOC else
    if (c < 256) TXT
    else {
      // This branch runs only when c is at least 256. a is reset again because the compound probe
      // may have moved it, and the one b() value is matched against four accepted codes.
      a = 0
      when (b()) {
        0xa59b.toChar(),
        0xa5db.toChar(),
        0xbe31.toChar(),
        0xbe32.toChar() -> DOC
        else -> TXT
      }
    }

}

internal fun uword(bs: ByteArray, i: Int): Int {
  val low = bs[i].toInt() and 0xff
  // For example, bytes 0x34 then 0x12 give 0x1234, which is 4660. The result always lies in
  // 0..65535, and i + 1 must be inside bs.
  return ((bs[i + 1].toInt() and 0xff) shl 8) or low
}

internal fun ubyte(bs: ByteArray, i: Int): Int {
  return bs[i].toInt() and 0xff
}

internal fun dword(bs: ByteArray, i: Int): Int {
  val low = (bs[i].toInt() and 0xff) or ((bs[i + 1].toInt() and 0xff) shl 8) or ((bs[i + 2].toInt() and 0xff) shl 16)
  // Bytes are combined from low to high. A top byte of 0x80 or more makes the Int negative, so
  // four 0xFF bytes give -1.
  return ((bs[i + 3].toInt() and 0xff) shl 24) or low
}

internal fun sbyte(bs: ByteArray, i: Int): Int {
  // The value is sign-extended, unlike ubyte: byte 0xFF yields -1 here and 255 there.
  return bs[i].toInt()
}

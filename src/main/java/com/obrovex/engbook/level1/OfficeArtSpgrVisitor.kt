/*
 * Checks whether the record is a group container and, if so, walks its shape containers and their
 * child records: the shape id comes from the FSP record and the fill blip index from the FOPT
 * property table. Returning true stops the outer walk after the first group container.
 */
package com.obrovex.engbook.level1

/**
 * For a group container, collects each shape's fill blip index and shape id into [blipToSpid].
 * Returns true once a group container was handled, which ends the walk.
 */
class OfficeArtSpgrVisitor(
    private val doc: AlFilesDOC,
    private val blipToSpid: MutableMap<Int, Int>
) : (ByteArray, Int) -> Boolean {
    override fun invoke(buf: ByteArray, offset: Int): Boolean {
        if (uword(buf, offset + 2) != doc.ID_OfficeArtSpgrContainer) return false
        OfficeArtChildWalker(buf, offset) { child ->
            if (uword(this, child + 2) == doc.ID_OfficeArtSpContainer) {
                var spid = 0
                var blip = 0
                OfficeArtChildWalker(this, child) { rec ->
                    val type = uword(this, rec + 2)
                    if (type == doc.ID_OfficeArtFSP) {
                        spid = dword(this, rec + 8)
                    } else if (type == doc.ID_OfficeArtFOPT) {
                        // The property count is the upper 12 bits of the record's first header
                        // word.
                        val count = uword(this, rec) shr 4
                        for (i in 0 until count) {
                            // Entries are 6 bytes each after the 8-byte header, so i = 2 starts at
                            // rec + 20.
                            val prop = rec + 8 + i * 6
                            if (uword(this, prop) == doc.ID_OfficeArtFOPT_fillBlip) {
                                blip = uword(this, prop + 2)
                                break
                            }
                        }
                    }
                    false
                }
                // A shape without an FSP or a fill blip keeps 0 and is skipped; a later shape with
                // the same blip overwrites the earlier one.
                if (spid > 0 && blip > 0) {
                    blipToSpid[blip] = spid
                }
            }
            false
        }
        return true
    }
}

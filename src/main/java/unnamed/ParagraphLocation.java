package unnamed;

/**
 * Where a position of engine v1 lies: its paragraph's number, the file offset the paragraph was
 * made from, and the paragraph's first position.
 */
final class ParagraphLocation {
    final int paragraphNum;
    final int paragraphSource;
    final int paragraphStart;

    ParagraphLocation(int paragraphNum, int paragraphSource, int paragraphStart) {
        this.paragraphNum = paragraphNum;
        this.paragraphSource = paragraphSource;
        this.paragraphStart = paragraphStart;
    }
}

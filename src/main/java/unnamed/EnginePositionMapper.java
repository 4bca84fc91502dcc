/*
 * Maps a text offset in a book opened by engine v1 to the offset of the same text in the book's
 * current engine. mapPosition finds the v1 paragraph that holds the offset, looks up where the
 * same paragraph source starts in the other engine and keeps the offset within the paragraph, then
 * refinePosition compares the text at both offsets and shifts the result until it matches.
 * findMatch scans a run of offsets for an exact text match. pageCountV1 and pageCountV2 must be
 * filled by the caller; they cap text ranges, and findMatch finds nothing while pageCountV2 is 0.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.obrovex.engbookv1.bookobj.AlBookEng;

class EnginePositionMapper {
    private static final String TAG = "va";
    final AlBookEng engineV1;
    final com.obrovex.engbook.bookobj.AlBookEng engineV2;

    final StringMatcher textComparator;

    // Book sizes of both engines, 0 while unknown.
    int pageCountV1 = 0;
    int pageCountV2 = 0;

    EnginePositionMapper(@NonNull final AlBookEng engineV1,
                         @NonNull final com.obrovex.engbook.bookobj.AlBookEng engineV2,
                         @NonNull final StringMatcher textComparator) {
        this.engineV1 = engineV1;
        this.engineV2 = engineV2;
        this.textComparator = textComparator;
    }


    private final static int PAGE_FORWARD_LIMIT = 50;

    /**
     * Converts an engine v1 offset to an engine v2 offset through the paragraph containing it,
     * then refines the result by comparing the text found at both offsets.
     */
    public final int mapPosition(final int startPosition) {
        // first: paragraph number, second: paragraph source, third: paragraph start (engine v1).
        final IntTriple location = this.paragraphAt(startPosition);
        final int positionStart = engineV2.getParagraphStart4ParagraphSource(location.second);
        // Example: v1 offset 1205 in a paragraph starting at 1200, whose source starts at 1300 in
        // the other engine, maps to 1305.
        final int position = positionStart + (startPosition - location.third);
        return refinePosition(startPosition, position);
    }

    final int findMatch(
            @NonNull final String text, final int start, final int end, final int maxOffset) {
        int result = -1;

        // The sign of maxOffset sets the direction and its size the number of offsets tried, e.g.
        // -50 tries start, start-1, ... start-49.
        final int iterations = Math.abs(maxOffset);
        final int direction = maxOffset > 0 ? 1 : -1;
        for (int i = 0; i < iterations; i++) {
            int offset = i * direction + start;
            // Because offsets are never negative, a pageCountV2 of 0 stops the scan at once and
            // the result is -1.
            if (offset >= this.pageCountV2 || offset > end || offset < 0) {
                break;
            }

            String line = engineV2.getTextBorderedByRange(offset, end);
            // Empty or null text ends the scan with no match.
            if (line == null || line.length() == 0) {
                break;
            }

            if (textComparator.equals(text, line)) {
                result = offset;
                break;
            }
        }

        return result;
    }

    @NonNull
    private IntTriple paragraphAt(final int startPosition) {
        final int paragraphNum = this.engineV1.getParagraphNum4Position(startPosition);
        final int paragraphSource = this.engineV1.getParagraphSource4ParagraphNum(paragraphNum);
        final int paragraphStart = this.engineV1.getParagraphStart4ParagraphNum(paragraphNum);
        final IntTriple location = new IntTriple();
        location.first = paragraphNum;
        location.second = paragraphSource;
        location.third = paragraphStart;
        return location;
    }

    private int refinePosition(final int startPosition, int position) {
        final int end1 = rangeEndV1(startPosition);
        final int end2 = rangeEndV2(position);
        final String text1 = engineV1.getTextBorderedByRange(startPosition, end1);
        final String text2 = engineV2.getTextBorderedByRange(position, end2);
        // With text missing on either side, the paragraph estimate is kept.
        if (text1 == null || text1.length() <= 0 || text2 == null || text2.length() <= 0) {
            new StringBuilder().append("empty: t1 = ").append(text1).append("; t2 = ").append(text2);
            return position;
        }

        // Texts equal in either argument order keep the estimate.
        if (textComparator.equals(text1, text2) || textComparator.equals(text2, text1)) {
            return position;
        }

        TextSuffixMatcher matcher = new TextSuffixMatcher(textComparator);
        // If text2 ends with a prefix of text1, the v1 text begins that far into text2, e.g. text1
        // "world and" and text2 "hello world" give 6 and the position moves forward by 6;
        // otherwise the reverse match moves it back, only while it stays above 0.
        int offsetShift = matcher.findMatchOffset(text2, text1);
        if (offsetShift > 0) {
            position += offsetShift;
        } else {
            offsetShift = matcher.findMatchOffset(text1, text2);
            if (offsetShift > 0 && position > offsetShift) {
                position -= offsetShift;
            }
        }

        // If the shifted text still differs, the window start moves forward by i and its end back
        // by i, up to 50 steps, until the text equals text1 or shrinks to 5 or fewer.
        String text3 = engineV2.getTextBorderedByRange(position, rangeEndV2(position));
        if (text3 != null && text3.length() > 0 && !textComparator.equals(text1, text3) && !textComparator.equals(text3, text1)) {
            for (int i = 0; i < PAGE_FORWARD_LIMIT; i++) {
                int pos = position + i;
                String text4 = engineV2.getTextBorderedByRange(pos, rangeEndV2(position) - i);
                if (text4 == null || text4.length() <= 5) {
                    new StringBuilder().append("break: [+").append(i).append("]: ").append(text4);
                    break;
                }
                if (textComparator.equals(text1, text4)) {
                    return pos;
                }
            }
        }

        return position;
    }

    /**
     * The end is start plus 50, capped at the engine's size when known, e.g. start 480 with size
     * 500 gives 500.
     */
    private int rangeEndV2(int start) {
        int end = start + PAGE_FORWARD_LIMIT;
        int count = this.pageCountV2;
        if (count > 0) {
            end = Math.min(end, count);
        }
        return end;
    }

    private int rangeEndV1(int start) {
        int end = start + PAGE_FORWARD_LIMIT;
        int count = this.pageCountV1;
        if (count > 0) {
            end = Math.min(end, count);
        }
        return end;
    }
}

package com.zalratec.books.gui.views.reader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The saved margin is a percentage of the current screen width, split between the two sides. */
public class PageMarginCalculatorTest {

    @Test
    public void marginOfOneSideIsHalfThePercentageOfTheCurrentWidth() {
        assertEquals(54, PageMarginCalculator.getPageHorizontalMargin(10, 1080));
        // The same setting on the landscape screen gives wider margins.
        assertEquals(96, PageMarginCalculator.getPageHorizontalMargin(10, 1920));
    }
}

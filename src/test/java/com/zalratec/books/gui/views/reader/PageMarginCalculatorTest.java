package com.zalratec.books.gui.views.reader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The saved margin keeps its width in pixels when the screen turns to landscape. */
public class PageMarginCalculatorTest {

    @Test
    public void portraitKeepsTheSavedMarginAndLandscapeScalesItToThePortraitWidth() {
        assertEquals(10, PageMarginCalculator.getPageHorizontalMargin(10, false, 1080, 1920));
        // 10 % of 1080 px = 108 px = 6 % (5.625 rounded) of the 1920 px wide landscape screen.
        assertEquals(6, PageMarginCalculator.getPageHorizontalMargin(10, true, 1920, 1080));
    }
}

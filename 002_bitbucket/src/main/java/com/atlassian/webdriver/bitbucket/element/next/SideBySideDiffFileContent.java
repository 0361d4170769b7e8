/*
 * Reads the two sides of a side-by-side diff and checks which line has focus. Lines are found by
 * their data-line-side attribute, inside the source-container wait inherited from DiffFileContent.
 * Lineset holds the expected starting line number for each side and compares it with the gutter
 * element marked active-diff-line.
 */
package com.atlassian.webdriver.bitbucket.element.next;

import com.atlassian.bitbucket.pageobjects.element.next.FileContent;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.google.common.base.Supplier;

import java.util.List;

import org.junit.Assert;
import org.openqa.selenium.By;

/**
 * Contains utility methods to work with side-by-side diff views
 */
public class SideBySideDiffFileContent extends DiffFileContent {

    public SideBySideDiffFileContent(final By by, final TimeoutType timeoutType) {
        super(by, timeoutType);
    }

    public void waitUntilFileContentLoaded() {
        // The to-gutter column must be present before the inherited wait runs; this column is part
        // of the side-by-side layout.
        Poller.waitUntilTrue(find(By.className("to-gutter-col")).timed().isPresent());
        super.waitUntilFileContentLoaded();
    }

    public static class Line extends FileContent.Line {
        public Line(final By by, final TimeoutType timeoutType) {
            super(by, timeoutType);
        }

        public Line(final WebDriverLocatable locatable, final TimeoutType timeoutType) {
            super(locatable, timeoutType);
        }
    }

    private List<Line> getLines(final String lineSide) {
        return waitForSourceContainer(new Supplier<List<Line>>() {
            @Override
            public List<Line> get() {
                // lineSide is inserted into the CSS selector as given; the public callers pass
                // "FROM" or "TO".
                return findAll(By.cssSelector(".diff-line[data-line-side=\"" + lineSide + "\"]"), Line.class);
            }
        });
    }

    public List<Line> getFromLines() {
        return getLines("FROM");
    }

    /**
     * A value of -1 for a side means there is no expectation for that side, as assertHasFocus
     * shows.
     */
    public Lineset getLines(final int fromStart, final int toStart) {
        return new Lineset(this, fromStart, toStart);
    }

    public List<Line> getToLines() {
        return getLines("TO");
    }

    public static class Lineset {
        private final SideBySideDiffFileContent fileContent;
        private final int fromStart;
        private final int toStart;

        private Lineset(final SideBySideDiffFileContent fileContent, final int fromStart, final int toStart) {
            this.fileContent = fileContent;
            this.fromStart = fromStart;
            this.toStart = toStart;
        }

        /**
         * Only one side is checked: the from side when fromStart is 0 or more, otherwise the to
         * side when toStart is 0 or more, otherwise nothing. For example, Lineset(5, 7) asserts
         * only that the from focus is 5, and Lineset(-1, 7) asserts that the to focus is 7.
         */
        public void assertHasFocus() {
            int fromFocus = getFocusedLineNumber(fileContent, "from");
            int toFocus = getFocusedLineNumber(fileContent, "to");

            if (fromStart > -1) {
                Assert.assertEquals(fromStart, fromFocus);
            } else if (toStart > -1) {
                Assert.assertEquals(toStart, toFocus);
            }
        }

        private static int getFocusedLineNumber(final SideBySideDiffFileContent fileContent, final String side) {
            // The from side reads the source line number and the to side reads the destination
            // line number.
            String attribute = "from".equals(side) ? "data-line-source" : "data-line-destination";
            // side builds the class name, so "from" looks for .from-gutter.active-diff-line.
            PageElement element = fileContent.find(By.cssSelector("." + side + "-gutter.active-diff-line"));

            if (element.isPresent()) {
                // Integer.parseInt throws NumberFormatException if the attribute is not an
                // integer.
                return Integer.parseInt(element.getAttribute(attribute));
            } else {
                // With no active gutter the result is -1, so an expected start of 0 or more fails
                // the assertion.
                return -1;
            }
        }
    }
}

/*
 * Page object for a side-by-side diff, where each line sits in either a "from" editor or a "to"
 * editor, told apart by a CSS class suffix. Loading first waits for the side-by-side layout class
 * and then runs the inherited load wait. Line lookups for each side run inside
 * waitForSourceContainer. Lineset holds an expected inclusive focus range for each side and
 * asserts that the lines carrying the last-focus class match it. On failure it builds a message
 * listing extra and missing line numbers, and falls back to raw focus counts if building that
 * message throws.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Supplier;
import com.google.common.collect.ContiguousSet;
import com.google.common.collect.DiscreteDomain;
import com.google.common.collect.Iterables;
import com.google.common.collect.Range;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.junit.Assert;
import org.openqa.selenium.By;

public class SideBySideDiffFileContent extends DiffFileContent {
    public SideBySideDiffFileContent(By locator, TimeoutType timeoutType) {
        super(locator, timeoutType);
    }

    @Override
    public void waitUntilFileContentLoaded() {
        // Waiting for the side-by-side-diff class first makes sure the content view is in this
        // layout before the inherited load wait runs.
        Poller.waitUntilTrue(getContentView().timed().hasClass("side-by-side-diff"));
        super.waitUntilFileContentLoaded();
    }

    public static class Line extends DiffFileContent.Line {
        public Line(By locator, TimeoutType timeoutType) {
            super(locator, timeoutType);
        }

        public Line(WebDriverLocatable locatable, TimeoutType timeoutType) {
            super(locatable, timeoutType);
        }

        public String getFileType() {
            // The file type is read from the data-file-type attribute of the number marker inside
            // this line.
            return find(By.className("line-number-marker")).getAttribute("data-file-type");
        }
    }

    private List<Line> getLines(final String fileType) {
        return waitForSourceContainer(new Supplier<List<Line>>() {
            @Override
            public List<Line> get() {
                // fileType is spliced into the class name, so "from" selects
                // ".side-by-side-diff-editor-from .line".
                return findAll(By.cssSelector(".side-by-side-diff-editor-" + fileType + " .line"), Line.class);
            }
        });
    }

    public List<Line> getFromLines() {
        return getLines("from");
    }

    public List<Line> getToLines() {
        return getLines("to");
    }

    /**
     * Bounds are inclusive line numbers for each side; a start below 0, such as -1, means that
     * side is expected to have no focused lines.
     */
    public Lineset getLines(int fromStart, int fromEnd, int toStart, int toEnd) {
        return new Lineset(this, fromStart, fromEnd, toStart, toEnd);
    }

    public static class Lineset {

        private SideBySideDiffFileContent fileContent;
        private int fromStart, fromEnd, toStart, toEnd;

        private Lineset(SideBySideDiffFileContent fileContent, int fromStart, int fromEnd, int toStart, int toEnd) {
            this.fileContent = fileContent;
            this.fromStart = fromStart;
            this.fromEnd = fromEnd;
            this.toStart = toStart;
            this.toEnd = toEnd;
        }

        public void assertHasFocus() {
            if (!hasFocus(fileContent, "from", fromStart, fromEnd) || !hasFocus(fileContent, "to", toStart, toEnd)) {
                // A side with no expected focus is shown as "," in the message, while fromStart 3
                // and fromEnd 5 give "FROM[3,5]".
                String fromRange = (fromStart > -1) ? fromStart + "," + fromEnd : ",";
                String toRange = (toStart > -1) ? toStart + "," + toEnd : ",";
                // The number lists below are lazy Guava views that read each line only when
                // joined, so any exception while reading them lands in the catch, which reports
                // bare focus counts instead.
                try {
                    String extraFromFocus = StringUtils.join(getExtraFocus(fileContent, "from", fromStart, fromEnd), ",");
                    String extraToFocus = StringUtils.join(getExtraFocus(fileContent, "to", toStart, toEnd), ",");
                    // Missing numbers are only computed for a side that has an expected range;
                    // otherwise that part of the message is empty.
                    String missingFromFocus = (fromStart > -1) ? StringUtils.join(getMissingFocus(fileContent, "from", fromStart, fromEnd), ",") : "";
                    String missingToFocus = (toStart > -1) ? StringUtils.join(getMissingFocus(fileContent, "to", toStart, toEnd), ",") : "";

                    Assert.fail("Lineset FROM[" + fromRange + "]:TO[" + toRange + "] has focus. Extra focus: FROM(" + extraFromFocus + "):TO(" + extraToFocus + "); Missing focus: FROM(" + missingFromFocus + "):TO(" + missingToFocus + ")");
                } catch (Exception e) {
                    Assert.fail("Lineset FROM[" + fromRange + "]:TO[" + toRange + "] has focus. " +
                            "Actual from count: " + fileContent.findAll(By.cssSelector(".side-by-side-diff-editor-from .last-focus")).size() + " " +
                            "Actual to count: " + fileContent.findAll(By.cssSelector(".side-by-side-diff-editor-to .last-focus")).size() + " ");
                }
            }
        }

        /**
         * Keeps the focused numbers that fall outside [start, end]; for example, focused {2,3,4}
         * with range 3..5 gives {2}.
         */
        private static Iterable<Integer> getExtraFocus(SideBySideDiffFileContent fileContent, String side, final int start, final int end) {
            return Iterables.filter(getFocusedLineNumbers(fileContent, side), new Predicate<Integer>() {
                @Override
                public boolean apply(Integer input) {
                    return input < start || input > end;
                }
            });
        }

        /**
         * The transform is a lazy view, so getLine runs on each focused line only when the result
         * is iterated.
         */
        private static Iterable<Integer> getFocusedLineNumbers(SideBySideDiffFileContent fileContent, String side) {
            List<Line> all = fileContent.findAll(By.cssSelector(".side-by-side-diff-editor-" + side + " .last-focus"), Line.class);
            return Iterables.transform(all, new Function<Line, Integer>() {
                @Override
                public Integer apply(Line input) {
                    return input.getLine();
                }
            });
        }

        /**
         * Returns the expected numbers that are not focused; for example, range 3..5 with focused
         * {2,3} gives {4,5}. Range.closed throws IllegalArgumentException when start is greater
         * than end.
         */
        private static Iterable<Integer> getMissingFocus(SideBySideDiffFileContent fileContent, String side, int start, int end) {
            final HashSet<Integer> actualFocusedNumbers = Sets.newHashSet(getFocusedLineNumbers(fileContent, side));

            // ContiguousSet is immutable, so work on a mutable copy
            TreeSet<Integer> set = Sets.newTreeSet(ContiguousSet.create(Range.closed(start, end), DiscreteDomain.integers()));
            Iterables.removeAll(set, actualFocusedNumbers);
            return set;
        }

        private static boolean hasFocus(SideBySideDiffFileContent fileContent, String side, int start, int end) {
            // The expected count is the size of the inclusive range: 3..5 gives 1 + 5 - 3 = 3, and
            // a start of -1 gives 0.
            int expectedFocus = (start > -1) ? 1 + end - start : 0;
            int focused = fileContent.findAll(By.cssSelector(".side-by-side-diff-editor-" + side + " .last-focus")).size();
            // The count check comes first, so a side expected to have no focus passes only when no
            // line on it has last-focus.
            if (focused != expectedFocus) {
                return false;
            }
            if (start > -1) {
                // Builds one comma-joined CSS selector group with one selector per expected
                // number, each matching a focused line's marker with that data-line-number. For
                // 3..5 the group has three selectors.
                String selector = StringUtils.join(Iterables.transform(
                        ContiguousSet.create(Range.closed(start, end), DiscreteDomain.integers()),
                        new Function<Integer, String>() {
                            @Override
                            public String apply(Integer i) {
                                return ".side-by-side-diff-editor-" + side + " .last-focus .line-number-marker[data-line-number=\"" + i + "\"]";
                            }
                        }),
                        ','
                );
                // The total focus count already equals expectedFocus, so matching that many
                // markers means the focused lines carry the expected numbers.
                int matchingLines = fileContent.findAll(By.cssSelector(selector)).size();
                if (matchingLines != expectedFocus) {
                    return false;
                }
            }

            return true;
        }
    }
}

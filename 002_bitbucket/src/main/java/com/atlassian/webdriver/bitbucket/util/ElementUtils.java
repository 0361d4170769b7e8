/*
 * Static helpers for WebDriver page-object tests that read state out of page elements and drive
 * the page through injected JavaScript. Several helpers run jQuery or DOM scripts against the
 * element they are given (visibility tweaks, scrolling, reading innerHTML and scroll metrics),
 * while others wrap Poller waits in small matchers. The update-waiting helpers share one contract:
 * the page raises a numeric data-last-updated attribute after it re-renders, and the helper
 * records the old value, runs the triggering action, then polls until the attribute is strictly
 * larger. Scroll metrics flow from getScrollInfo through a pipe-joined string into fromString and
 * then a ScrollInfo.
 */
package com.atlassian.webdriver.bitbucket.util;

import com.atlassian.aui.auipageobjects.AuiCheckbox;
import com.atlassian.bitbucket.util.Chainable;
import com.atlassian.bitbucket.util.NumberUtils;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.timeout.Timeouts;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.ObjectArrays;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.hamcrest.Description;
import org.hamcrest.Matchers;
import org.hamcrest.TypeSafeDiagnosingMatcher;
import org.hamcrest.TypeSafeMatcher;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;

public final class ElementUtils {
    public static final String FIELD_CLASS = "field-group";
    public static final String ERROR_CLASS = "error";

    private static final String ATTR_LATEST_UPDATED = "data-last-updated";

    /**
     * A field group counts as failing only when some descendant with the error class is both
     * visible and has non-blank text, so hidden or empty error placeholders are ignored.
     */
    private static final Predicate<PageElement> FIELD_WITH_ERRORS = field ->
            Iterables.any(field.findAll(By.className(ERROR_CLASS)), error ->
                    error.isVisible() && !StringUtils.isBlank(error.getText()));

    /**
     * Reports the id of the first input inside the field group.
     */
    private static final Function<PageElement, String> FIELD_IDS = field ->
        field.find(By.tagName("input")).getAttribute("id");

    private static final Function<PageElement, String> TEXT = element ->
            element.getText().trim();

    /**
     * The found element is placed before extraArgs, so the page object is bound with (element,
     * extraArgs...) and its constructor must accept them in that order.
     */
    public static <PO> Function<PageElement, PO> bind(final PageBinder pageBinder, Class<PO> pageObjectClass,
                                                      final Object... extraArgs) {
        return input -> pageBinder.bind(pageObjectClass, (Object[]) ObjectArrays.concat(input, extraArgs));
    }

    public static void displayAllDeleteButtons(JavascriptExecutor javascriptExecutor) {
        // Only CSS visibility changes, so buttons hidden through display stay hidden; jQuery must
        // be present on the page.
        javascriptExecutor.executeScript("jQuery('.delete-button').css('visibility', 'visible');");
    }

    public static void disableTransitionAnimations(JavascriptExecutor javascriptExecutor) {
        // The marker attribute lets repeated calls skip adding a second style tag, and it lets
        // enableTransitionAnimations find the tag to remove.
        javascriptExecutor.executeScript("" +
                "if (document.querySelector('style[data-wd-disable-transition-animation]') === null) {\n" +
                "    var style = document.createElement('style');\n" +
                "    style.setAttribute('data-wd-disable-transition-animation', 'true');\n" +
                "    style.appendChild(document.createTextNode('* { transition-property: none !important; }'));\n" +
                "    document.querySelector('head').appendChild(style);\n" +
                "}");
    }

    public static void enableTransitionAnimations(JavascriptExecutor javascriptExecutor) {
        // Does nothing when the marker style is absent, so calling it without an earlier disable
        // has no effect.
        javascriptExecutor.executeScript("" +
                "var style = document.querySelector('style[data-wd-disable-transition-animation]');\n" +
                "if (style !== null) {\n" +
                "    style.parentNode.removeChild(style);\n" +
                "}");
    }

    public static AuiCheckbox findCheckbox(PageElementFinder elementFinder, By selector) {
        return elementFinder.find(selector, AuiCheckbox.class);
    }

    public static List<AuiCheckbox> findCheckboxes(PageElementFinder elementFinder, By selector) {
        return elementFinder.findAll(selector, AuiCheckbox.class);
    }

    /**
     * Expects the six pipe-separated integers produced by getScrollInfo, in constructor order; for
     * example, "120|0|2000|800|600|800" gives scrollTop 120 and clientHeight 600. Fewer parts
     * throw IndexOutOfBoundsException, and non-integer parts throw NumberFormatException.
     */
    private static ScrollInfo fromString(final String info) {
        List<String> partStrs = Lists.newArrayList(info.split("\\|"));
        List<Integer> parts = Lists.newArrayList(Iterables.transform(partStrs, partStr -> Integer.parseInt(partStr)));

        return new ScrollInfo(parts.get(0), parts.get(1), parts.get(2), parts.get(3), parts.get(4), parts.get(5));
    }

    public static List<String> getElementTexts(List<PageElement> elements) {
        // Each element's text is trimmed, and the input order is kept.
        return Chainable.chain(elements)
                .transform(TEXT)
                .toList();
    }

    /**
     * @param form the form element to find field groups with errors within
     * @return field IDs of all fields in the specified form that have errors
     */
    public static Iterable<String> getFieldsWithErrors(PageElement form) {
        // Only field groups inside the given form are considered; the value returned is a list,
        // even though the return type is Iterable.
        return Chainable.chain(form.findAll(By.className(FIELD_CLASS)))
                .filter(FIELD_WITH_ERRORS)
                .transform(FIELD_IDS)
                .toList();
    }

    public static String getHtml(PageElement element) {
        // Reads innerHTML in the browser, so the result includes the child markup that getText
        // would strip.
        return element.javascript().execute(String.class, "return arguments[0].innerHTML");
    }

    /**
     * Gets the timestamp in ms of the element.
     * @param element the element to find timestamp
     * @return {@code null} if the element doesn't have the attribute.
     */
    public static Long getLastUpdated(final PageElement element) {
        return NumberUtils.toLong(element.getAttribute(ATTR_LATEST_UPDATED), null);
    }

    public static ScrollInfo getScrollInfo(PageElement pageElement) {
        // The script uses window-level metrics when given the window or the html element, and the
        // element's own scroll metrics otherwise, then joins them in the order fromString expects.
        return ElementUtils.fromString((String)
                pageElement.javascript().execute(
                        "var params;" +
                        "var el = arguments[0]; " +
                        "debugger;" +
                        "if (el === window || el === document.documentElement) {" +
                        "    params = [" +
                        "        window.scrollY," +
                        "        window.scrollX," +
                        "        document.documentElement.scrollHeight," +
                        "        document.documentElement.scrollWidth," +
                        "        document.documentElement.clientHeight," +
                        "        document.documentElement.clientWidth" +
                        "    ];" +
                        "} else {" +
                        "    params = [" +
                        "        el.scrollTop," +
                        "        el.scrollLeft," +
                        "        el.scrollHeight," +
                        "        el.scrollWidth," +
                        "        el.clientHeight," +
                        "        el.clientWidth" +
                        "    ];" +
                        "}" +
                        "return  params.join('|');"));
    }

    public static PageElement makeVisible(PageElement element) {
        // Sets visibility only; an element hidden through display remains hidden.
        element.javascript().execute("jQuery(arguments[0]).css('visibility', 'visible')");
        return element;
    }

    public static void scrollContainer(PageElement list) {
        scrollContainer(list, null);
    }

    public static void scrollContainer(PageElement container, Integer scrollTop) {
        // With no scrollTop the container scrolls to its scrollHeight, that is, the bottom; a
        // given value is written into the script as a number literal, so 250 produces "const
        // height = 250;".
        String command = "const container = arguments[0];";

        command += "const height = " + (scrollTop == null ? "container.scrollHeight" : scrollTop.toString()) + ";";
        command += "container.scrollTo(0, height);";

        container.javascript().execute(command);
    }

    public static void scrollDocument(PageElement element) {
        scrollDocument(element, null);
    }

    public static void scrollDocument(PageElement element, Integer scrollTop) {
        final String scrollTopString = (
            scrollTop == null
            ? "document.documentElement.scrollHeight"
            : scrollTop.toString()
        );

        // Same rule as scrollContainer, but on the window: null scrolls to the document's full
        // height.
        element.javascript().execute("window.scrollTo(0, " + scrollTopString +")");
    }

    public static void scrollDocumentAndWait(final PageElement list) {
        scrollDocumentAndWait(list, null);
    }

    public static void scrollDocumentAndWait(final PageElement element, final Integer scrollTop) {
        // Returns only after data-last-updated on the element rises, so the page must update that
        // attribute after this scroll or Poller times out.
        waitUntilUpdated(element, () -> {
            scrollDocument(element, scrollTop);
        });
    }

    public static PageElement selectContent(PageElement element) {
        // Sends Cmd+A when the JVM running the test is on macOS and Ctrl+A otherwise.
        return element.type(Keys.chord(SystemUtils.IS_OS_MAC_OSX ? Keys.COMMAND : Keys.CONTROL, "a"));
    }

    /**
     * Waits until the data-last-updated attribute of the {@code element} is
     * greater than the value before the provided {@code operation} has
     * been executed.
     * @param element to wait on the update
     * @param operation triggers the update
     */
    public static void waitUntilUpdated(PageElement element, Runnable operation) {
        // The old value must be read before the operation runs; read afterwards, it could already
        // be the new value, and the wait would then need a second update.
        Long lastUpdated = ElementUtils.getLastUpdated(element);
        operation.run();
        waitUntilUpdated(element, lastUpdated);
    }

    public static void waitUntilUpdated(final PageElement element, Long lastUpdated) {
        // A missing previous value becomes -1, so any non-negative attribute value counts as an
        // update.
        final long updated = lastUpdated != null ? lastUpdated : -1;

        Poller.waitUntil(element.timed().getAttribute(ATTR_LATEST_UPDATED), new TypeSafeMatcher<String>() {
            @Override
            protected boolean matchesSafely(String value) {
                // The comparison is strictly greater, so an attribute still equal to the recorded
                // value keeps polling; for example, a recorded 1000 waits until the attribute
                // reads 1001 or more.
                return NumberUtils.toLong(value, -1L) > updated;
            }

            @Override
            public void describeTo(Description description) {
                description.appendText("more recent than").appendValue(updated);
            }
        });
    }

    /**
     * Waits until the value of the element changes. Useful when we want to notify the user about something but
     * the notification is not related to any particular element update in the UI.
     * @param element to wait for update. Must have a value attribute.
     * @param operation triggers the update
     */
    public static void waitUntilValueUpdated(PageElement element, Runnable operation) {
        // Captured before the operation; the wait passes once the value is no longer equal to this
        // snapshot.
        String valueBefore = element.getValue();
        operation.run();
        Poller.waitUntil("Expected value to be updated", element.timed().getValue(), Matchers.not(valueBefore));
    }

    public static PageElement waitUntilEnabled(PageElement element, Timeouts timeouts) {
        // Polls the same element with the given timeouts and returns it once the matcher passes;
        // Poller throws if the timeout expires first.
        return Poller.waitUntil(Queries.forSupplier(timeouts, () -> element), new IsEnabled());
    }

    public static PageElement waitUntilVisible(PageElement element, Timeouts timeouts) {
        return Poller.waitUntil(Queries.forSupplier(timeouts, () -> element), new IsVisible());
    }

    public static PageElement scrollIntoView(PageElement element) {
        element.javascript()
                .execute("arguments[0].scrollIntoView();");
        return element;
    }

    public static PageElement scrollIntoViewIfNeeded(PageElement element) {
        // Scrolls only when the element is not currently visible; a visible element is returned
        // untouched.
        if (!element.isVisible()) {
            return ElementUtils.scrollIntoView(element);
        }
        return element;
    }

    public static void uploadFile(PageElement uploadField, String file) {
        // this unhides the input so Selenium won't complain that the element is not visible
        uploadField.javascript().execute("jQuery(arguments[0]).show()");
        // Typing a path into a file input selects that file for upload.
        uploadField.type(file);
    }

    /**
     * The mismatch text includes the element's description, so a timed-out wait shows which
     * element stayed disabled.
     */
    public static class IsEnabled extends TypeSafeDiagnosingMatcher<PageElement> {
        @Override
        public void describeTo(Description description) {
            description.appendText("PageElement is enabled");
        }

        @Override
        protected boolean matchesSafely(PageElement element, Description mismatchDescription) {
            if (!element.isEnabled()) {
                mismatchDescription.appendText("PageElement is not enabled: ")
                    .appendValue(element);
                return false;
            }
            return true;
        }
    }

    /**
     * Same pattern as IsEnabled, but checking visibility.
     */
    public static class IsVisible extends TypeSafeDiagnosingMatcher<PageElement> {
        @Override
        public void describeTo(Description description) {
            description.appendText("PageElement is visible");
        }

        @Override
        protected boolean matchesSafely(PageElement element, Description mismatchDescription) {
            if (!element.isVisible()) {
                mismatchDescription.appendText("PageElement is not visible: ")
                    .appendValue(element);
                return false;
            }
            return true;
        }
    }
}

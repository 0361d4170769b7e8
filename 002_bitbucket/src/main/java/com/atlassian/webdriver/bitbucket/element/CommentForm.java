/*
 * Page object for a comment form that types, previews, attaches, cancels and submits comments,
 * confirming each text change through the browser's session storage. getDraftComments parses every
 * session storage entry whose key starts with "draft-comment_" as JSON, and
 * hasDraftCommentWithText polls those entries for a "data" element whose "text" equals the given
 * string. setText, cancel and performSubmit use that condition: they wait for the draft to appear
 * before acting and, for cancel and submit, for it to disappear afterwards. Subclasses supply
 * submit and usually route it through performSubmit.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.bitbucket.util.MoreStreams;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.html5.SessionStorage;

/**
 * T is the concrete subclass type, so that setText can return the subclass for chaining.
 */
public abstract class CommentForm<T extends CommentForm<T>> extends LegacyElementPageObject {

    @Inject
    protected PageElementFinder elementFinder;

    @Inject
    protected SessionStorage sessionStorage;

    public CommentForm(By locator, TimeoutType timeoutType) {
        super(locator, timeoutType);
    }

    public CommentForm(WebDriverLocatable locatable, TimeoutType timeoutType) {
        super(locatable, timeoutType);
    }

    /**
     * The upload runs inside ElementUtils.waitUntilValueUpdated with the text area as the watched
     * element, and the file input is looked up inside that callback.
     */
    public void attach(String attachmentFilePath) {
        ElementUtils.waitUntilValueUpdated(getTextArea(), () -> {
            final PageElement input = find(By.cssSelector(".markup-toolbar input[type=file]"));
            ElementUtils.uploadFile(input, attachmentFilePath);
        });
    }

    /**
     * Blank text is cancelled with a single click; otherwise the click happens only after the
     * draft with that text is seen, and the call returns once the draft is gone.
     */
    public void cancel() {
        final String text = getText();
        if (StringUtils.isBlank(text)) {
            getCancelLink().click();
        } else {
            Poller.waitUntilTrue(hasDraftCommentWithText(text));
            getCancelLink().click();
            Poller.waitUntilFalse(hasDraftCommentWithText(text));
        }
    }

    /**
     * @return the text in the form
     */
    @Override
    public String getText() {
        return getTextArea().getValue();
    }

    /**
     * @return a handle for the comment preview element
     *
     * @see #getPreviewContent()
     */
    @Deprecated
    public PageElement getPreviewArea() {
        return find(By.className("markup-preview"));
    }

    /**
     * @return the preview content text
     */
    @Deprecated
    public String getPreviewContent() {
        return ElementUtils.getHtml(getPreviewArea());
    }

    /**
     * @return {@code true} if the form has one or more error messages attached
     */
    public boolean hasErrors() {
        return find(By.className("error")).isPresent();
    }

    /**
     * The supplier re-reads and re-parses session storage on every poll; each entry's "data" is
     * streamed as an iterable and its elements' "text" values are compared exactly with the
     * argument.
     */
    public TimedCondition hasDraftCommentWithText(String text) {
        return Conditions.forSupplier(
                timeouts,
                () -> getDraftComments().values().stream()
                        .flatMap(node -> MoreStreams.streamIterable(node.get("data")))
                        .map(node -> node.get("text").textValue())
                        .anyMatch(text::equals));
    }

    /**
     * @return {@code true} if the preview area of the form is visible
     */
    @Deprecated
    public boolean isPreviewVisible() {
        return getPreviewArea().isVisible();
    }

    /**
     * @param text the text to enter
     * @return the form, for a little method chaining action
     */
    public T setText(String text) {
        // Clicking before clearing puts focus on the text area; the call then blocks until a
        // stored draft holds exactly the typed text.
        getTextArea().click().clear().type(text);
        Poller.waitUntilTrue(hasDraftCommentWithText(text));
        // Unchecked cast, correct only when T is the runtime class of this form.
        return (T) this;
    }

    /**
     * @return the created comment
     */
    public abstract Comment submit();

    /**
     * Switches the preview on/off on the form - waits for the preview button to be visible first
     */
    public void togglePreview() {
        // The starting visibility is recorded first so the final wait can expect its opposite: a
        // hidden preview must become visible, and a visible one hidden.
        Poller.waitUntilTrue(getPreviewButton().timed().isVisible());
        boolean started = getPreviewArea().isVisible();
        getPreviewButton().click();
        Poller.waitUntilEquals(!started, getPreviewArea().timed().isVisible());
    }

    protected PageElement getCancelLink() {
        return find(By.cssSelector(".cancel"));
    }

    protected PageElement getCommentButton() {
        return find(By.cssSelector(".buttons > button"));
    }

    protected PageElement getPreviewButton() {
        return find(By.className("markup-preview-button"));
    }

    protected Spinner getSpinner() {
        return find(By.cssSelector(".buttons > .spinner"), JsSpinner.class);
    }

    protected PageElement getTextArea() {
        return find(By.tagName("textarea"));
    }

    /**
     * Reads the text before running the submitter, because submitting may clear the text area.
     */
    protected void performSubmit(Runnable submitter) {
        final String text = getText();
        if (StringUtils.isBlank(text)) {
            submitter.run();
        } else {
            // Wait for the draft to be stored before submitting, then for the session state
            // to drop the text just posted.
            Poller.waitUntilTrue(hasDraftCommentWithText(text));
            submitter.run();
            Poller.waitUntilFalse(hasDraftCommentWithText(text));
        }
    }

    /**
     * Keys come from keySet, so no duplicate key can reach Collectors.toMap; entries with other
     * prefixes are ignored.
     */
    private Map<String, JsonNode> getDraftComments() {
        return sessionStorage.keySet().stream()
                .filter(key -> key.startsWith("draft-comment_"))
                .collect(Collectors.toMap(Function.identity(), key -> {
                    final String item = sessionStorage.getItem(key);
                    try {
                        // A value that is not valid JSON makes readTree throw, and the IOException
                        // is rethrown unchecked, so it propagates out of the stream and any
                        // condition polling it.
                        return new ObjectMapper().readTree(item);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }));
    }

    /**
     * Lists.transform returns a lazy view, so getCommentId runs each time an element is read.
     */
    protected static List<Long> toIdList(List<Comment> comments) {
        return Lists.transform(comments, Comment::getCommentId);
    }
}

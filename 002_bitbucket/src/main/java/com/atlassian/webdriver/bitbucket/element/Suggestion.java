/*
 * Page object for one suggestion card. It clicks the accept control to open the commit dialog, and
 * reports whether that control is present, enabled, or replaced by an applied marker.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import org.openqa.selenium.By;

public class Suggestion extends AbstractElementPageObject {

    public static final String SUGGESTION_CLASS = "suggestion-card";

    public Suggestion(PageElement pageElement) {
        super(pageElement);
    }

    /**
     * Applies the suggestion and waits for the commit dialog's message editor to be focused.
     */
    public EditFileCommitDialog clickApplySuggestion() {
        find(By.className("accept-suggestion")).click();

        // Binding by the dialog id with the dialog-load timeout waits for the dialog to appear, so
        // the click above must come first.
        EditFileCommitDialog dialog = pageBinder.bind(
                EditFileCommitDialog.class,
                By.id("commit-dialog"),
                TimeoutType.DIALOG_LOAD
        );

        // If the editor never gains the focused class, the poller fails with a timeout rather than
        // returning the dialog.
        Poller.waitUntilTrue(dialog.find(By.className("cm-s-commit-message")).timed().hasClass("CodeMirror-focused"));

        return dialog;
    }

    public boolean hasApplyButton() {
        return applyButton().isPresent();
    }

    public boolean isApplyButtonEnabled() {
        // Returns false when the button is absent. Otherwise any aria-disabled attribute, whatever
        // its value, counts as disabled.
        return hasApplyButton() && applyButton().getAttribute("aria-disabled") == null;
    }

    public boolean hasAppliedLozenge() {
        return find(By.className("suggestion-applied-lozenge")).isPresent();
    }

    private PageElement applyButton() {
        return find(By.className("accept-suggestion"));
    }

}

/*
 * Page object for the footer shown while editing a file, wrapping a given container with cancel
 * and commit buttons. Clicking commit opens the commit dialog and returns it once its message
 * editor is ready.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.google.inject.Inject;

import jakarta.annotation.Nonnull;

import org.openqa.selenium.By;

public class EditFileFooter extends AbstractElementPageObject {

    @Inject
    PageElementFinder elementFinder;

    public EditFileFooter(@Nonnull final PageElement container) {
        super(container);
    }

    public PageElement getCancelButton() {
        return container.find(By.className("edit-cancel"));
    }

    public PageElement getCommitButton() {
        return container.find(By.className("edit-commit"));
    }

    public EditFileCommitDialog clickCommit() {
        getCommitButton().click();
        // The dialog is bound by its page-level id with the DIALOG_LOAD timeout, because it is not
        // inside the footer container.
        EditFileCommitDialog dialog = pageBinder.bind(EditFileCommitDialog.class, By.id("commit-dialog"), TimeoutType.DIALOG_LOAD);
        // Waits until the commit message editor has the class "CodeMirror-focused" before handing
        // the dialog back.
        Poller.waitUntilTrue(dialog.find(By.className("cm-s-commit-message")).timed().hasClass("CodeMirror-focused"));
        return dialog;
    }

    public TimedCondition isVisible() {
        return container.timed().isVisible();
    }
}

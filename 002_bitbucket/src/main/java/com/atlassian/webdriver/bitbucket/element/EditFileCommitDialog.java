/*
 * Page object for the dialog that commits an edited file: it exposes the branch name and commit
 * message fields, the commit button and the create-pull-request checkbox. The commit message is
 * set through the CodeMirror editor's JavaScript API rather than by typing.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.aui.auipageobjects.AuiCheckbox;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import org.openqa.selenium.By;

/**
 * The commit dialog shown when editing a file through Bitbucket.
 */
public class EditFileCommitDialog extends Dialog2 {
    public EditFileCommitDialog(final By locator) {
        super(locator);
    }

    public EditFileCommitDialog(final By locator, final TimeoutType timeoutType) {
        super(locator, timeoutType);
    }

    public EditFileCommitDialog(WebDriverLocatable locatable, final TimeoutType timeoutType) {
        super(locatable, timeoutType);
    }

    /**
     * Returns only after the dialog is dismissed and its blanket is hidden.
     */
    public void clickCancelLink() {
        getCancelLink().click();
        waitUntilDismissed();
        waitUntilBlanketHidden();
    }

    public PageElement getBranchNameTextbox() {
        return find(By.id("branch-name"));
    }

    public PageElement getCommitLink() {
        return find(By.className("commit-button"));
    }

    public PageElement getCommitTextbox() {
        return find(By.id("commit-message"));
    }

    public AuiCheckbox getCreatePrCheckbox() {
        return ElementUtils.findCheckbox(this, By.id("create-pr-checkbox"));
    }

    public void setCommitMessage(String commitMessage) {
        // The message is embedded in a single-quoted JavaScript string, so backslashes are doubled
        // first, before the later replacements add backslashes of their own; for example, "it's"
        // becomes 'it\'s' and a newline becomes \n.
        find(By.className("CodeMirror"))
                .javascript()
                .execute("arguments[0].CodeMirror.setValue('" +
                        commitMessage.replace("\\", "\\\\")
                                .replace("\n", "\\n")
                                .replace("\t", "\\t")
                                .replace("'", "\\'") + "');");
    }

    /**
     * Clicks only when the current state differs from the requested one, so repeated calls with
     * the same value leave the checkbox unchanged.
     */
    public void toggleCreatePrCheckbox(final boolean checked) {
        AuiCheckbox checkbox = getCreatePrCheckbox();
        if (checkbox.isSelected() != checked) {
            checkbox.click();
        }
    }

    private PageElement getCancelLink() {
        return find(By.className("cancel-button"));
    }
}

/*
 * Dialog for hook settings, opened from a hook row. Each of its buttons clicks and then rebinds
 * the owning row, so the caller continues with a fresh row object.
 */
package com.atlassian.webdriver.bitbucket.element.hooks;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.Dialog2;

import org.openqa.selenium.By;

public class RepositoryHookSettingsDialog extends Dialog2 {

    @ElementBy(className = "aui-button-link")
    PageElement cancel;

    @ElementBy(className = "aui-button-primary")
    PageElement enable;

    /**
     * The row that opened this dialog. It is rebound after each button click.
     */
    private final RepositoryHookRow parent;

    public RepositoryHookSettingsDialog(By locator, RepositoryHookRow parent) {
        super(locator);
        this.parent = parent;
    }

    /**
     * Dismisses the dialog and returns the rebound parent row.
     */
    public RepositoryHookRow cancel() {
        cancel.click();
        return parent.bind();
    }

    /**
     * Clicks the primary button and returns the rebound parent row.
     */
    public RepositoryHookRow enable() {
        enable.click();
        return parent.bind();
    }
}

package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.TimedCondition;

import org.openqa.selenium.By;

/**
 * The repository's clone dialog, {@code #clone-repo-dialog}, opened from the sidebar's clone item.
 */
public class CloneDialog
{
    private final PageElement dialog;

    public CloneDialog(PageElementFinder elementFinder)
    {
        this.dialog = elementFinder.find(By.id("clone-repo-dialog"));
    }

    /**
     * @return whether the dialog is shown
     */
    public TimedCondition isOpen()
    {
        return dialog.timed().isVisible();
    }
}

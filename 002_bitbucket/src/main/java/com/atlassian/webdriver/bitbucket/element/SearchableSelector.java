package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

import org.openqa.selenium.By;

/**
 * A selector of repositories, branches, tags or commits: a trigger that opens a searchable dialog,
 * and with some selectors the field that holds the value picked.
 */
public class SearchableSelector
{
    @Inject
    private PageBinder pageBinder;
    @Inject
    private PageElementFinder elementFinder;

    private final PageElement trigger;
    private final By dialogLocator;
    private final PageElement field;

    public SearchableSelector(PageElement trigger, By dialogLocator)
    {
        this(trigger, dialogLocator, null);
    }

    public SearchableSelector(PageElement trigger, By dialogLocator, PageElement field)
    {
        this.trigger = trigger;
        this.dialogLocator = dialogLocator;
        this.field = field;
    }

    /**
     * Clicks the trigger unless the dialog is open already, then waits until it is shown.
     */
    public SearchableSelectorDialog open()
    {
        PageElement dialog = elementFinder.find(dialogLocator);
        if (!dialog.isVisible())
        {
            trigger.click();
        }
        Poller.waitUntilTrue(dialog.timed().isVisible());
        return pageBinder.bind(SearchableSelectorDialog.class, dialog);
    }
}

/*
 * Drives the dropdown menu that switches a diff between unified and side-by-side views and toggles
 * comment hiding. The menu is found anywhere on the page by the id held in the trigger's
 * aria-controls attribute, so open must succeed before any select method is called. Each select
 * method clicks an item chosen by a data attribute and then waits for the menu to close.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementActions;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.webdriver.utils.by.ByDataAttribute;

import jakarta.inject.Inject;

import org.openqa.selenium.By;

/**
 * Dropdown representing the unified/side-by-side diff selection dropdown.
 */
public class DiffSelectionDropdown {
    protected final PageElement trigger;

    @Inject
    protected PageElementFinder elementFinder;

    @Inject
    protected PageElementActions actions;

    public DiffSelectionDropdown(PageElement trigger) {
        this.trigger = trigger;
    }

    public DiffSelectionDropdown open() {
        AssertionError err = null;
        // Up to five attempts are made; each catches the AssertionError raised by a failed wait,
        // and the last one is rethrown if every attempt fails.
        for (int attempt = 0; attempt < 5; attempt++) {
            try {
                // Scroll to the top right of the document so the trigger is in view.
                trigger.javascript().execute("window.scrollTo(document.documentElement.scrollWidth, 0);");
                Poller.waitUntilTrue(trigger.timed().isVisible());

                trigger.click();
                Poller.waitUntilTrue(isOpen());
                return this;
            } catch (AssertionError e) {
                // Retry a few times before giving up.
                err = e;
            }
        }
        throw err;
    }

    public TimedCondition isOpen() {
        return getDropdown().timed().isVisible();
    }

    public void selectUnified() {
        getDropdown().find(ByDataAttribute.byData("value", "unified")).click();
        Poller.waitUntilFalse(isOpen());
    }

    public void selectSideBySide() {
        getDropdown().find(ByDataAttribute.byData("value", "side-by-side")).click();
        Poller.waitUntilFalse(isOpen());
    }

    public void toggleHideComments() {
        getDropdown().find(ByDataAttribute.byData("key", "hideComments")).click();
        Poller.waitUntilFalse(isOpen());
    }

    protected PageElement getDropdown() {
        // Searches the whole page, not just the trigger's subtree, because the menu is located by
        // id.
        String menuId = trigger.getAttribute("aria-controls");
        return elementFinder.find(By.id(menuId));
    }
}

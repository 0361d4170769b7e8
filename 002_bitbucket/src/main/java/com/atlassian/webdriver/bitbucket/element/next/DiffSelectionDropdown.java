package com.atlassian.webdriver.bitbucket.element.next;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementActions;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;

import jakarta.inject.Inject;

import org.openqa.selenium.By;

/**
 * page object representing the dropdown that allows you to select inline vs side-by-side diff
 */
public class DiffSelectionDropdown {
    @Inject
    protected PageElementActions actions;

    @Inject
    protected PageElementFinder elementFinder;

    protected final PageElement trigger;

    public DiffSelectionDropdown(final PageElement trigger) {
        this.trigger = trigger;
    }

    /**
     * Returns a condition that will resolve to true if the display options dropdown is open
     *
     * @return a condition that will resolve to true if the display options dropdown is open
     */
    public TimedCondition isOpen() {
        return getDropdown().timed().isVisible();
    }

    /**
     * Looked up page-wide rather than under the trigger.
     */
    protected PageElement getDropdown() {
        return elementFinder.find(By.cssSelector(".diff-options-dropdown-content"));
    }

    /**
     * Selects the side-by-side diff option.  Also clicks the trigger element to close the dropdown
     */
    public void selectSideBySide() {
        // Select the side-by-side diff option
        getDropdown().find(By.id("diffMode-SIDE_BY_SIDE")).click();

        // Make the dropdown disappear again
        toggleOpen();
        // Block until the content is hidden, so callers never act while the dropdown is still
        // showing. Fails with a poller timeout if it stays open.
        Poller.waitUntilFalse(isOpen());
    }

    /**
     * Opens or closes the diff options dropdown by "click()"ing the trigger element.
     *
     * @return this object (DiffSelectionDropdown) for method chaining
     */
    public DiffSelectionDropdown toggleOpen() {
        // A toggle: calling this while the dropdown is closed opens it.
        trigger.click();
        return this;
    }
}

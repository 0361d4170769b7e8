package com.atlassian.webdriver.bitbucket.element.builds;

import com.atlassian.pageobjects.elements.PageElement;

/**
 * An action item managed by an actions dropdown
 */
public class ActionItem {
    private final PageElement pageElement;

    /**
     * Class for managing an action belonging to an actions' dropdown.
     *
     * @param pageElement the element of the action item
     */
    public ActionItem(PageElement pageElement) {
        this.pageElement = pageElement;
    }

    /**
     * Get the displayed name of the action
     * @return name of the action
     */
    public String getName() {
        // Returns the element's visible text, so the name is whatever the dropdown entry displays.
        return pageElement.getText();
    }

    /**
     * Clicks on the action item.
     */
    public void click() {
        // Clicks the wrapped element directly, with no scrolling or waiting first.
        pageElement.click();
    }
}

/*
 * Page object for a file filter input, injected via @ElementBy by class "filter-files", that types
 * filter text and moves through results with the up and down arrow keys.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

import org.openqa.selenium.Keys;

public class FileFinder {
    private static final String FILTER_SELECTOR = "filter-files";

    @SuppressWarnings("UnusedDeclaration")
    @ElementBy(className = FILTER_SELECTOR)
    protected PageElement filterInput;

    public void setFilter(String value) {
        filterInput.type(value);
    }

    public void moveToNextResult() {
        filterInput.type(Keys.ARROW_DOWN);
    }

    public void moveToPrevResult() {
        filterInput.type(Keys.ARROW_UP);
    }
}

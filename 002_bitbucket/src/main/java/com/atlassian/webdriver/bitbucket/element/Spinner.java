package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;

/**
 * A spinner the page shows while it waits for the server.
 */
public interface Spinner extends PageElement
{
}

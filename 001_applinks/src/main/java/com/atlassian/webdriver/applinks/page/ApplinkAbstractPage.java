/*
 * Gives each applinks admin page an injected element finder and page binder, which subclasses use
 * to locate elements and bind components.
 */
package com.atlassian.webdriver.applinks.page;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElementFinder;

import javax.inject.Inject;

/**
 * Base of the applinks admin pages.
 */
public abstract class ApplinkAbstractPage implements Page
{
    @Inject
    protected PageElementFinder elementFinder;

    @Inject
    protected PageBinder pageBinder;
}

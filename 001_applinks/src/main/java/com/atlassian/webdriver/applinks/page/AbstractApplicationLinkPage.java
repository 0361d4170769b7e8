package com.atlassian.webdriver.applinks.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.TimedCondition;

/**
 * Base of the v2 applinks list: the list marks itself {@code fully-loaded} once it has loaded.
 */
public abstract class AbstractApplicationLinkPage extends ApplinkAbstractPage
{
    @ElementBy(id = "applicationsList")
    protected PageElement applicationsList;

    @ElementBy(className = "applinks-page-info")
    protected PageElement pageInfoDiv;

    @Override
    public String getUrl()
    {
        return "/plugins/servlet/applinks/listApplicationLinks";
    }

    protected abstract void waitUntilLoaded();

    public TimedCondition isApplinksListFullyLoaded()
    {
        return applicationsList.timed().hasClass("fully-loaded");
    }
}

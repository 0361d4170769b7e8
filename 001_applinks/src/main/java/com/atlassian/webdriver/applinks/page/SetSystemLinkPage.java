/*
 * Test page object whose URL passes a link URL and a system-link flag to a test servlet as query
 * parameters.
 */
package com.atlassian.webdriver.applinks.page;

import com.google.common.base.Preconditions;

public class SetSystemLinkPage extends ApplinkAbstractPage
{
    private String linkUrl;
    private boolean systemLink;

    public SetSystemLinkPage(String linkUrl, boolean systemLink)
    {
        // Rejecting null here stops the text "null" from reaching the query string.
        Preconditions.checkNotNull(linkUrl);
        this.linkUrl = linkUrl;
        this.systemLink = systemLink;
    }

    @Override
    public String getUrl()
    {
        return "/plugins/servlet/applinks/applinks-tests/setsystemlink?rpc-url=" + linkUrl + "&system-link=" + systemLink;
    }
}

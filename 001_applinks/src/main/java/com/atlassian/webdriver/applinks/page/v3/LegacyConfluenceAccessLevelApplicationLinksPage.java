package com.atlassian.webdriver.applinks.page.v3;

/**
 * Application Links page for Confluence, served from the Confluence admin URL.
 */
public class LegacyConfluenceAccessLevelApplicationLinksPage extends ListAccessLevelApplicationLinksPage
{
    @Override
    public String getUrl()
    {
        // Same page as the parent, opened through the Confluence admin path instead.
        return "/admin/listapplicationlinks.action";
    }
}

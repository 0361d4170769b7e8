/*
 * Reuses the list page object but points it at the /admin/listapplicationlinks.action path.
 */
package com.atlassian.webdriver.applinks.page.v2;

public class LegacyConfluenceApplicationLinkPage extends ListApplicationLinkPage
{
    @Override
    public String getUrl()
    {
        return "/admin/listapplicationlinks.action";
    }
}

/*
 * Project list page whose header is bound as the search-enabled variant, so tests can reach quick
 * search from it. Each getHeader call binds a new header over the element with id header.
 */
package com.atlassian.webdriver.bitbucket.page.search;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.page.ProjectListPage;

public class SearchEnabledProjectListPage extends ProjectListPage {
    @ElementBy(id = "header")
    private PageElement header;

    @Override
    public SearchEnabledBitbucketHeader getHeader() {
        return pageBinder.bind(SearchEnabledBitbucketHeader.class, header);
    }
}

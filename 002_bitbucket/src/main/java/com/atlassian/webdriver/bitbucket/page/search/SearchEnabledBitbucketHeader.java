/*
 * Header page object that adds access to quick search. Each call to getQuickSearch binds a new
 * QuickSearch, which locates its input by id on the page rather than inside this header element.
 */
package com.atlassian.webdriver.bitbucket.page.search;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.BitbucketHeader;

import jakarta.annotation.Nonnull;

public class SearchEnabledBitbucketHeader extends BitbucketHeader {
    public SearchEnabledBitbucketHeader(@Nonnull PageElement pageElement) {
        super(pageElement);
    }

    public QuickSearch getQuickSearch() {
        return pageBinder.bind(QuickSearch.class);
    }
}

/*
 * Page object for the list of public repositories across all projects, opened at
 * "/repos?visibility=public".
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.webdriver.bitbucket.element.GlobalRepositoryTable;

/**
 * Public repository list page.
 * Display all the public repositories across all projects.
 */
public class PublicRepositoryListPage extends BitbucketPage {
    /**
     * Bound to the entity table inside the filterable repository table; getRepositoryTable returns
     * this same field.
     */
    @ElementBy(cssSelector = ".filterable-repository-table .entity-table", pageElementClass = GlobalRepositoryTable.class)
    private GlobalRepositoryTable repositoryTable;

    @Override
    public String getUrl() {
        return "/repos?visibility=public";
    }

    public GlobalRepositoryTable getRepositoryTable() {
        return repositoryTable;
    }
}

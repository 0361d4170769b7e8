package com.atlassian.webdriver.bitbucket.page.admin.settings.branch.model;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.page.BaseSidebarPage;

/**
 * A branching model settings page: the development and production branches, saved with
 * {@code .save-button}.
 *
 * @param <P> the page itself, bound again after a save
 * @param <D> the development branch's configuration
 * @param <R> the production branch's configuration
 */
public abstract class AbstractBranchModelSettingsPage<P extends AbstractBranchModelSettingsPage<P, D, R>,
        D extends AbstractDevelopmentBranchConfiguration<D>, R extends AbstractProductionBranchConfiguration<R>>
        extends BaseSidebarPage
{
    @ElementBy(className = "save-button")
    protected PageElement saveButton;

    public abstract D getDevelopmentConfiguration();

    public abstract R getProductionConfiguration();

    public abstract TimedQuery<Boolean> isRestricted();

    /**
     * Saves the settings.
     *
     * @return the page bound again; it may still be loading, so read it through its timed queries
     */
    public P clickSave()
    {
        saveButton.click();
        return rebind();
    }

    abstract P rebind();
}

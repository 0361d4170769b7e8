package com.atlassian.webdriver.bitbucket.page.admin.settings.branch.model;

import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.page.admin.settings.branch.model.BranchModelProjectSettingsPage.ProjectDevelopmentBranchConfiguration;
import com.atlassian.webdriver.bitbucket.page.admin.settings.branch.model.BranchModelProjectSettingsPage.ProjectProductionBranchConfiguration;

/**
 * A repository's branching model settings page. Its branch fields are those of the project page,
 * so it binds the project page's configurations.
 *
 * @param <T> the page itself
 */
public abstract class AbstractBranchModelRepositorySettingsPage<T extends AbstractBranchModelRepositorySettingsPage<T>>
        extends AbstractBranchModelSettingsPage<T, ProjectDevelopmentBranchConfiguration, ProjectProductionBranchConfiguration>
{
    private final String projectKey;
    private final String slug;

    protected AbstractBranchModelRepositorySettingsPage(String projectKey, String slug)
    {
        this.projectKey = projectKey;
        this.slug = slug;
    }

    @Override
    public ProjectDevelopmentBranchConfiguration getDevelopmentConfiguration()
    {
        return pageBinder.bind(ProjectDevelopmentBranchConfiguration.class);
    }

    @Override
    public ProjectProductionBranchConfiguration getProductionConfiguration()
    {
        return pageBinder.bind(ProjectProductionBranchConfiguration.class);
    }

    @Override
    public String getUrl()
    {
        return "/plugins/servlet/branchmodel/projects/" + projectKey + "/repos/" + slug;
    }

    /**
     * Binds the same page again, of this page's class, and waits until it is here.
     */
    @Override
    @SuppressWarnings("unchecked")
    T rebind()
    {
        T page = (T) pageBinder.bind(getClass(), projectKey, slug);
        Poller.waitUntilTrue(page.isHereTimed());
        return page;
    }
}

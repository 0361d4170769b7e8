package com.atlassian.webdriver.bitbucket.page.admin.settings.branch.model;

import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.TimedQuery;

import javax.inject.Inject;

/**
 * The branch a branching model gives one of its roles, in the field {@code branch-model-<type>}.
 *
 * @param <T> the configuration itself, returned by the fluent calls
 */
public abstract class AbstractBranchConfiguration<T extends AbstractBranchConfiguration<T>>
{
    @Inject
    protected PageElementFinder finder;

    /**
     * The role: "development" or "production".
     */
    protected final String type;

    protected AbstractBranchConfiguration(String type)
    {
        this.type = type;
    }

    public abstract T clearBranchNameField();

    public abstract TimedQuery<String> getBranchName();

    public abstract T typeBranchName(String branchName);
}

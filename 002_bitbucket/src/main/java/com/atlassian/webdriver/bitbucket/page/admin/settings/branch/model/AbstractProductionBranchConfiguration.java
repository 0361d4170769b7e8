/*
 * Fixes the branch role to production, so subclasses act on the field branch-model-production.
 */
package com.atlassian.webdriver.bitbucket.page.admin.settings.branch.model;

/**
 * The production branch of a branching model.
 */
public abstract class AbstractProductionBranchConfiguration<T extends AbstractProductionBranchConfiguration<T>>
        extends AbstractBranchConfiguration<T>
{
    protected AbstractProductionBranchConfiguration()
    {
        super("production");
    }
}

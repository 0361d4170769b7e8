/*
 * Fixes the branch role to development, so subclasses act on the field branch-model-development.
 */
package com.atlassian.webdriver.bitbucket.page.admin.settings.branch.model;

/**
 * The development branch of a branching model.
 */
public abstract class AbstractDevelopmentBranchConfiguration<T extends AbstractDevelopmentBranchConfiguration<T>>
        extends AbstractBranchConfiguration<T>
{
    protected AbstractDevelopmentBranchConfiguration()
    {
        super("development");
    }
}

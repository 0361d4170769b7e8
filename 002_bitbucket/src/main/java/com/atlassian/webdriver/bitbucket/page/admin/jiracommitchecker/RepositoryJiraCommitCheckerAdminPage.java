/*
 * Repository-level commit-checker settings page, addressed by project key and repository slug. It
 * adds access to the inheritance settings control, which is bound over its own container element.
 */
package com.atlassian.webdriver.bitbucket.page.admin.jiracommitchecker;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.AdminInheritanceSettings;

public class RepositoryJiraCommitCheckerAdminPage extends AbstractJiraCommitCheckerAdminPage
{
    private final String projectKey;
    private final String repoSlug;

    @ElementBy(className = "jira-commit-checker-inheritance")
    private PageElement inheritanceSettings;

    public RepositoryJiraCommitCheckerAdminPage(String projectKey, String repoSlug)
    {
        this.projectKey = projectKey;
        this.repoSlug = repoSlug;
    }

    public AdminInheritanceSettings getInheritanceSettings()
    {
        // Binds a new wrapper on each call, so it reflects the page as it is when called.
        return pageBinder.bind(AdminInheritanceSettings.class, inheritanceSettings);
    }

    @Override
    public String getUrl()
    {
        // Key "PRJ" and slug "repo" give
        // /plugins/servlet/jira-commit-checker/projects/PRJ/repos/repo.
        return String.format("/plugins/servlet/jira-commit-checker/projects/%s/repos/%s", projectKey, repoSlug);
    }
}

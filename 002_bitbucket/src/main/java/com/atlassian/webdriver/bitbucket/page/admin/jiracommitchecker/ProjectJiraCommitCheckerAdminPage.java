/*
 * Commit-checker settings page for one project, addressed by the project key given at
 * construction.
 */
package com.atlassian.webdriver.bitbucket.page.admin.jiracommitchecker;

public class ProjectJiraCommitCheckerAdminPage extends AbstractJiraCommitCheckerAdminPage
{
    private final String projectKey;

    public ProjectJiraCommitCheckerAdminPage(String projectKey)
    {
        this.projectKey = projectKey;
    }

    @Override
    public String getUrl()
    {
        // Key "PRJ" gives /plugins/servlet/jira-commit-checker/projects/PRJ.
        return String.format("/plugins/servlet/jira-commit-checker/projects/%s", projectKey);
    }
}

package com.atlassian.webdriver.bitbucket.page;

/**
 * The source of one file of a repository, under the file browser's URL:
 * {@code /projects/{key}/repos/{slug}/browse/{path}}.
 */
public class FileSourcePage extends FileLayoutPage
{
    public FileSourcePage(String projectKey, String repoSlug, String path)
    {
        this(projectKey, repoSlug, path, null);
    }

    public FileSourcePage(String projectKey, String repoSlug, String path, RevisionSpecifier revisionSpecifier)
    {
        super(projectKey, repoSlug, path, revisionSpecifier);
    }

    @Override
    protected String getPathComponent()
    {
        return "browse";
    }
}

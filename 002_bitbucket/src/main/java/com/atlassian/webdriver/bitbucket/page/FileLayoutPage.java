package com.atlassian.webdriver.bitbucket.page;

import org.apache.commons.lang3.StringUtils;

/**
 * Base of the pages that show one path of a repository, a folder or a file:
 * {@code /projects/{key}/repos/{slug}/{component}[/{path}][?at={ref}&until={commit}]}.
 */
public abstract class FileLayoutPage extends BaseRepositoryPage
{
    /**
     * The path inside the repository, as given: it may start with "/" ("" + "/" + name at the
     * root); an empty path is the root.
     */
    protected final String path;
    protected final RevisionSpecifier revisionSpecifier;

    public FileLayoutPage(String projectKey, String repoSlug, String path, RevisionSpecifier revisionSpecifier)
    {
        super(projectKey, repoSlug);
        this.path = path == null ? "" : path;
        this.revisionSpecifier = revisionSpecifier == null ? new RevisionSpecifier(null, null) : revisionSpecifier;
    }

    /**
     * @return the part of the URL naming the view, e.g. "browse"
     */
    protected abstract String getPathComponent();

    @Override
    public String getUrl()
    {
        String url = String.format("/projects/%s/repos/%s/%s", projectKey, slug, getPathComponent());
        String relativePath = StringUtils.strip(path, "/");
        if (!relativePath.isEmpty())
        {
            url += "/" + relativePath;
        }
        String query = revisionSpecifier.toQueryString();
        return query.isEmpty() ? url : url + "?" + query;
    }
}

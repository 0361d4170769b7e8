/*
 * Page object for a repository file browser view that also exposes its readme panel, bound as a
 * Readme element from the .filebrowser-readme container. The shorter constructors fall through to
 * the four-argument one, defaulting the path to an empty string and the revision to null.
 */
package com.atlassian.webdriver.bitbucket.page.readme;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.webdriver.bitbucket.page.FileBrowserPage;

public class FileBrowserReadmePage extends FileBrowserPage
{
    @ElementBy(cssSelector = ".filebrowser-readme", pageElementClass = Readme.class)
    private Readme readme;

    public FileBrowserReadmePage(String projectKey, String repoSlug)
    {
        this(projectKey, repoSlug, "");
    }

    public FileBrowserReadmePage(String projectKey, String repoSlug, String path)
    {
        this(projectKey, repoSlug, path, null);
    }

    public FileBrowserReadmePage(String projectKey, String repoSlug, String path, String at)
    {
        super(projectKey, repoSlug, path, at);
    }

    public Readme getReadme()
    {
        return readme;
    }
}

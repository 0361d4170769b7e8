/*
 * Binds the one-column diff of a single file: the diff content comes from the page's file-content
 * element and is returned by getFileContent, the URL uses the diff view, and picking another
 * revision returns this same page type.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.webdriver.bitbucket.element.UnifiedDiffFileContent;

/**
 * The changes a revision made to one file, in one column:
 * {@code /projects/{key}/repos/{slug}/diff/{path}}.
 */
public class FileUnifiedDiffPage extends FileContentPage<UnifiedDiffFileContent>
{
    /**
     * Declared with the unified content class, so getFileContent can return it without a cast.
     */
    @ElementBy(className = "file-content", pageElementClass = UnifiedDiffFileContent.class)
    protected UnifiedDiffFileContent diffContent;

    public FileUnifiedDiffPage(String projectKey, String repoSlug, String path)
    {
        super(projectKey, repoSlug, path);
    }

    public FileUnifiedDiffPage(String projectKey, String repoSlug, String path, RevisionSpecifier revisionSpecifier)
    {
        super(projectKey, repoSlug, path, revisionSpecifier);
    }

    @Override
    public UnifiedDiffFileContent getFileContent()
    {
        return diffContent;
    }

    @Override
    protected String getPathComponent()
    {
        return "diff";
    }

    @Override
    public FileUnifiedDiffPage loadUntilRevision(String revision)
    {
        // Passing this class makes the result a FileUnifiedDiffPage rather than a base type.
        return loadRevision(revision, FileUnifiedDiffPage.class);
    }
}

package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.DiffSelectionDropdown;
import com.atlassian.webdriver.bitbucket.element.SideBySideDiffFileContent;

/**
 * Side-by-side diff view of a single commit. It passes its own class to CommitPage and exposes
 * file content typed as SideBySideDiffFileContent. switchToUnified changes the mode through the
 * diff-options dropdown, then binds the unified page with the same project, repository, commit,
 * parent and path.
 */
public class ChangesetSideBySideDiffPage extends CommitPage<ChangesetSideBySideDiffPage, SideBySideDiffFileContent>
{
    @ElementBy(id = "diff-options-dropdown-trigger")
    protected PageElement dropdown;

    @ElementBy(className = "file-content", pageElementClass = SideBySideDiffFileContent.class)
    protected SideBySideDiffFileContent fileContent;

    public ChangesetSideBySideDiffPage(final String projectKey, final String repoSlug, final String commitId)
    {
        // A null parent and a null change path are passed through to the five-argument
        // constructor.
        this(projectKey, repoSlug, commitId, null, null);
    }

    public ChangesetSideBySideDiffPage(final String projectKey, final String repoSlug, final String commitId, final String parentId)
    {
        this(projectKey, repoSlug, commitId, parentId, null);
    }

    public ChangesetSideBySideDiffPage(final String projectKey, final String repoSlug, final String commitId, final String parentId, final String changePath)
    {
        super(projectKey, repoSlug, commitId, parentId, changePath, ChangesetSideBySideDiffPage.class);
    }

    @Override
    public SideBySideDiffFileContent getFileContent()
    {
        return fileContent;
    }

    public ChangesetUnifiedDiffPage switchToUnified()
    {
        DiffSelectionDropdown diffSelectionDropdown = pageBinder.bind(DiffSelectionDropdown.class, dropdown);
        diffSelectionDropdown.open().selectUnified();

        // The same identifiers are carried over, so the bound unified page refers to the same
        // commit diff.
        ChangesetUnifiedDiffPage unifiedDiffPage = pageBinder.bind(ChangesetUnifiedDiffPage.class, projectKey, repoSlug, commitId, parentId, changePath);
        // Waits for the new file content to load before returning, so callers do not read a
        // half-rendered diff.
        unifiedDiffPage.getFileContent().waitUntilFileContentLoaded();
        return unifiedDiffPage;
    }
}

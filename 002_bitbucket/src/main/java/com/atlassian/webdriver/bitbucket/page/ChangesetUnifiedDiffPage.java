package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.DiffSelectionDropdown;
import com.atlassian.webdriver.bitbucket.element.UnifiedDiffFileContent;

/**
 * Unified diff view of a single commit. It passes its own class to CommitPage and exposes file
 * content typed as UnifiedDiffFileContent. switchToSideBySide changes the mode through the
 * diff-options dropdown, then binds the side-by-side page with the same project, repository,
 * commit, parent and path.
 */
public class ChangesetUnifiedDiffPage extends CommitPage<ChangesetUnifiedDiffPage, UnifiedDiffFileContent>
{
    @ElementBy(id = "diff-options-dropdown-trigger")
    protected PageElement dropdown;

    @ElementBy(className = "file-content", pageElementClass = UnifiedDiffFileContent.class)
    protected UnifiedDiffFileContent fileContent;

    public ChangesetUnifiedDiffPage(final String projectKey, final String repoSlug, final String commitId)
    {
        // A null parent and a null change path are passed through to the five-argument
        // constructor.
        this(projectKey, repoSlug, commitId, null, null);
    }

    public ChangesetUnifiedDiffPage(final String projectKey, final String repoSlug, final String commitId, final String parentId)
    {
        this(projectKey, repoSlug, commitId, parentId, null);
    }

    public ChangesetUnifiedDiffPage(final String projectKey, final String repoSlug, final String commitId, final String parentId, final String changePath)
    {
        super(projectKey, repoSlug, commitId, parentId, changePath, ChangesetUnifiedDiffPage.class);
    }

    @Override
    public UnifiedDiffFileContent getFileContent()
    {
        return fileContent;
    }

    public ChangesetSideBySideDiffPage switchToSideBySide()
    {
        DiffSelectionDropdown diffSelectionDropdown = pageBinder.bind(DiffSelectionDropdown.class, dropdown);
        diffSelectionDropdown.open().selectSideBySide();

        // The same identifiers are carried over, so the bound side-by-side page refers to the same
        // commit diff.
        ChangesetSideBySideDiffPage sideBySideDiffPage = pageBinder.bind(ChangesetSideBySideDiffPage.class, projectKey, repoSlug, commitId, parentId, changePath);
        // Waits for the new file content to load before returning, so callers do not read a
        // half-rendered diff.
        sideBySideDiffPage.getFileContent().waitUntilFileContentLoaded();
        return sideBySideDiffPage;
    }
}

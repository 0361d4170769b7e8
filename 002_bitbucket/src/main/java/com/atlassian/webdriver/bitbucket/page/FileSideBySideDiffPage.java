/*
 * Side-by-side diff view of one file, whose content is the element with class "file-content". It
 * can switch to the unified view through the diff options dropdown and load another revision
 * through the base class. It steps between changes with secondary navigation shortcuts, waiting
 * for the content view to update only when the caller expects the position to change.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.webdriver.bitbucket.element.DiffSelectionDropdown;
import com.atlassian.webdriver.bitbucket.element.SideBySideDiffFileContent;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.atlassian.webdriver.bitbucket.util.KeyboardShortcuts;

import org.openqa.selenium.By;

public class FileSideBySideDiffPage extends FileContentPage<SideBySideDiffFileContent>
{
    @ElementBy(className = "file-content", pageElementClass = SideBySideDiffFileContent.class)
    protected SideBySideDiffFileContent diffContent;

    public FileSideBySideDiffPage(String projectKey, String repoSlug, String path)
    {
        super(projectKey, repoSlug, path);
    }

    public FileSideBySideDiffPage(String projectKey, String repoSlug, String path, RevisionSpecifier revisionSpecifier)
    {
        super(projectKey, repoSlug, path, revisionSpecifier);
    }

    @Override
    public SideBySideDiffFileContent getFileContent()
    {
        return diffContent;
    }

    @Override
    protected String getPathComponent()
    {
        return "diff";
    }

    @Override
    public FileSideBySideDiffPage loadUntilRevision(String revision)
    {
        return loadRevision(revision, FileSideBySideDiffPage.class);
    }

    public FileUnifiedDiffPage switchToUnified()
    {
        // Opens the dropdown and picks unified. The new page is then bound with project, slug and
        // path only, so no revision specifier carries over.
        pageBinder.bind(DiffSelectionDropdown.class, elementFinder.find(By.id("diff-options-dropdown-trigger"))).open().selectUnified();

        final FileUnifiedDiffPage page = pageBinder.bind(FileUnifiedDiffPage.class, projectKey, slug, path);

        // Waits for the unified content to finish loading before returning the page.
        page.getFileContent().waitUntilFileContentLoaded();

        return page;
    }

    public void moveToNextChange(boolean expectMovement)
    {
        navigateDiff(expectMovement, new Runnable()
        {
            @Override
            public void run()
            {
                // The shortcut goes to body, so it acts wherever focus happens to be.
                KeyboardShortcuts.moveToNextSecondary(body);
            }
        });
    }

    public void moveToPreviousChange(boolean expectMovement)
    {
        navigateDiff(expectMovement, new Runnable()
        {
            @Override
            public void run()
            {
                KeyboardShortcuts.moveToPreviousSecondary(body);
            }
        });
    }

    private void navigateDiff(boolean expectMovement, Runnable doNavigation)
    {
        // With expectMovement, the shortcut runs through ElementUtils.waitUntilUpdated on the
        // content-view element. Otherwise it runs with no wait, so callers pass false when nothing
        // should change.
        if (expectMovement)
        {
            ElementUtils.waitUntilUpdated(getFileContent().find(By.className("content-view")), doNavigation);
        }
        else
        {
            doNavigation.run();
        }

    }
}

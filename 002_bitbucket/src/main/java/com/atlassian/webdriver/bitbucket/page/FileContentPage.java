/*
 * Base for pages that show one file at a revision, with content type T supplied by each subclass.
 * Loading waits for the layout and then for getFileContent. The page reads commit details from the
 * commit badge and moves to another revision through the revision history dialog, binding the page
 * class it is given.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.webdriver.bitbucket.element.FileContent;
import com.atlassian.webdriver.bitbucket.element.RevisionHistoryDialog;

import org.openqa.selenium.By;

public abstract class FileContentPage<T extends FileContent> extends FileLayoutPage implements HasRevisionPicker
{
    public FileContentPage(String projectKey, String repoSlug, String path)
    {
        this(projectKey, repoSlug, path, null);
    }

    public FileContentPage(String projectKey, String repoSlug, String path, RevisionSpecifier revisionSpecifier)
    {
        super(projectKey, repoSlug, path, revisionSpecifier);
    }

    @Override
    public void doWait()
    {
        super.doWait();
        // getFileContent is defined by the subclass, so its element must already be bound when
        // doWait runs.
        getFileContent().waitUntilPageLoaded();
    }

    public String getCurrentRevisionAuthor()
    {
        return driver.findElement(By.cssSelector(".commit-badge-container .commit-author")).getText();
    }

    public String getCurrentRevisionDate()
    {
        return driver.findElement(By.cssSelector(".commit-badge-container time")).getText();
    }

    public String getCurrentRevisionId()
    {
        return driver.findElement(By.cssSelector(".commit-badge-container .commitid")).getText();
    }

    public String getCurrentRevisionMachineDate()
    {
        // Unlike getCurrentRevisionDate, which returns the displayed text, this reads the time
        // element's datetime attribute.
        return driver.findElement(By.cssSelector(".commit-badge-container time")).getAttribute("datetime");
    }
    public abstract T getFileContent();

    @Override
    public RevisionHistoryDialog getRevisionHistoryDialog()
    {
        return pageBinder.bind(RevisionHistoryDialog.class);
    }

    protected <P> P loadRevision(String revision, Class<P> pageClass)
    {
        // The dialog item is chosen by the first 11 characters of revision, so revision needs at
        // least 11 characters or substring throws.
        getRevisionHistoryDialog().clickItemAndWaitForClose(revision.substring(0, 11));

        // The full revision goes in the second slot of RevisionSpecifier with the first left null,
        // the reverse of how FileBrowserPage passes a ref.
        RevisionSpecifier newSpecifier = new RevisionSpecifier(null, revision);
        return pageBinder.bind(pageClass, projectKey, slug, path, newSpecifier);
    }
}

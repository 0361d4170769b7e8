/*
 * Page object for a repository folder listing, addressed by project key, slug, path, and an
 * optional ref and line. Clicks and keyboard shortcuts move between folders, open files as
 * FileSourcePage objects, and drive the file finder filter. Each navigation binds the next page
 * object from the current projectKey, slug and path, then waits on the URL, a visible element or a
 * changed attribute before returning. The nested CloneRepo reads clone URLs from the protocol
 * selector, or from the whole page when the selector is absent.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.pageobjects.elements.timeout.Timeouts;
import com.atlassian.webdriver.bitbucket.element.FileFinder;
import com.atlassian.webdriver.bitbucket.element.FileTable;
import com.atlassian.webdriver.bitbucket.element.LegacyElementPageObject;
import com.atlassian.webdriver.bitbucket.element.RepositoryNotificationSettingsDialog;
import com.atlassian.webdriver.bitbucket.element.label.LabelList;
import com.atlassian.webdriver.bitbucket.util.UrlUtils;
import com.google.common.base.Supplier;

import java.util.List;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import org.hamcrest.Matchers;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.StaleElementReferenceException;

public class FileBrowserPage extends FileLayoutPage
{
    // Simple alias for the parent directory
    private static final String PARENT_DIR = "..";

    /**
     * Row lookups on this table are shared by clickFileOrFolder, doesHaveFile, openFileSource and
     * findFiles.
     */
    @ElementBy(id = "browse-table", pageElementClass = FileTable.class)
    private FileTable fileTable;

    @ElementBy(id = "repository-protocol-selector", pageElementClass = CloneRepo.class)
    private CloneRepo cloneRepo;

    @ElementBy(className = "watch-repository-button")
    private PageElement watchRepositoryButton;

    /**
     * Optional line number; when it is set, getUrl appends it as a fragment.
     */
    private final Integer line;

    @Inject
    private Timeouts timeouts;

    public FileBrowserPage(String projectKey, String repoSlug)
    {
        // The shortest form browses the root: empty path, no ref and no line.
        this(projectKey, repoSlug, "");
    }

    public FileBrowserPage(String projectKey, String repoSlug, String path)
    {
        this(projectKey, repoSlug, path, null);
    }

    public FileBrowserPage(String projectKey, String repoSlug, String path, String at)
    {
        this(projectKey, repoSlug, path, at, null);
    }

    public FileBrowserPage(String projectKey, String repoSlug, String path, String at, Integer line)
    {
        // The ref string goes into the first slot of RevisionSpecifier, and the second slot is
        // left null.
        super(projectKey, repoSlug, path, new RevisionSpecifier(at, null));
        this.line = line;
    }

    @Override
    protected String getPathComponent() {
        return "browse";
    }

    private void clickFileOrFolder(final String fileName)
    {
        // doesHaveFile treats a null row as absent, so a name that is not listed ends in a
        // NullPointerException on the next call.
        FileTable.FileRow row = fileTable.findByFileName(fileName);
        row.getFileLink().click();
    }

    public FileSourcePage clickFile(String fileName)
    {
        clickFileOrFolder(fileName);
        // The file page path is the current path plus "/" plus the name; no revision is passed,
        // unlike openFileSource.
        return pageBinder.bind(FileSourcePage.class, projectKey, slug, path + "/" + fileName);
    }

    public FileBrowserPage clickFolder(String fileName)
    {
        String newPath;
        if (fileName.equals(PARENT_DIR))
        {
            // ".." drops the last segment, e.g. "a/b/c" becomes "a/b"; a path with no "/" gives the
            // root.
            newPath = path.substring(0, Math.max(path.lastIndexOf("/"), 0));
        }
        else
        {
            newPath = path + "/" + fileName;
        }
        return clickFolder(fileName, newPath);
    }

    public FileBrowserPage clickFolder(final String fileName, final String newPath)
    {
        clickFileOrFolder(fileName);
        // The page is bound after the click. The wait below treats the browser reaching the new
        // folder's URL as proof of the new listing.
        FileBrowserPage page = pageBinder.bind(FileBrowserPage.class, projectKey, slug, newPath);

        // Ensure the folder page has loaded
        Poller.waitUntil(Queries.forSupplier(timeouts, driver::getCurrentUrl), Matchers.endsWith(page.getUrl()));
        return page;
    }

    public FileBrowserPage clickParentDir()
    {
        return clickFolder(PARENT_DIR);
    }

    public RepositoryNotificationSettingsDialog clickWatchRepositoryButton()
    {
        watchRepositoryButton.click();

        PageElement dialog = elementFinder.find(By.id("watch-repository-settings-dialog"));
        // Waits for the dialog with a fixed 5000 timeout instead of the injected Timeouts.
        Poller.waitUntilTrue("The repository notification settings dialog should be open",
                Conditions.forSupplier(5000, dialog::isPresent));

        return pageBinder.bind(RepositoryNotificationSettingsDialog.class, dialog);
    }

    public boolean isWatching()
    {
        // Watching is read from the small icon's class: the filled watch icon means watching, and
        // any other icon means not.
        return watchRepositoryButton.find(By.className("aui-icon-small")).hasClass("aui-iconfont-watch-filled");
    }

    public List<FileTable.FileRow> getFileRows()
    {
        return fileTable.getRows();
    }

    public PageElement getSynchronizeButton()
    {
        return elementFinder.find(By.className("synchronize-ref"));
    }

    public boolean hasParentPathInTable()
    {
        return doesHaveFile(PARENT_DIR);
    }

    public boolean doesHaveFile(String fileName)
    {
        // True whenever findByFileName returns a row; hasParentPathInTable uses this with "..".
        return fileTable.findByFileName(fileName) != null;
    }

    public String getBranchNameFromUrl()
    {
        // Reads the "at" query parameter of the browser's current URL, so it reflects navigation
        // since binding, not the constructor's ref.
        return UrlUtils.getReferenceNameFromUrlParameter("at", driver.getCurrentUrl());
    }

    /**
     * Move to the next file using a keyboard shortcut.
     * @param isFileFinder true if the focus is in file finder input, false otherwise.
     */
    public void moveToNextFile(boolean isFileFinder)
    {
        // When focus is in the finder input, the finder's own result navigation is used, because
        // "j" moves focus only in the table.
        if (isFileFinder)
        {
            getFileFinder().moveToNextResult();
        }
        else
        {
            useShortcut("j");
        }
    }

    /**
     * Move to the previous file using a keyboard shortcut.
     * @param isFileFinder true if the focus is in file finder input, false otherwise.
     */
    public void moveToPrevFile(boolean isFileFinder)
    {
        if (isFileFinder)
        {
            getFileFinder().moveToPrevResult();
        }
        else
        {
            useShortcut("k");
        }
    }

    public void openParentDirectory(String expectedFileName)
    {
        useShortcut("u");
        // The shortcut gives no signal of its own, so the method waits for a link with the
        // expected file name to become visible.
        Poller.waitUntilTrue(elementFinder.find(By.linkText(expectedFileName)).timed().isVisible());
    }

    /**
     * Open focused file using keyboard shortcut.
     */
    public void openFocusedFile(String fileName)
    {
        // Passing "o" selects the letter-shortcut branch of the two-argument form.
        openFocusedFile(fileName, "o");
    }

    /**
     * Switch the focus from the file browser table to file finder search filter using a keyboard shortcut.
     */
    public void switchToFileFinder()
    {
        useShortcut("f");

        // Waits for the finder table so that later keys reach the filter.
        Poller.waitUntilTrue(elementFinder.find(By.className("file-finder-table")).timed().isVisible());
    }

    /**
     * Switch the focus from the filter to the file browser tabel using a keyboard shortcut.
     */
    public void switchToFileBrowser()
    {
        useShortcut(Keys.ESCAPE);

        // Escape leaves the filter, and the wait on the browser table confirms the switch.
        Poller.waitUntilTrue(elementFinder.find(By.className("filebrowser-table")).timed().isVisible());
    }

    public FileSourcePage openFileSource(final String filePath)
    {
        for (FileTable.FileRow row : getFileRows())
        {
            final String fileName = row.getFileName();
            // Matches by suffix, so the first row ending with filePath wins, e.g. "b.txt" also
            // matches "ab.txt". The page is bound with the row's name below the current folder
            // and the current revision.
            if (fileName.endsWith(filePath))
            {
                row.getFileLink().click();

                return pageBinder.bind(FileSourcePage.class, projectKey, slug, this.path + "/" + fileName, revisionSpecifier);
            }
        }
        throw new NoSuchElementException(String.format("No file with name [%s] in current file list", filePath));
    }

    /**
     * Open focused file using a keyboard shortcut and verify a file name.
     */
    public void openFocusedFile(String fileName, String key)
    {
        // Only "o" is sent as typed; any other value sends RETURN, so both ways of opening can be
        // exercised.
        if (key.equals("o"))
        {
            useShortcut(key);
        }
        else
        {
            // default to RETURN, this can be any key, which is not 'o'
            useShortcut(Keys.RETURN);
        }

        // Confirms the open by polling the text of the "stub" element against fileName, allowing
        // up to the PAGE_LOAD timeout.
        Poller.waitUntil(
                elementFinder.find(By.className("stub")).timed().getText(),
                Matchers.equalTo(fileName),
                Poller.by(timeouts.timeoutFor(TimeoutType.PAGE_LOAD)));
    }

    public String getCurrentFileName()
    {
        // Reads the text once through the raw driver, with no waiting.
        return driver.findElement(By.className("stub")).getText();
    }

    public String getFocusedFileName()
    {
        return fileTable.getFocusedRow().getFileName();
    }

    public LabelList getLabelList()
    {
        Poller.waitUntilTrue(elementFinder.find(By.id("label-list-container")).timed().isVisible());
        return pageBinder.bind(LabelList.class);
    }

    public void findFiles(final String value)
    {
        // Holds the table's result set id from before filtering; a different id after setFilter
        // marks fresh results.
        final String resultSetId = fileTable.getAttribute("data-result-set-id");
        getFileFinder().setFilter(value);

        Poller.waitUntilTrue(Queries.forSupplier(timeouts, new Supplier<Boolean>()
        {
            @Override
            public Boolean get()
            {
                try
                {
                    // Polling stops when the attribute no longer equals the old id. A stale
                    // element while the table re-renders counts as not done yet, so polling goes
                    // on.
                    return !fileTable.hasAttribute("data-result-set-id", resultSetId);
                }
                catch (StaleElementReferenceException e)
                {
                    // Ignore
                    return false;
                }
            }
        }));
    }

    public CloneRepo getCloneRepo()
    {
        return cloneRepo;
    }

    @Override
    public String getUrl()
    {
        String url = super.getUrl();
        if (line != null)
        {
            url += "#" + line;
        }
        return url;
    }

    private FileFinder getFileFinder()
    {
        // Binds a new FileFinder on each call; no instance is kept.
        return pageBinder.bind(FileFinder.class);
    }

    /**
     * Get the watch repository dialog element.
     *
     * @return the watch repository dialog element.
     */
    public PageElement getWatchRepositoryFeatureDiscoveryDialog()
    {
        final PageElement dialog = elementFinder.find(
                By.id("feature-discovery-watch-repository_watch-repository"));
        // Blocks until the discovery dialog is visible, then returns it for the caller to inspect.
        Poller.waitUntilTrue(dialog.timed().isVisible());

        return dialog;
    }

    /**
     * Wraps the protocol selector; whether it is present decides where clone elements are
     * searched.
     */
    public static class CloneRepo extends LegacyElementPageObject
    {
        static final String ID = "repository-protocol-selector";
        static final String HTTP_CLONE_ID = "http-clone-url";

        @Inject
        protected PageElementFinder globalFinder;

        public CloneRepo(@Nonnull PageElement element)
        {
            super(element);
        }

        public CloneRepo(By locator, TimeoutType timeoutType)
        {
            super(locator, timeoutType);
        }

        public String getHttpCloneUrl()
        {
            return findCloneMethodElement(HTTP_CLONE_ID).getAttribute("data-clone-url");
        }

        public boolean isMultipleCloneMethods()
        {
            // Treats the presence of the selector as meaning the page offers multiple clone
            // methods.
            return isPresent();
        }

        protected PageElement findCloneMethodElement(String cloneElementId)
        {
            // With a selector present, the id is searched inside it; without one, globalFinder
            // searches the whole page.
            if (isMultipleCloneMethods())
            {
                return find(By.id(cloneElementId));
            }
            else
            {
                return globalFinder.find(By.id(cloneElementId));
            }
        }
    }
}

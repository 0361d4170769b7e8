package com.atlassian.webdriver.bitbucket.page.compare;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.FileTree;
import com.atlassian.webdriver.bitbucket.element.UnifiedDiffFileContent;
import com.atlassian.webdriver.utils.by.ByDataAttribute;

import org.openqa.selenium.By;

/**
 * Page object for the diff tab of the compare page.
 */
public class DiffComparePage extends ComparePage {

    /**
     * Builds the "compare-diff-tab" module key. '1' is the keyboard shortcut for this tab.
     */
    static final String TAB_NAME = "diff";
    static final char TAB_KEYBOARD_SHORTCUT = '1';

    @ElementBy(className = "file-tree-container", pageElementClass = FileTree.class)
    private FileTree tree;

    @ElementBy(cssSelector = ".file-content", pageElementClass = UnifiedDiffFileContent.class)
    protected UnifiedDiffFileContent fileContent;

    public DiffComparePage(String projectKey, String slug) {
        super(projectKey, slug, TAB_NAME);
    }

    /**
     * destination becomes the target branch in the URL. Opens the diff tab.
     */
    public DiffComparePage(String projectKey, String slug, String source, String destination) {
        super(projectKey, slug, source, destination);
        this.tab = TAB_NAME;
    }

    @Override
    public void doWait() {
        // wait for the file tree to clear-up
        // this way we can be certain that comparing the file tree for different branches works correctly
        Poller.waitUntilFalse(elementFinder.find(By.cssSelector(".file-tree-wrapper .spinner")).timed().isPresent());

        super.doWait();
    }

    @Override
    public CommitsComparePage switchTab() {
        return switchTab(CommitsComparePage.class, CommitsComparePage.TAB_NAME);
    }

    @Override
    public CommitsComparePage switchTabUsingKeyboard() {
        return switchTab(CommitsComparePage.class, CommitsComparePage.TAB_KEYBOARD_SHORTCUT);
    }

    public boolean hasCommentsSwitch() {
        // Looks for an item with data-key "hideComments" inside the diff options dropdown. It
        // checks presence only, with no waiting.
        return elementFinder.find(By.className("diff-options-dropdown")).find(ByDataAttribute.byData("key", "hideComments")).isPresent();
    }

    public UnifiedDiffFileContent getDiff() {
        return fileContent;
    }

    public FileTree getTree() {
        return tree;
    }
}

package com.atlassian.webdriver.bitbucket.page.compare;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.CommitList;

import org.openqa.selenium.By;

/**
 * Page object for the commits tab of the compare page.
 */
public class CommitsComparePage extends ComparePage {

    /**
     * Builds the "compare-commits-tab" module key used when switching tabs by mouse. '2' is the
     * key typed to switch to this tab by keyboard.
     */
    static final String TAB_NAME = "commits";
    static final char TAB_KEYBOARD_SHORTCUT = '2';

    @ElementBy(className = "commits-table", pageElementClass = CommitList.class)
    private CommitList commitList;

    public CommitsComparePage(String projectKey, String slug) {
        super(projectKey, slug, TAB_NAME);
    }

    @Override
    public void doWait() {
        // The spinner is waited out before the base wait runs.
        waitForSpinner();
        super.doWait();
    }

    public CommitList getCommits() {
        // by default, the spinner indicates that the commit list is initialising so we need to wait for it to disappear
        waitForSpinner();

        return commitList;
    }

    @Override
    public DiffComparePage switchTab() {
        return switchTab(DiffComparePage.class, DiffComparePage.TAB_NAME);
    }

    @Override
    public DiffComparePage switchTabUsingKeyboard() {
        return switchTab(DiffComparePage.class, DiffComparePage.TAB_KEYBOARD_SHORTCUT);
    }

    private void waitForSpinner() {
        // Waits on visibility, so this also passes when the spinner is not in the page at all.
        Poller.waitUntilFalse(elementFinder.find(By.className("commits-table-spinner")).timed().isVisible());
    }
}

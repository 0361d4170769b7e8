package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.webdriver.bitbucket.element.RevisionHistoryDialog;

/**
 * A page that shows a file at a revision picked from the file's revision history.
 */
public interface HasRevisionPicker
{
    RevisionHistoryDialog getRevisionHistoryDialog();

    /**
     * Picks the revision from the history and waits until the page shows the file at it.
     *
     * @param revision the full commit id
     * @return the page at that revision
     */
    HasRevisionPicker loadUntilRevision(String revision);
}

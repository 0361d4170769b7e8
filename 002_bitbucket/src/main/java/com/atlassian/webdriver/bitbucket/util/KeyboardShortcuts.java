package com.atlassian.webdriver.bitbucket.util;

import com.atlassian.pageobjects.elements.PageElement;

/**
 * The page's keyboard shortcuts, typed into an element (usually the {@code body}).
 */
public class KeyboardShortcuts
{
    private KeyboardShortcuts()
    {
    }

    /**
     * Opens the edit dialog of the pull request shown.
     */
    public static void editPullRequest(PageElement element)
    {
        element.type("e");
    }

    /**
     * Moves to the next change of the file shown.
     */
    public static void moveToNextSecondary(PageElement element)
    {
        element.type("n");
    }

    /**
     * Moves to the previous change of the file shown.
     */
    public static void moveToPreviousSecondary(PageElement element)
    {
        element.type("p");
    }
}

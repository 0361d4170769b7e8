package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;

/**
 * The dialog that deletes a repository shortcut, opened from the shortcut's actions menu.
 */
public class RepositoryShortcutDeleteDialog extends RepositoryShortcutDialog
{
    public RepositoryShortcutDeleteDialog(PageElement pageElement)
    {
        super(pageElement);
    }
}

package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;

/**
 * The dialog that edits a repository shortcut, opened from the shortcut's actions menu.
 */
public class RepositoryShortcutEditDialog extends RepositoryShortcutDialog
{
    public RepositoryShortcutEditDialog(PageElement pageElement)
    {
        super(pageElement);
    }
}

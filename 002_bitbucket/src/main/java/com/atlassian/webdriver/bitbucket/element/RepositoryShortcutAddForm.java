package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.WebDriverLocatable;

import org.openqa.selenium.By;

/**
 * The form of the add-shortcut dialog of a repository's sidebar, {@code #add-shortcut-dialog}.
 */
public class RepositoryShortcutAddForm extends AuiForm
{
    public RepositoryShortcutAddForm(By by, WebDriverLocatable context)
    {
        super(by, context);
    }
}

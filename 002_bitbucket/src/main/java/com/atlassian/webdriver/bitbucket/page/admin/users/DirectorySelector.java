package com.atlassian.webdriver.bitbucket.page.admin.users;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import javax.annotation.Nonnull;

/**
 * The user directory select on the "Manage Users" page.
 */
public class DirectorySelector extends AbstractElementPageObject
{
    public DirectorySelector(@Nonnull PageElement container)
    {
        super(container);
    }
}

package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;

import javax.annotation.Nonnull;

/**
 * Where a repository's settings come from: its project's, or its own.
 */
public class AdminInheritanceSettings extends AbstractElementPageObject
{
    public AdminInheritanceSettings(@Nonnull PageElement container)
    {
        super(container);
    }
}

package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;

import javax.annotation.Nonnull;

/**
 * The selector of a project's settings page that restricts what its repositories may change.
 */
public class ProjectSettingsRestrictionSelector extends AbstractElementPageObject
{
    public ProjectSettingsRestrictionSelector(@Nonnull PageElement container)
    {
        super(container);
    }
}

package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;

/**
 * The inline dialog of a pull request's diff that picks the commits to show,
 * {@code #inline-dialog-commit-selector} with its {@code .commit-list}.
 */
public class CommitSelector extends AbstractElementPageObject
{
    public CommitSelector(PageElement container)
    {
        super(container);
    }
}

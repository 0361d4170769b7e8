package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;

import javax.annotation.Nonnull;

/**
 * The picker of the server's language, looked up within the element it is built over.
 */
public class LocaleSelector extends AbstractElementPageObject
{
    public LocaleSelector(@Nonnull PageElement container)
    {
        super(container);
    }
}

package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;

import javax.annotation.Nonnull;

/**
 * The language picker of a form; {@code container} is the element that holds it.
 */
public class LocaleSelector
{
    private final PageElement container;

    public LocaleSelector(@Nonnull PageElement container)
    {
        this.container = container;
    }
}

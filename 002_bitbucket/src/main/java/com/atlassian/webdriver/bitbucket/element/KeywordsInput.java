package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;

import javax.annotation.Nonnull;

/**
 * An input of keywords, such as the commit messages a check lets through.
 */
public class KeywordsInput extends AbstractElementPageObject
{
    public KeywordsInput(@Nonnull PageElement container)
    {
        super(container);
    }
}

package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;

import javax.annotation.Nonnull;

/**
 * An option of the {@link OwnerSelect}: an owner, by the name it shows.
 */
public class OwnerOption extends AbstractElementPageObject
{
    public OwnerOption(@Nonnull PageElement container)
    {
        super(container);
    }

    public String getText()
    {
        return container.getText();
    }
}

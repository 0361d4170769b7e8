package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.openqa.selenium.By;

/**
 * An option of a select that stands for an access key, known by its label,
 * {@code .access-key-label}.
 */
public class AccessKeyOption extends IdOption
{
    public AccessKeyOption(@Nonnull PageElement container)
    {
        super(container);
    }

    @Nonnull
    public PageElement getLabel()
    {
        return container.find(By.className("access-key-label"));
    }

    @Nullable
    @Override
    public String getId()
    {
        return getLabel().getText();
    }
}

package com.atlassian.webdriver.applinks.component;

import com.atlassian.pageobjects.elements.PageElement;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * One item of an applink row's action drop-down: an {@code li} that names its action in
 * {@code data-action} and holds the link or button to click.
 */
public class DropDownItem
{
    public static final Function<DropDownItem, String> TO_NAME = DropDownItem::getName;

    private final PageElement item;

    public DropDownItem(@Nonnull PageElement item)
    {
        this.item = Preconditions.checkNotNull(item);
    }

    public static Predicate<DropDownItem> hasAction(final String action)
    {
        return item -> action.equals(item.getAction());
    }

    public String getName()
    {
        return item.getText().trim();
    }

    public String getAction()
    {
        return item.getAttribute("data-action");
    }

    public void click()
    {
        item.find(By.cssSelector("a, button")).click();
    }
}

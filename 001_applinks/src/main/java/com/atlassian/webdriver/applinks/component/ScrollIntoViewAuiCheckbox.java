/*
 * Changes how an AUI checkbox is toggled. check and uncheck click only when the current state
 * differs from the one asked for. The click goes to the label whose for attribute matches the
 * checkbox id, after that label has been scrolled into view. The constructors pass their arguments
 * straight to AuiCheckbox.
 */
package com.atlassian.webdriver.applinks.component;

import com.atlassian.aui.auipageobjects.AuiCheckbox;
import com.atlassian.aui.auipageobjects.AuiFormField;
import com.atlassian.pageobjects.elements.CheckboxElement;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.applinks.util.ApplinksPageElementUtils;

import jakarta.annotation.Nonnull;

import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;

/**
 * Extension of {@link AuiCheckbox} that scrolls the checkbox element into view before clicking it.
 * Checking/unchecking the checkbox works by clicking on the associated label element.
 */
public class ScrollIntoViewAuiCheckbox extends AuiCheckbox
{
    public ScrollIntoViewAuiCheckbox(By locator)
    {
        super(locator);
    }

    public ScrollIntoViewAuiCheckbox(By locator, TimeoutType defaultTimeouts)
    {
        super(locator, defaultTimeouts);
    }

    public ScrollIntoViewAuiCheckbox(WebDriverLocatable container, TimeoutType defaultTimeouts)
    {
        super(container, defaultTimeouts);
    }

    public ScrollIntoViewAuiCheckbox(By locator, WebDriverLocatable container)
    {
        super(locator, container);
    }

    public ScrollIntoViewAuiCheckbox(By locator, WebDriverLocatable container, TimeoutType defaultTimeouts)
    {
        super(locator, container, defaultTimeouts);
    }

    @Override
    public CheckboxElement check()
    {
        // A click toggles the box, so this guard is what makes check idempotent; without it,
        // checking a box that is already checked would uncheck it.
        if (!isSelected())
        {
            scrollIntoViewAndClick();
        }
        return this;
    }

    @Override
    public CheckboxElement uncheck()
    {
        // Same guard in reverse: an unchecked box is left alone rather than toggled back on.
        if (isSelected())
        {
            scrollIntoViewAndClick();
        }
        return this;
    }

    private void scrollIntoViewAndClick()
    {
        // The element returned by scrollIntoView is the one clicked, so the label is in view at
        // the moment of the click.
        ApplinksPageElementUtils.scrollIntoView(driver, getAssociatedLabel()).click();
    }

    @Nonnull
    private PageElement getAssociatedLabel()
    {
        final String fieldId = getId();
        // The label is matched through the id, so a null or empty id leaves nothing to match and
        // fails at once instead of searching for label[for=""].
        if (fieldId == null || fieldId.isEmpty())
        {
            throw new NoSuchElementException("A form field needs to have the 'id' which must be referenced by the associated label");
        }

        // For an id of "enable" this builds the selector label[for="enable"]. The search uses the
        // checkbox's own default timeout.
        return elementFinder.find(
                By.cssSelector("label[for=\"" + fieldId + "\"]"),
                AuiFormField.LabelRequiredElement.class,
                getDefaultTimeout());
    }
}

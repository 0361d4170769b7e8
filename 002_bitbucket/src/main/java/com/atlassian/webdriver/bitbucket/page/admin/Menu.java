package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;

import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;

/**
 * Base page object for a dropdown menu that is opened and closed by clicking a trigger element. Items are selected
 * by opening the menu, clicking the matching enabled list item and closing the menu again.
 */
public abstract class Menu<T extends Menu<T, I>, I>
{
    private final PageElementFinder finder;
    private final PageElement trigger;
    /**
     * menuId names the list element. It is used both to test whether the menu is open and to find
     * the items.
     */
    private final String menuId;

    public Menu(final PageElementFinder finder, final By triggerSelector, final String menuId)
    {
        this.finder = finder;
        // The trigger is located once here and reused for every open and close.
        this.trigger = finder.find(triggerSelector);
        this.menuId = menuId;
    }

    /**
     * <ol>
     *  <li>open the list</li>
     *  <li>choose the expected state</li>
     *  <li>close the list</li>
     * </ol>
     * This operation should yield self, to allow for piping of invocations.
     *
     * @param item the item to select
     * @return self
     */
    public T select(final I item)
    {
        final PageElement menu = openMenu();
        try
        {
            // Only enabled items are considered, and the first match is clicked. With no match it
            // throws IllegalStateException, and the menu is still closed.
            menu.findAll(By.tagName("li")).stream()
                    .filter(Menu::isEnabled)
                    .filter(filterForItem(item))
                    .findFirst()
                    .orElseThrow(illegalStateException("Unable to find menu for '%s'.", item)).click();

            // A click that lands but does not change the selection fails here rather than later.
            if (!isSelected(item))
            {
                throw new IllegalStateException(String.format("Clicking didn't select '%s'.", item));
            }
        }
        finally
        {
            // Runs even when lookup or verification throws, so a failed select never leaves the
            // menu open for the next step.
            closeMenu();
        }

        return self();
    }

    /**
     * How to find the given item.
     *
     */
    protected abstract Predicate<PageElement> filterForItem(final I item);

    /**
     * Human friendly identification for the menu.
     */
    protected abstract String getId();

    /**
     * Every dropdowns leverage different identification mechanisms to allow for,
     * most notably, WebDriver to read the state of a particular instance.
     *
     * A suggestion for this, would be to use the {@link #getSelected()}, read the text of the trigger,
     * or use JavaScript to read the intrinsic values.
     *
     * @param item the expected item
     * @return <code>true</code> if the given item is selected, else <code>false</code>
     */
    protected abstract boolean isSelected(final I item);

    /**
     * Type safe shortcut to this instance.
     *
     * @return self
     */
    protected abstract T self();

    /**
     * Try to extract non-whitespace text from the given element.
     *
     * @param element the source of text
     * @return the text, or <code>null</code>
     */
    protected static String text(final PageElement element)
    {
        // Both a null element and blank text give null. Surrounding whitespace is stripped, e.g. "
        // Main " becomes "Main".
        return element == null ? null : StringUtils.stripToNull(element.getText());
    }

    /**
     * Returns a {@link Supplier} of an {@link IllegalStateException} based on a properly formatted
     * {@link String#format(String, Object...) String}.
     *
     * @param message the exception message
     * @param args each argument to the format
     * @return an exception factory to create an {@link IllegalStateException#IllegalStateException(String)}
     * based on a properly formatted {@link String#format(String, Object...) String}
     */
    private static Supplier<RuntimeException> illegalStateException(final String message, final Object... args)
    {
        // The message is formatted only when the supplier runs, that is, only on failure.
        return () -> new IllegalStateException(String.format(message, args));
    }

    private static boolean isEnabled(final PageElement element)
    {
        // The item must pass WebDriver's enabled check and also not carry disabled="true" (any
        // case). A missing attribute counts as enabled.
        return element.isEnabled() && !Boolean.valueOf(element.getAttribute("disabled"));
    }

    /**
     * Close the menu if it is open by clicking the trigger, and check that it was indeed closed.
     */
    private void closeMenu()
    {
        // Clicking the trigger toggles the menu, so it is clicked only when the menu is open. A
        // menu still open afterwards is an error.
        if (isMenuOpen())
        {
            trigger.click();
            if (isMenuOpen())
            {
                throw new RuntimeException("Trigger did not close the menu.");
            }
        }
    }

    /**
     * Finds the visible list element of the menu.
     *
     * @return the visible menu list element
     */
    private PageElement getActiveListElement()
    {
        // Several elements may share menuId. The first visible one is the open menu.
        return finder.findAll(By.id(menuId)).stream()
                .filter(PageElement::isVisible)
                .findFirst().orElseThrow(illegalStateException("Unable to find menu '%s'", getId()));
    }

    protected String getSelected()
    {
        return trigger.getText();
    }

    private boolean isMenuOpen()
    {
        // Several elements may share menuId. The menu is open while any of them is visible.
        return finder.findAll(By.id(menuId)).stream().anyMatch(PageElement::isVisible);
    }

    private PageElement openMenu()
    {
        // Clicks only when closed, since a second click would close the menu again.
        if (!isMenuOpen())
        {
            trigger.click();
            if (!isMenuOpen())
            {
                throw new RuntimeException("Trigger did not open the menu.");
            }
        }

        return getActiveListElement();
    }
}

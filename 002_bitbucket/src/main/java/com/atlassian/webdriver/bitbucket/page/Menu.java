/*
 * Base for dropdown menu page objects. Subclasses supply an id, the typed self reference, a filter
 * that matches an item's element, and a check for whether an item is selected. The menu counts as
 * open when any element with menuId is visible, and clicking the trigger toggles it. select opens
 * the menu if needed, clicks the first enabled matching item, verifies the selection, and closes
 * the menu in a finally block.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;

import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;

/**
 * Represents a dropdown choice menu.
 */
public abstract class Menu<T extends Menu<T, I>, I> {
    private final PageElementFinder finder;
    private final PageElement trigger;
    private final String menuId;

    public Menu(PageElementFinder finder, By triggerSelector, String menuId) {
        this.finder = finder;
        this.trigger = finder.find(triggerSelector);
        this.menuId = menuId;
    }

    protected abstract String getId();
    protected abstract T self();
    protected abstract Predicate<PageElement> filterForItem(I item);
    protected abstract boolean isSelected(I item);


    /**
     * Throws IllegalStateException when no enabled item matches or when the click is not reflected
     * by isSelected. The finally block still attempts to close the menu in either case.
     */
    public T select(I item) {
        PageElement menu = openMenu();
        try {
            menu.findAll(By.tagName("li"))
                    .stream()
                    .filter(Menu::isEnabled)
                    .filter(filterForItem(item))
                    .findFirst()
                    .orElseThrow(illegalStateException("Unable to find menu for '%s'.", item))
                    .click();
            if (!isSelected(item)) {
                throw new IllegalStateException(String.format("Clicking didn't select '%s'.", item));
            }
        } finally {
            closeMenu();
        }

        return self();
    }

    protected static String text(PageElement element) {
        if (element == null) return null;
        // Blank or whitespace-only text becomes null.
        return StringUtils.stripToNull(element.getText());
    }

    private static Supplier<RuntimeException> illegalStateException(String msg, Object... args) {
        return () -> new IllegalStateException(String.format(msg, args));
    }

    private static boolean isEnabled(PageElement element) {
        // Boolean.valueOf is true only for the text "true" in any case, so a missing attribute
        // leaves the element enabled.
        return element.isEnabled() && !Boolean.valueOf(element.getAttribute("disabled"));
    }

    private void closeMenu() {
        if (isMenuOpen()) {
            trigger.click();

            if (isMenuOpen()) {
                throw new RuntimeException("Trigger did not close the menu.");
            }
        }
    }

    /**
     * Several elements may share menuId, so the first visible one is used. If none is visible,
     * this throws IllegalStateException.
     */
    private PageElement getActiveListElement() {
        return finder
                .findAll(By.id(menuId))
                .stream()
                .filter(PageElement::isVisible)
                .findFirst()
                .orElseThrow(illegalStateException("Unable to find menu '%s'", getId()));
    }

    /**
     * Returns the trigger's raw text, unlike text, which strips it.
     */
    protected String getSelected() {
        return trigger.getText();
    }

    private boolean isMenuOpen() {
        return finder.findAll(By.id(menuId)).stream().anyMatch(PageElement::isVisible);
    }

    /**
     * Does nothing to the trigger if the menu is already open, because a second click would close
     * it again.
     */
    private PageElement openMenu() {
        if (!isMenuOpen()) {
            trigger.click();

            if (!isMenuOpen()) {
                throw new RuntimeException("Trigger did not open the menu.");
            }
        }
        return getActiveListElement();
    }
}

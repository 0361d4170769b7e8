/*
 * Mirror clone selector menu whose items are plain strings, each matched by the text of its
 * .mirror-name element rather than by the whole item's text.
 */
package com.atlassian.webdriver.bitbucket.page.admin.mirror;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.webdriver.bitbucket.page.admin.Menu;

import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;

public class TextMenu extends Menu<TextMenu, String> {
    protected static final String ID = "mirroring-clone-selector";
    private static final String mirrorNameSelector = ".mirror-name";

    public TextMenu(PageElementFinder finder, By triggerSelector, String menuId) {
        super(finder, triggerSelector, menuId);
    }

    @Override
    protected Predicate<PageElement> filterForItem(String item) {
        // Exact, case-sensitive match; a name with any extra or missing text does not match.
        return element -> item.equals(text(element));
    }

    @Override
    protected String getId() {
        return ID;
    }

    @Override
    protected boolean isSelected(String item) {
        // StringUtils.equals is null-safe, so a null item counts as selected when getSelected also
        // returns null.
        return StringUtils.equals(getSelected(), item);
    }

    @Override
    protected TextMenu self() {
        return this;
    }

    protected static String text(final PageElement element) {
        // A null element passes null on to Menu.text instead of throwing here.
        return Menu.text(element == null ? null : element.find(By.cssSelector(mirrorNameSelector)));
    }
}

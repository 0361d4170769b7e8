/*
 * Menu that picks HTTP or SSH for a clone URL. The base Menu drives opening and clicking. This
 * class supplies how an item element and the current selection map to a Protocol, by
 * case-insensitive name.
 */
package com.atlassian.webdriver.bitbucket.page.admin.mirror;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.webdriver.bitbucket.page.admin.Menu;

import java.util.function.Predicate;

import org.openqa.selenium.By;

/**
 * The menu choosing the protocol of a clone URL; items and trigger show the protocol's name.
 */
public class ProtocolMenu extends Menu<ProtocolMenu, Protocol> {
    protected static final String ID = "repository-protocol-selector";

    public ProtocolMenu(PageElementFinder finder, By triggerSelector, String menuId) {
        super(finder, triggerSelector, menuId);
    }

    @Override
    protected Predicate<PageElement> filterForItem(Protocol item) {
        // Case is ignored, so an item showing http still matches HTTP.
        return element -> item.name().equalsIgnoreCase(text(element));
    }

    @Override
    protected String getId() {
        return ID;
    }

    @Override
    protected boolean isSelected(Protocol item) {
        // The selection text is compared the same way, e.g. a trigger showing ssh marks SSH as
        // selected.
        return item.name().equalsIgnoreCase(getSelected());
    }

    @Override
    protected ProtocolMenu self() {
        return this;
    }
}

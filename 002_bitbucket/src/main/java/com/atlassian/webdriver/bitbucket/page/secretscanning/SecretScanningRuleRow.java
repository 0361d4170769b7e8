/*
 * Wraps one rule row of the list table, reading its name and two pattern cells from inside the row
 * and opening its actions menu. The menu content is looked up with the page-wide finder rather
 * than inside the row, since the shown code searches the whole page for it.
 */
package com.atlassian.webdriver.bitbucket.page.secretscanning;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import org.openqa.selenium.By;

public class SecretScanningRuleRow extends AbstractElementPageObject {
    private final PageElementFinder elementFinder;

    public SecretScanningRuleRow(PageElement container, PageElementFinder elementFinder) {
        super(container);
        this.elementFinder = elementFinder;
    }

    public String getName() {
        return container.find(By.className("rule-name")).getText();
    }

    public String getLinePattern() {
        // Relies on cell order: the first pattern element holds the line pattern and the second
        // holds the path pattern. A row with fewer than two throws IndexOutOfBoundsException.
        return container.findAll(By.className("pattern")).get(0).getText();
    }

    public String getPathPattern() {
        return container.findAll(By.className("pattern")).get(1).getText();
    }

    public SecretScanningRuleActionsMenu openActions() {
        container.find(By.cssSelector("[data-testid='actions-menu--trigger']")).click();

        PageElement dropList = elementFinder.find(By.cssSelector("[data-testid='actions-menu--content']"));
        Poller.waitUntilTrue(dropList.timed().isVisible());

        // The row's data-testid must be an integer rule id, which is handed to the menu.
        // Integer.parseInt throws NumberFormatException for any other value.
        return pageBinder.bind(SecretScanningRuleActionsMenu.class, dropList, Integer.parseInt(container.getAttribute("data-testid")));
    }
}

package com.atlassian.webdriver.bitbucket.element.builds;

import com.atlassian.bitbucket.test.BuildStatusTestHelper;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BuildStatusIcon;

import java.util.List;
import java.util.stream.Collectors;

import org.openqa.selenium.By;

/**
 * One build of a builds page, a {@code .build-row}: its key, its state and the actions its
 * dropdown offers. The dropdown opens outside the row, so it is looked up on the whole page.
 */
public class BuildResultRow
{
    private final PageElementFinder elementFinder;
    private final PageElement row;

    public BuildResultRow(PageElementFinder elementFinder, PageElement row)
    {
        this.elementFinder = elementFinder;
        this.row = row;
    }

    public String getBuildKey()
    {
        return row.getAttribute("data-build-key");
    }

    /**
     * @return the state its build status icon shows
     */
    public BuildStatusTestHelper.State getState()
    {
        return new BuildStatusIcon(row.find(By.className("build-icon"))).getState();
    }

    /**
     * Opens the row's actions dropdown, the element its trigger's {@code aria-controls} names.
     *
     * @return the actions it offers; none when the row has no actions trigger
     */
    public List<ActionItem> getActions()
    {
        PageElement trigger = row.find(By.className("build-actions-trigger"));
        if (!trigger.isPresent())
        {
            return List.of();
        }
        trigger.click();
        PageElement dropdown = elementFinder.find(By.id(trigger.getAttribute("aria-controls")));
        Poller.waitUntilTrue(dropdown.timed().isVisible());
        return dropdown.findAll(By.cssSelector("[role=menuitem]")).stream()
                .map(ActionItem::new)
                .collect(Collectors.toList());
    }
}

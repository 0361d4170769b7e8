package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * The sidebar of a project or repository page, {@code .aui-sidebar}: it is collapsed when its
 * {@code aria-expanded} is {@code false}, and its action links sit in {@code .aui-sidebar-actions}.
 */
public class AUISideBar extends AbstractElementPageObject
{
    public AUISideBar(@Nonnull PageElement container)
    {
        super(container);
    }

    public boolean isCollapsed()
    {
        return "false".equals(container.getAttribute("aria-expanded"));
    }

    /**
     * Collapses an expanded sidebar, or expands a collapsed one, through its toggle button, and
     * waits until it has.
     */
    public AUISideBar toggle()
    {
        String expanded = isCollapsed() ? "true" : "false";
        find(By.className("aui-sidebar-toggle")).click();
        Poller.waitUntilTrue(container.timed().hasAttribute("aria-expanded", expanded));
        return this;
    }

    public Iterable<LinkElement> getActionsLinks()
    {
        return container.findAll(By.cssSelector(".aui-sidebar-actions a"), LinkElement.class);
    }
}

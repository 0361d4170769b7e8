package com.atlassian.webdriver.bitbucket.page.admin.hooks;

import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.hooks.RepositoryHookRow;
import com.atlassian.webdriver.bitbucket.page.BaseRepositoryPage;

import org.openqa.selenium.By;

/**
 * A repository's or a project's hooks: a row for each hook, with the menu that enables, disables
 * or inherits it and the dialog that configures it.
 *
 * @param <T> the type each hook row is bound as
 */
public class RepositoryHooksPage<T extends RepositoryHookRow> extends BaseRepositoryPage
{
    private final Class<T> rowClass;

    public RepositoryHooksPage(String projectKey, String slug, Class<T> rowClass)
    {
        super(projectKey, slug);
        this.rowClass = rowClass;
    }

    /**
     * A project's hooks page, which has no repository slug.
     */
    public RepositoryHooksPage(String projectKey, Class<T> rowClass)
    {
        this(projectKey, null, rowClass);
    }

    /**
     * @param key the hook's key
     * @return the hook's row
     */
    public T getHook(String key)
    {
        return pageBinder.bind(rowClass, content.find(By.cssSelector("tr[data-hook-key='" + key + "']")), this);
    }

    @Override
    public String getUrl()
    {
        return String.format("/projects/%s%s/settings/hooks", projectKey, slug == null ? "" : "/repos/" + slug);
    }

    /**
     * Saves the restriction a row's menu has just added, in the dialog that asks to confirm it.
     */
    public void clickSaveWithNewRestriction()
    {
        elementFinder.find(By.cssSelector("#hook-restriction-dialog .aui-button-primary")).click();
        Poller.waitUntilFalse(elementFinder.find(By.id("hook-restriction-dialog")).timed().isVisible());
    }
}

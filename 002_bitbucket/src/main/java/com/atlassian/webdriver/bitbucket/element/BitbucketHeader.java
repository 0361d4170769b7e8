/*
 * Implements the framework's Header over the header element: login state comes from asking the
 * page for the current user name through JavaScript, logout goes through the user menu, and the
 * websudo banner is looked up in the whole page.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.component.Header;
import com.atlassian.pageobjects.component.WebSudoBanner;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.BitbucketTestedProduct;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;

/**
 * The page header, {@code #header}, with the user menu.
 */
public class BitbucketHeader extends AbstractElementPageObject implements Header
{
    @Inject
    private JavascriptExecutor javascriptExecutor;

    public BitbucketHeader(@Nonnull PageElement container)
    {
        super(container);
    }

    @Override
    public boolean isLoggedIn()
    {
        // Logged in means the page gave back a non-null user name.
        return BitbucketTestedProduct.getCurrentUserName(javascriptExecutor) != null;
    }

    /**
     * Logs out through the user menu's logout link.
     */
    @Override
    public <M extends Page> M logout(Class<M> nextPage)
    {
        find(By.className("user-dropdown-trigger")).click();
        // The logout link is searched in the whole page, not just the header, once the trigger has
        // opened the menu.
        elementFinder.find(By.id("logout-link")).click();
        return pageBinder.bind(nextPage);
    }

    @Override
    public WebSudoBanner getWebSudoBanner()
    {
        PageElement banner = elementFinder.find(By.id("websudo-banner"));
        // The banner's visibility is read again each time the returned banner is asked, not once
        // here.
        return banner::isVisible;
    }
}

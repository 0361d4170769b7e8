package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.WebDriverLocators;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.page.AboutPage;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;

import org.junit.Test;
import org.openqa.selenium.By;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HeaderMenusTest extends BrowserTestBase
{
    @Test
    public void userMenuReadsTheCurrentUserAndOpens()
    {
        product.visit(BitbucketLoginPage.class).login("user", "user", AboutPage.class);
        UserDropdown menu = userMenu();

        assertTrue(menu.isLoggedIn());
        assertEquals("user", menu.getCurrentUsername());
        assertTrue(menu.clickTrigger().isVisible());
    }

    @Test
    public void userMenuOfAnAnonymousVisitorHasNoUser()
    {
        product.visit(AboutPage.class);
        UserDropdown menu = userMenu();

        assertFalse(menu.isLoggedIn());
        assertNull(menu.getCurrentUsername());
    }

    private static UserDropdown userMenu()
    {
        return product.getPageBinder().bind(UserDropdown.class, By.className("user-menu"), WebDriverLocators.root());
    }
}

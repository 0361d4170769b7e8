/*
 * Checks the shared product in two ways. Visiting the login page must bind the product's own login
 * page, and the current user name must go from null to the administrator after sign-in. The
 * JavascriptSessionStorage wrapper, built over the browser's driver, must return the value it
 * removes.
 */
package com.atlassian.webdriver.bitbucket;

import com.atlassian.pageobjects.page.HomePage;
import com.atlassian.pageobjects.page.LoginPage;
import com.atlassian.webdriver.bitbucket.page.BitbucketHomePage;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;

import org.junit.Test;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.html5.SessionStorage;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.instanceOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class BitbucketTestedProductTest extends BrowserTestBase
{
    @Test
    public void startsAndReadsTheLoggedInUser()
    {
        LoginPage loginPage = product.visit(LoginPage.class);
        assertThat(loginPage, instanceOf(BitbucketLoginPage.class));
        // No one is signed in yet because BrowserTestBase deletes every cookie before each test.
        assertNull(product.getCurrentUserName());

        HomePage<?> home = loginPage.loginAsSysAdmin(HomePage.class);

        assertThat(home, instanceOf(BitbucketHomePage.class));
        assertEquals("admin", product.getCurrentUserName());
    }

    @Test
    public void sessionStorageRemoveItemReturnsTheRemovedValue()
    {
        product.visit(BitbucketLoginPage.class);
        SessionStorage storage = new JavascriptSessionStorage((JavascriptExecutor) product.getTester().getDriver());
        storage.setItem("draft", "text");

        // removeItem must give back the stored text rather than null, and the storage must then
        // hold nothing at all.
        assertEquals("text", storage.removeItem("draft"));
        assertEquals(0, storage.size());
    }
}

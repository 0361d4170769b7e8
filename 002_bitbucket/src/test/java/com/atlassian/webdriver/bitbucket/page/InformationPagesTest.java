/*
 * Checks three pages that need no seeded data: the about page's notice and library list, the error
 * page's status for an unknown path, and the help window opened from the footer, which must close
 * and hand the driver back to the window it started from.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.webdriver.bitbucket.BrowserTestBase;

import javax.ws.rs.core.Response;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InformationPagesTest extends BrowserTestBase
{
    @Test
    public void aboutPageShowsCopyrightAndLibraries()
    {
        AboutPage about = product.visit(AboutPage.class);

        assertTrue(about.hasCopyrightNotice());
        assertThat(about.getLibraries(), hasItem("jQuery"));
    }

    @Test
    public void errorPageReadsTheStatus()
    {
        assertEquals(Response.Status.NOT_FOUND, product.visit(ErrorPage.class, "/no/such/page").getError());
    }

    @Test
    public void helpLinkOpensAWindowThatCloses()
    {
        WebDriver driver = product.getTester().getDriver();
        product.visit(AboutPage.class);
        // Handle of the only window before the help link opens another; after closing, the driver
        // must be back on it with no other window left.
        String first = driver.getWindowHandle();
        driver.findElement(By.id("footer-help-link")).click();

        DataCenterHelpPage help = product.getPageBinder().bind(DataCenterHelpPage.class);
        help.closeWindow();

        assertEquals(first, driver.getWindowHandle());
        assertEquals(1, driver.getWindowHandles().size());
    }
}

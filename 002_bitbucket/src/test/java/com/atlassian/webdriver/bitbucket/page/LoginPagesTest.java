/*
 * Exercises the login pages: normal login, a failed login, the captcha after repeated failures,
 * sign up, the next parameter of the URL and the legacy form. Sign up is switched off after every
 * test, so a test that enables it cannot leak into the rest.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginPagesTest extends BrowserTestBase
{
    @After
    public void disableSignUp()
    {
        store().setSignUpEnabled(false);
    }

    @Test
    public void logsInAndGoesToTheNextPage()
    {
        AboutPage about = product.visit(BitbucketLoginPage.class).login("user", "user", AboutPage.class);

        assertTrue(about.isHere());
        assertEquals("user", product.getCurrentUserName());
    }

    @Test
    public void wrongPasswordStaysOnTheLoginPage()
    {
        // loginFail returns the login page bound again, with the error message shown and the
        // entered username still filled in.
        BitbucketLoginPage page = product.visit(BitbucketLoginPage.class).loginFail("admin", "wrong", true);

        assertTrue(page.isHere());
        assertEquals("Invalid username or password.", page.getLoginMessage().getText());
        assertEquals("admin", page.getUsername());
    }

    @Test
    public void thirdWrongPasswordBringsACaptchaThatRefreshes()
    {
        store().addUser("guessed", "Guessed", "guessed@example.com", "right");
        BitbucketLoginPage first = product.visit(BitbucketLoginPage.class);
        // Three failures for the same user switch on the captcha, which the store then records for
        // that user; the image source is saved so a refresh can be seen as a change.
        BitbucketLoginPage page = first.loginFail("guessed", "wrong", false).loginFail("guessed", "wrong", false)
                .loginFail("guessed", "wrong", false);
        String image = page.getCaptchImage();

        page.clickCaptchaRefresh();
        // Waits first for a new image source, then for the browser to have loaded the image, since
        // naturalWidth stays 0 until it has.
        Poller.waitUntilFalse(Conditions.forSupplier(() -> image.equals(page.getCaptchImage())));
        Poller.waitUntilTrue(Conditions.forSupplier(() -> (Boolean) product.getTester().getDriver()
                .executeScript("return document.getElementById('captcha-image').naturalWidth > 0")));
        assertTrue(store().getUser("guessed").isCaptchaRequired());
    }

    @Test
    public void signUpLinkLeadsToTheSignUpPage()
    {
        // Sign up starts off because the @After turns it off; the page has to be visited again
        // after enabling it before the link shows.
        assertFalse(product.visit(BitbucketLoginPage.class).canSignUp());

        store().setSignUpEnabled(true);
        BitbucketLoginPage page = product.visit(BitbucketLoginPage.class);

        assertTrue(page.canSignUp());
        assertTrue(page.clickSignUp().isHere());
    }

    @Test
    public void loginFollowsTheNextParameterOfItsUrl()
    {
        // The next parameter is /about URL-encoded, so a successful login goes on to the about
        // page.
        product.getTester().getDriver().get(host.getBaseUrl() + "/login?next=%2Fabout");
        BitbucketLoginPage page = product.getPageBinder().bind(BitbucketLoginPage.class);

        assertTrue(page.login("user", "user", AboutPage.class).isHere());
    }

    @Test
    public void legacyFormLogsInAndKeepsItsParameters()
    {
        // The legacy page takes two flags and a permission, given here as a string and below as
        // the enum; the page reports the permission by its enum name.
        assertTrue(product.visit(BitbucketLegacyLoginPage.class, true, true, "REPO_READ").isEmbedded());

        BitbucketLegacyLoginPage page = product.visit(BitbucketLegacyLoginPage.class, true, false, Permission.REPO_READ);
        assertFalse(page.isEmbedded());
        assertEquals("REPO_READ", page.getPermission());

        AboutPage about = page.loginAsSysAdmin(AboutPage.class);

        assertTrue(about.isHere());
        assertEquals("admin", product.getCurrentUserName());
    }
}

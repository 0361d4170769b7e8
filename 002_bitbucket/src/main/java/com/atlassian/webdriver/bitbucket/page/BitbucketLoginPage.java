package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.bitbucket.test.DefaultFuncTestData;
import com.atlassian.pageobjects.DelayedBinder;
import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.binder.PageBindingWaitException;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.pageobjects.page.HomePage;
import com.atlassian.pageobjects.page.LoginPage;

import java.net.URISyntaxException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;
import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bitbucket Server login page.
 */
public class BitbucketLoginPage extends BitbucketPage implements LoginPage
{
    private static final String LOGIN_URL = "/login";
    private static final Logger log = LoggerFactory.getLogger(BitbucketLoginPage.class);

    @ElementBy(id = "login-button")
    private PageElement loginButton;

    @ElementBy(id = "username-field")
    private PageElement usernameField;

    @ElementBy(id = "password-field")
    private PageElement passwordField;

    @ElementBy(id = "login-message")
    private PageElement loginMessage;

    @ElementBy(id = "captcha-image")
    private PageElement captchaImage;

    @ElementBy(id = "captcha-refresh-button")
    private PageElement captchaRefreshButton;

    @ElementBy(cssSelector = "input[name='rememberMe']")
    private PageElement rememberMeCheckbox;

    @ElementBy(cssSelector = "[data-testid='remember-me-container']")
    private PageElement rememberMeHiddenPlaceholder;

    /**
     * When true, a successful login moves to the requested next page unless the 'next' URL
     * parameter already points there or that page is a HomePage. When false, the page the server
     * redirects to is bound as is.
     */
    private final boolean overrideNextParam;

    /**
     * Creates a login page which will rewrite the 'next' url parameter to go to the page
     * specified as the next page in {@link #login(String, String, Class, Object...)} if
     * the login is successful.
     */
    public BitbucketLoginPage()
    {
        this(true);
    }

    /**
     * Creates a login page
     *
     * @param overrideNextParam if true, then we will rewrite 'next' url parameter to go to the page
     *                          specified as the next page in {@link #login(String, String, Class, Object...)} if
     *                          the login is successful.  If false, we will simply follow the 'next' parameter
     *                          to the next page.
     */
    public BitbucketLoginPage(boolean overrideNextParam)
    {
        this.overrideNextParam = overrideNextParam;
    }

    public boolean canSignUp()
    {
        PageElement signUpLink = elementFinder.find(By.xpath("//a[contains(@href, '/signup')]"));

        // Each check waits up to the default timeout, so a page without the sign-up link takes
        // that long to return false.
        return signUpLink.timed().isPresent().byDefaultTimeout()
               && signUpLink.timed().isVisible().byDefaultTimeout();
    }

    public void clickCaptchaRefresh()
    {
        captchaRefreshButton.click();
    }

    public SignUpPage clickSignUp()
    {
        PageElement signUpLink = elementFinder.find(By.xpath("//a[contains(@href, '/signup')]"));
        Poller.waitUntilTrue(signUpLink.timed().isPresent());
        signUpLink.click();

        SignUpPage signUpPage = pageBinder.bind(SignUpPage.class);
        Poller.waitUntilTrue(signUpPage.isHereTimed());

        return signUpPage;
    }

    public String getCaptchImage()
    {
        return captchaImage.getAttribute("src");
    }

    public PageElement getLoginMessage()
    {
        return loginMessage;
    }

    public String getSuccessfulSignUpMessage()
    {
        PageElement message = elementFinder.find(By.cssSelector("[data-testid='additional-success-message']"));
        Poller.waitUntilTrue(message.timed().isVisible());
        return message.getText();
    }

    @Override
    public String getUrl()
    {
        return LOGIN_URL;
    }

    public String getUsername()
    {
        // Returns null rather than failing when the field does not appear within the default
        // timeout, for example once the form has been replaced by another page.
        return usernameField.timed().isPresent().byDefaultTimeout()
                ? usernameField.getValue()
                : null;
    }

    public <M extends Page> M login(final String username, final String password, final Class<M> nextPage)
    {
        return login(username, password, false, nextPage);
    }

    public <M extends Page> M login(final String username, final String password, final Class<M> nextPage, final Object... nextArgs)
    {
        return login(username, password, false, nextPage, nextArgs);
    }

    /**
     * Logs in as the given user, retrying the login procedure if necessary (up to a maximum of 3 attempts).
     */
    public <M extends Page> M login(final String username, final String password, final boolean remember, final Class<M> nextPage, final Object... nextArgs)
    {

        // Both fields must be visible before the first attempt. Retries reuse the same elements
        // without waiting again.
        Poller.waitUntilTrue(usernameField.timed().isVisible());
        Poller.waitUntilTrue(passwordField.timed().isVisible());

        // Attempts count from 1, so with maxAttempts at 3 the third PageBindingWaitException is
        // rethrown and at most three submits are tried.
        int attempts = 1;
        final int maxAttempts = 3;
        while (true)
        {
            try
            {
                log.info("Attempt to login {}", attempts);
                // On a retry, a NoSuchElementException here may mean the previous submit did leave
                // the login page.
                usernameField.clear();
                usernameField.type(username);
            } catch (NoSuchElementException e)
            {
                // The delayed binder is used only to read the next page's URL. Binding happens
                // only when the current URL contains it.
                DelayedBinder<M> delayedBinder = pageBinder.delayedBind(nextPage, nextArgs);

                // If it failed but we actually got to the next page, the login actually succeeded.
                if (driver.getCurrentUrl().contains(delayedBinder.get().getUrl()))
                {
                    // If it failed but the next page is actually bound, just return the next page
                    return bind(delayedBinder);
                }
                // Any other page means the field is gone for another reason, so the original
                // exception propagates.
                throw e;
            }
            try
            {
                // Only PageBindingWaitException leads to a retry. Any other exception from the
                // submit ends the loop at once.
                return loginWithUserPreFilled(password, remember, nextPage, nextArgs);
            } catch (PageBindingWaitException e)
            {
                log.error("Login attempt {}. PageBindingWaitException: {}", attempts, e.getMessage());
                if (attempts >= maxAttempts)
                {
                    throw e;
                } else
                {
                    // The trailing exception has no placeholder, so SLF4J logs it with its stack
                    // trace.
                    log.info("------------------------>>>> Attempt {} to login failed <<<<--------------------------", attempts, e);
                    attempts++;
                }
            }
        }

    }

    public <M extends Page> M loginAsRegularUser(final Class<M> nextPage, final Object... nextArgs)
    {
        return login(DefaultFuncTestData.getRegularUser(), DefaultFuncTestData.getRegularUserPassword(), nextPage, nextArgs);
    }

    public <M extends Page> M loginAsSysAdmin(final Class<M> nextPage)
    {
        return login(DefaultFuncTestData.getAdminUser(), DefaultFuncTestData.getAdminPassword(), nextPage);
    }

    public <M extends Page> M loginAsSysAdmin(final Class<M> nextPage, final Object... nextArgs)
    {
        return login(DefaultFuncTestData.getAdminUser(), DefaultFuncTestData.getAdminPassword(), nextPage, nextArgs);
    }

    /**
     * Submits credentials that should be rejected and returns a newly bound login page, after
     * waiting until it reports it is here.
     */
    public BitbucketLoginPage loginFail(String username, String password, boolean checkBoxActive)
    {
        Poller.waitUntilTrue(usernameField.timed().isVisible());
        Poller.waitUntilTrue(passwordField.timed().isVisible());
        usernameField.clear();
        usernameField.type(username);
        passwordField.type(password);
        clickRememberMe(checkBoxActive);
        loginButton.click();

        BitbucketLoginPage loginPage = pageBinder.bind(BitbucketLoginPage.class);
        Poller.waitUntilTrue(loginPage.isHereTimed());

        return loginPage;
    }

    /**
     * Expects the username to be filled already. Only the password and the remember-me option are
     * entered here.
     */
    public <M extends Page> M loginWithUserPreFilled(final String password, boolean remember, final Class<M> nextPage, final Object... nextArgs)
    {
        passwordField.type(password);
        clickRememberMe(remember);

        // Read before the click, since the click leaves the URL that carries the 'next' parameter.
        String next = getNextFromUrl();

        loginButton.click();
        //Wait until we don't find loginButton so we know the page might not be the same instance anymore
        Poller.waitUntilFalse(loginButton.timed().isVisible());

        DelayedBinder<M> nextPageBinder = pageBinder.delayedBind(nextPage, nextArgs);
        // navigate next to the page the test wants to be on, following the login (if we haven't already)
        // a home page is never navigated to explicitly
        if (!nextPageBinder.get().getUrl().equalsIgnoreCase(next)
                && !HomePage.class.isAssignableFrom(nextPage)
                && overrideNextParam)
        {
            log.info("Navigating to next page: {}", nextPageBinder.get().getUrl());
            return visit(nextPage, nextArgs);
        }

        return bind(nextPageBinder);
    }

    /**
     * Pages that are not AbstractPage subclasses are returned without the extra isHere wait.
     */
    private static <M extends Page> M bind(final DelayedBinder<M> delayedBinder)
    {
        // Create the next page, so we can see if this whole thing is being a success
        M nextPage = delayedBinder.bind();
        waitForPage(nextPage);
        return nextPage;
    }

    private static <P extends Page> void waitForPage(final P page)
    {
        if (page instanceof AbstractPage)
        {
            AbstractPage bitbucketPage = (AbstractPage) page;
            Poller.waitUntilTrue(bitbucketPage.isHereTimed());
        }
    }

    private void clickRememberMe(boolean active)
    {
        if (isRememberMeVisibleByCss())
        {
            if (!active)
            {
                rememberMeCheckbox.click();
            }
        }
    }

    private String getNextFromUrl()
    {
        try
        {
            // Returns the first 'next' parameter, matched ignoring case, or null when there is
            // none. For example, ?next=%2Fdashboard gives "/dashboard".
            return new URIBuilder(driver.getCurrentUrl()).getQueryParams()
                .stream()
                .filter(param -> param.getName().equalsIgnoreCase("next"))
                .map(NameValuePair::getValue)
                .findFirst()
                .orElse(null);
        } catch (URISyntaxException e)
        {
            // Wrapped as unchecked so the login methods need not declare URISyntaxException.
            throw new RuntimeException(e);
        }
    }

    private boolean isRememberMeVisibleByCss()
    {
        try
        {
            driver.findElement(By.cssSelector("[data-testid='remember-me-container']"));
            return false;
        } catch (NoSuchElementException nse)
        {
            return true;
        }
    }

    /**
     * Goes straight to the page's own URL instead of following the server redirect, then waits the
     * same way bind does.
     */
    private <P extends Page> P visit(final Class<P> page, final Object... args)
    {
        P nextPage = pageBinder.navigateToAndBind(page, args);
        waitForPage(nextPage);
        return nextPage;
    }
}

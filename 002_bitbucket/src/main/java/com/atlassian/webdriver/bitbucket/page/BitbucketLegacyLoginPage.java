/*
 * Page object for the legacy login form. The constructor flags shape getUrl: embedded adds
 * embedded=true, and a non-null permission adds a permission parameter. login types the username
 * and calls loginWithUserPreFilled, which types the password, sets remember-me, may rewrite the
 * hidden "next" field to point at the target page, submits the form and binds the target. When
 * binding fails with PageBindingWaitException, the whole login is retried up to three attempts. If
 * the username field is missing and the browser is already on the target URL, the target page is
 * bound without logging in.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.aui.auipageobjects.AuiCheckbox;
import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.bitbucket.test.DefaultFuncTestData;
import com.atlassian.pageobjects.DelayedBinder;
import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.binder.PageBindingWaitException;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.page.HomePage;
import com.atlassian.pageobjects.page.LoginPage;

import java.net.URISyntaxException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.client.utils.URIBuilder;
import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple implementation of the login page that provides some Bitbucket-specific functions.
 * <p>
 * To avoid polluting query parameters needlessly, this page object will NOT append a {@code permission} parameter to
 * the end of its URL unless one is explicitly provided (e.g. by
 * {@link #BitbucketLegacyLoginPage(boolean, boolean, Permission)}).
 */
public class BitbucketLegacyLoginPage extends BitbucketPage implements LoginPage {

    /**
     * Used only to log a failed login attempt before it is retried.
     */
    private static final Logger log = LoggerFactory.getLogger(BitbucketLegacyLoginPage.class);

    private final boolean embedded;
    /**
     * When true, loginWithUserPreFilled points the form's hidden "next" field at the target page,
     * unless the target is a HomePage.
     */
    private final boolean overrideNextParam;
    /**
     * Null means getUrl adds no permission parameter.
     */
    private final String permission;

    @ElementBy(id = "captcha")
    private PageElement captcha;
    @ElementBy(id = "captcha-image")
    private PageElement captchaImage;
    @ElementBy(id = "captcha-reload")
    private PageElement captchaReloadButton;
    @ElementBy(name = "j_password")
    private PageElement passwordField;
    @ElementBy(name = "permission")
    private PageElement permissionField;
    @ElementBy(name = "_atl_remember_me")
    private AuiCheckbox rememberMeCheckbox;
    @ElementBy(name = "submit")
    private PageElement submitButton;
    @ElementBy(name = "j_username")
    private PageElement usernameField;

    public BitbucketLegacyLoginPage() {
        // Defaults: override "next", not embedded, no permission.
        this(true);
    }

    public BitbucketLegacyLoginPage(final boolean overrideNextParam) {
        // The cast selects the String constructor, because a bare null would be ambiguous between
        // the Permission and String overloads.
        this(overrideNextParam, false, (String) null);
    }

    public BitbucketLegacyLoginPage(final boolean overrideNextParam, final boolean embedded,
                                    final Permission permission) {
        // Calls permission.name(), so a null Permission throws NullPointerException; use the
        // String overload to omit the parameter.
        this(overrideNextParam, embedded, permission.name());
    }

    public BitbucketLegacyLoginPage(final boolean overrideNextParam, final boolean embedded,
                                    final String permission) {
        this.overrideNextParam = overrideNextParam;
        this.embedded = embedded;
        this.permission = permission;
    }

    public boolean canSignUp() {
        final PageElement signUpLink = elementFinder.find(By.linkText("Need an account? Sign up."));
        // Returns false instead of throwing if the link is not both present and visible within the
        // default timeout.
        return signUpLink.timed().isPresent().byDefaultTimeout()
                && signUpLink.timed().isVisible().byDefaultTimeout();
    }

    /**
     * Clicks the captcha reload button to retrieve a new captcha image
     */
    public void clickCaptchaReload() {
        captchaReloadButton.click();
    }

    public SignUpPage clickSignUp() {
        final PageElement signUpLink = elementFinder.find(By.linkText("Need an account? Sign up."));
        Poller.waitUntilTrue(signUpLink.timed().isPresent());
        signUpLink.click();
        final SignUpPage signUpPage = pageBinder.bind(SignUpPage.class);
        // Returns only once the sign-up page reports that it is displayed.
        Poller.waitUntilTrue(signUpPage.isHereTimed());
        return signUpPage;
    }

    /**
     * Gets the current captcha image's src attribute
     */
    public String getCaptchImageSrc() {
        return captchaImage.getAttribute("src");
    }

    /**
     * @return permission identifier currently included in the login form
     */
    public String getPermission() {
        // Returns null when the field does not appear within the default timeout.
        return permissionField.timed().isPresent().byDefaultTimeout() ? permissionField.getValue() : null;
    }

    @Override
    public String getUrl() {
        try {
            // Builds a relative URL, adding parameters in call order; for example, embedded set
            // and permission "X" give "/login?embedded=true&permission=X".
            URIBuilder uri = new URIBuilder("/login");

            if (embedded) {
                uri.addParameter("embedded", Boolean.TRUE.toString());
            }

            if (permission != null) {
                uri.addParameter("permission", permission);
            }

            return uri.build().toString();
        } catch (URISyntaxException e) {
            // Wrapped in an unchecked exception so that getUrl keeps its signature.
            throw new RuntimeException(e);
        }
    }

    /**
     * @return username currently included in the login form
     */
    public String getUsername() {
        return usernameField.timed().isPresent().byDefaultTimeout() ? usernameField.getValue() : null;
    }

    public boolean hasSuccessfulSignUpMessage() {
        final PageElement message = elementFinder.find(By.cssSelector(".aui-message-success.successful-signup"));
        return message.timed().isPresent().byDefaultTimeout() && message.timed().isVisible().byDefaultTimeout();
    }

    public boolean isEmbedded() {
        // Reads the body class that the server rendered, not the embedded constructor flag.
        return body.hasClass("user-login-embedded");
    }

    @Override
    public <M extends Page> M login(final String username, final String password, final Class<M> nextPage) {
        // Remember-me defaults to false.
        return login(username, password, false, nextPage);
    }

    public <M extends Page> M login(final String username, final String password, final Class<M> nextPage, final Object... args) {
        return login(username, password, false, nextPage, args);
    }

    public <M extends Page> M login(final String username, final String password, final boolean rememberMe,
                                    final Class<M> nextPage, final Object... args) {
        // Counts attempts from 1; each attempt clears and retypes the username.
        for (int i = 1; ; i++) {
            try {
                usernameField.clear();
                usernameField.type(username);
            } catch (NoSuchElementException e) {
                // We may not need to login
                final DelayedBinder<M> delayedBinder = pageBinder.delayedBind(nextPage, args);

                // The DelayedBinder builds the target page so its URL can be compared. If that URL
                // is already part of the current one, the page is bound directly; otherwise the
                // missing-field error is rethrown.
                if (driver.getCurrentUrl().contains(delayedBinder.get().getUrl())) {
                    return bind(delayedBinder);
                } else {
                    throw e;
                }
            }

            try {
                // A PageBindingWaitException on attempts 1 and 2 is logged and the loop tries
                // again; on attempt 3 it is rethrown.
                return loginWithUserPreFilled(password, rememberMe, nextPage, args);
            } catch (PageBindingWaitException e) {
                // Allow up to 3 attempts for the login to succeed
                if (i >= 3) {
                    throw e;
                }
                // Because the exception is the last argument, SLF4J logs it with its stack trace,
                // not as a placeholder value.
                log.info("------------------------>>>> Attempt {} to login failed <<<<--------------------------", i, e);
            }
        }
    }

    public <M extends Page> M loginAsRegularUser(Class<M> nextPage, Object... args) {
        // Credentials come from DefaultFuncTestData.
        return login(DefaultFuncTestData.getRegularUser(), DefaultFuncTestData.getRegularUserPassword(), nextPage, args);
    }

    public <M extends Page> M loginAsSysAdmin(Class<M> nextPage) {
        return login(DefaultFuncTestData.getAdminUser(), DefaultFuncTestData.getAdminPassword(), nextPage);
    }

    public <M extends Page> M loginAsSysAdmin(Class<M> nextPage, Object... args) {
        return login(DefaultFuncTestData.getAdminUser(), DefaultFuncTestData.getAdminPassword(), nextPage, args);
    }

    public BitbucketLegacyLoginPage loginFail(final String username, final String password, final boolean rememberMe) {
        // Waits for both fields to be visible before typing; only the username is cleared first.
        Poller.waitUntilTrue(usernameField.timed().isVisible());
        Poller.waitUntilTrue(passwordField.timed().isVisible());
        usernameField.clear();
        usernameField.type(username);
        passwordField.type(password);
        setRememberMe(rememberMe);
        submitButton.click();

        // Binds a new instance through the no-argument constructor, so its URL has no embedded or
        // permission parameter, then waits until that page reports that it is displayed.
        final BitbucketLegacyLoginPage loginPage = pageBinder.bind(BitbucketLegacyLoginPage.class);
        Poller.waitUntilTrue(loginPage.isHereTimed());
        return loginPage;
    }

    public <M extends Page> M loginWithUserPreFilled(final String password, final boolean rememberMe,
                                                     final Class<M> nextPage, final Object... args) {
        passwordField.type(password);
        setRememberMe(rememberMe);

        final DelayedBinder<M> delayedBinder = pageBinder.delayedBind(nextPage, args);

        // The script sets the form's existing hidden "next" input to the target URL, or appends a
        // new hidden input when there is none. escapeEcmaScript keeps quotes in the URL from
        // ending the JavaScript string literal.
        if (!HomePage.class.isAssignableFrom(nextPage) && overrideNextParam) {
            // We need to override the "next" parameter by changing the value of the hidden field
            javascriptExecutor.executeScript(
                    "(function() {"
                            + "const form = document.querySelector('form.aui');"
                            + "const next = form.querySelector('input[name=\"next\"]');"
                            + "if (next) {"
                            + "next.value = '" + StringEscapeUtils.escapeEcmaScript(delayedBinder.get().getUrl())
                            + "';"
                            + "} else {"
                            + "const input = document.createElement('input');"
                            + "input.setAttribute('type', 'hidden');"
                            + "input.setAttribute('name', 'next');"
                            + "input.value = '" + StringEscapeUtils.escapeEcmaScript(delayedBinder.get().getUrl())
                            + "';"
                            + "form.appendChild(input);"
                            + "}"
                            + "})()");

        }
        submitButton.click();

        // The bind helper waits until the target page reports that it is displayed.
        return bind(delayedBinder);
    }

    public BitbucketLegacyLoginPage setCaptcha(final String captcha) {
        // Clears the field before typing; returns this so calls can be chained.
        this.captcha.clear().type(captcha);

        return this;
    }

    private <M extends Page> M bind(DelayedBinder<M> delayedBinder) {
        // Only AbstractPage subclasses get the isHereTimed wait; any other Page is returned as
        // soon as it is bound.
        M page = delayedBinder.bind();

        // Wait until the bound page reports that it is displayed
        if (page instanceof AbstractPage) {
            final AbstractPage abstractPage = (AbstractPage) page;

            Poller.waitUntilTrue(abstractPage.isHereTimed());
        }

        return page;
    }

    private void setRememberMe(boolean rememberMe) {
        // On an embedded page the checkbox is neither awaited nor changed. Otherwise the checkbox
        // is set to match the argument, so both true and false are applied.
        if (!isEmbedded()) {
            Poller.waitUntilTrue(rememberMeCheckbox.timed().isVisible());
            if (rememberMe) {
                rememberMeCheckbox.check();
            } else {
                rememberMeCheckbox.uncheck();
            }
        }
    }
}

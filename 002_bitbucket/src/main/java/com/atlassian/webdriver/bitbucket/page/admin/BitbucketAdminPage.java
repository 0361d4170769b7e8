/*
 * Base for admin pages that passes a web sudo prompt when binding lands on one.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.webdriver.bitbucket.page.BitbucketPage;

import org.apache.commons.lang3.StringUtils;

/**
 * Bitbucket Admin Base PageObject class.
 */
public abstract class BitbucketAdminPage extends BitbucketPage {

    protected final String webSudoPassword;

    public BitbucketAdminPage() {
        // A null password makes doWait submit the username instead.
        this(null);
    }

    public BitbucketAdminPage(String webSudoPassword) {
        this.webSudoPassword = webSudoPassword;
    }

    @Override
    @WaitUntil
    public void doWait() {
        // If the browser sits on a /websudo URL, the prompt is bound for this page's URL and
        // submitted; a blank password falls back to the username.
        if (getUrlWithoutVariables(driver.getCurrentUrl()).endsWith("/websudo")) {
            final WebSudoPage webSudoPage = pageBinder.bind(WebSudoPage.class, getUrl());

            if (StringUtils.isBlank(webSudoPassword)) {
                webSudoPage.submit(webSudoPage.getUsername());
            } else {
                webSudoPage.submit(webSudoPassword);
            }
        }
        // Runs the base wait after any web sudo step, so it applies to the real page.
        super.doWait();
    }
}

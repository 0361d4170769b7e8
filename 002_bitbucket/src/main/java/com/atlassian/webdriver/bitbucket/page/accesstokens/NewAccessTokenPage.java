package com.atlassian.webdriver.bitbucket.page.accesstokens;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import org.openqa.selenium.By;

/**
 * Page object for displaying a newly created access token.
 */
public class NewAccessTokenPage extends AccessTokensCreatePage {
    /**
     * Extends the create page, so it inherits that page's URL and elements.
     */
    @ElementBy(cssSelector = ".buttons-container a")
    private PageElement continueButton;

    @ElementBy(className = "copy-token")
    private PageElement copyTokenButton;

    @ElementBy(className = "token")
    private PageElement tokenField;

    /**
     * Continue on to the user's access tokens.
     */
    public UserAccessTokensPage clickContinue() {
        continueButton.click();
        return pageBinder.bind(UserAccessTokensPage.class);
    }

    /**
     * Click the button to copy the token.
     */
    public NewAccessTokenPage copy() {
        copyTokenButton.click();
        return this;
    }

    @Override
    @WaitUntil
    public void doWait() {
        Poller.waitUntilTrue(elementFinder.find(By.className("access-tokens-display")).timed().isVisible());
    }

    /**
     * Get the new access token.
     */
    public String getTokenValue() {
        return tokenField.getValue();
    }
}

/*
 * Wraps the panel shown once a token is created: getTokenValue reads the secret from the input
 * named "secret", and clickContinue presses the continue loading button, waits for it to finish,
 * then rebinds the parent page so the caller gets a fresh token list.
 */
package com.atlassian.webdriver.bitbucket.page.accesstokens;

import com.atlassian.webdriver.bitbucket.element.LoadingButton;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

public class AccessTokenDisplay extends AbstractElementPageObject {

    private final PageElement continueButtonElement = find(By.className("continue-button"));
    private final AbstractAccessTokensPage parentPage;
    private final PageElement secretField;

    public AccessTokenDisplay(@Nonnull PageElement container, AbstractAccessTokensPage parentPage) {
        super(container);
        this.parentPage = parentPage;
        secretField = find(By.cssSelector("[name='secret']"));
    }

    public AbstractAccessTokensPage clickContinue() {
        LoadingButton continueButton = pageBinder.bind(LoadingButton.class, continueButtonElement);
        // Waiting for loading to end before rebinding keeps the new page from being bound while
        // the request is still running.
        continueButton.click().waitUntilFinishedLoading();

        return parentPage.rebind();
    }

    public String getTokenValue() {
        return secretField.getValue();
    }
}

/*
 * Page object for an OAuth 2 consent screen. Binding waits for the consent container and then the
 * allow button. Clicking allow either returns right after the click, or binds the application-link
 * list page, which runs that page's own load wait.
 */
package com.atlassian.webdriver.applinks.externalcomponent;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.applinks.page.oauth2.OAuth2ListApplicationLinkPage;

import jakarta.inject.Inject;

import org.openqa.selenium.WebDriver;

public class OAuth2ConsentPage {
    @ElementBy(id = "consent-react-container", timeoutType = TimeoutType.PAGE_LOAD)
    protected PageElement consentContainer;
    
    @ElementBy(cssSelector = "[data-testId='oauth2-provider__consent-btn']", timeoutType = TimeoutType.SLOW_PAGE_LOAD)
    protected PageElement allowButton;

    @Inject
    private PageBinder pageBinder;
    @Inject
    private WebDriver driver;
    /**
     * Both polls use the slow page-load timeout. For the container this overrides the shorter
     * page-load timeout declared on the field, so a slowly rendered consent screen does not fail
     * binding.
     */
    @WaitUntil
    protected void waitUntilLoaded() {
        Poller.waitUntilTrue(consentContainer.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isPresent());

        Poller.waitUntilTrue(allowButton.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isPresent());
    }

    /**
     * Binding the list page is what waits for the redirect to finish; the other click method
     * returns as soon as it has clicked.
     */
    public OAuth2ListApplicationLinkPage clickAllowButton() {
        clickAllowButtonWithoutWaitingForApplinks();
        return pageBinder.bind(OAuth2ListApplicationLinkPage.class);
    }

    public void clickAllowButtonWithoutWaitingForApplinks() {
        allowButton.click();
    }
}

/*
 * Page object for a consent error screen. Binding waits for the error container, and the error
 * title is read from that container's data attribute rather than from its text.
 */
package com.atlassian.webdriver.applinks.externalcomponent;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import jakarta.inject.Inject;

import org.openqa.selenium.WebDriver;

public class OAuth2ErrorPage {
    @ElementBy(id = "consent-error-container")
    protected PageElement consentErrorContainer;

    @Inject
    private PageBinder pageBinder;
    @Inject
    private WebDriver driver;

    @WaitUntil
    protected void waitUntilLoaded() {
        // Uses the element's default timeout, unlike the consent page's waits, which use the slow
        // page-load timeout.
        Poller.waitUntilTrue(consentErrorContainer.timed().isPresent());
    }    

    public String getErrorTitle() {
        return consentErrorContainer.getAttribute("data-error-title");
    }
    
}

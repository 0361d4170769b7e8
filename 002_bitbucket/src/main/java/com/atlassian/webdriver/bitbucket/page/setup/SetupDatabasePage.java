package com.atlassian.webdriver.bitbucket.page.setup;

import com.atlassian.aui.auipageobjects.AuiCheckbox;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.LocaleSelector;
import com.atlassian.webdriver.bitbucket.page.admin.AbstractDatabasePage;

import java.util.concurrent.TimeUnit;

import org.openqa.selenium.By;

/**
 * The setup wizard step where Bitbucket's database may be setup or an existing database may be used.
 */
@SuppressWarnings("UnusedDeclaration")
public class SetupDatabasePage extends AbstractDatabasePage<SetupDatabasePage> implements SetupTrackingPage {
    // The radio buttons are driven through AuiCheckbox as it provides an easy interface for interaction
    @ElementBy(id = "internal-false")
    private AuiCheckbox externalRadioButton;

    @ElementBy(id = "internal-true")
    private AuiCheckbox internalRadioButton;

    @ElementBy(id = "submit")
    private PageElement nextButton;

    @ElementBy(className = "aui")
    private PageElement pageForm;

    @ElementBy(id = "setup-progress-iframe")
    private PageElement setupProgressTrackingIframe;

    /**
     * @return this page, once the external database configuration fields are visible
     */
    public SetupDatabasePage clickExternal() {
        externalRadioButton.click();
        Poller.waitUntilTrue(elementFinder.find(By.className("config-fields")).timed().isVisible());
        return this;
    }

    /**
     * @return this page
     */
    public SetupDatabasePage clickInternal() {
        internalRadioButton.click();
        return this;
    }

    /**
     * @return the new {@link SetupSettingsPage page}
     */
    public SetupSettingsPage clickNext() {
        // Waits up to five minutes for the next page to load before binding the settings step.
        waitForPageLoad(() -> nextButton.click(), Poller.by(5L, TimeUnit.MINUTES));
        return pageBinder.bind(SetupSettingsPage.class);
    }

    /**
     * @return this page
     */
    public SetupDatabasePage clickNextExpectingError() {
        // Stays on this page with no wait, for submissions expected to fail.
        nextButton.click();
        return this;
    }

    /**
     * Runs when the page is bound; it reuses the setup heading check because this class extends
     * AbstractDatabasePage, not SetupPage.
     */
    @WaitUntil
    public void ensureHeadingMatches() {
        SetupPage.isOnSetupStep(this, elementFinder, getStepHeading());
    }

    public LocaleSelector getLocale() {
        // Builds a new selector on every call, scoped to the page body.
        return new LocaleSelector(body);
    }

    public PageElement getPageForm() {
        return pageForm;
    }

    @Override
    public String getTrackingIframeTargetUrl() {
        return setupProgressTrackingIframe.getAttribute("src");
    }

    @Override
    public String getUrl() {
        return "/setup";
    }

    @Override
    public boolean hasTrackingIframe() {
        return setupProgressTrackingIframe.isPresent();
    }

    /**
     * The heading ensureHeadingMatches expects whenever this page is bound.
     */
    private String getStepHeading() {
        return "Welcome";
    }
}

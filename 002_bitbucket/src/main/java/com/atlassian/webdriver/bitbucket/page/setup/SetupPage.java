package com.atlassian.webdriver.bitbucket.page.setup;

import com.atlassian.pageobjects.binder.PageBindingWaitException;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.page.BitbucketPage;

import org.openqa.selenium.By;

/**
 * Part of the website facade that represents page objects found in the the setup frontend.
 */
public abstract class SetupPage extends BitbucketPage implements SetupTrackingPage {

    @ElementBy(id = "setup-progress-iframe")
    private PageElement setupProgressTrackingIframe;

    /**
     * Runs at binding, so binding any setup page fails unless its heading shows the step title.
     */
    @WaitUntil
    public void ensureHeadingMatches() {
        isOnSetupStep(this, elementFinder, getStepHeading());
    }

    /**
     * The heading text this step must show for binding to succeed.
     */
    public abstract String getStepHeading();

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
     * Check the PageElement state and throws an exception if the page pageElement is not found or not visible.
     *
     * @param page          the current page
     * @param elementFinder a elementFinder of the page
     * @param title         the title of the page we expect
     */
    static void isOnSetupStep(BitbucketPage page, PageElementFinder elementFinder, final String title) {
        final PageElement headingElement = elementFinder.find(By.cssSelector(".step .setup-header h2"));
        try {
            // A timeout is caught here so the failure can say whether the heading was wrong or
            // missing.
            Poller.waitUntilTrue(headingElement.timed().hasText(title));
        } catch (AssertionError e) {
            // The heading exists, but it has the wrong text
            if (headingElement.isPresent() && headingElement.isVisible()) {
                // A visible heading with other text means another step is showing, e.g. expected
                // Welcome, got Licensing and settings.
                throw new PageBindingWaitException(String.format("Expected heading to be %s, got %s", title, headingElement.getText().trim()), page);
            }
            // otherwise, we can't find the heading
            throw new PageBindingWaitException("Failed to find heading on SetupPage", page);
        }
    }
}

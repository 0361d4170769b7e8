/*
 * Page object for the application-link list page showing OAuth 2 rows. Loading is retried up to
 * three times, with a browser refresh between tries. Rows are found by searching table body rows
 * that lack the static class and binding each to an OAuth 2 row type. Opening the edit dialog
 * re-runs the load wait and then retries click-and-bind. The message bar getter waits for the bar
 * before reading success message text.
 */
package com.atlassian.webdriver.applinks.page.oauth2;

import com.atlassian.applinks.api.ApplicationId;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElements;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.search.AnyQuery;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.applinks.component.oauth2.OAuth2ApplinkRow;
import com.atlassian.webdriver.applinks.component.v3.ApplinkRow;
import com.atlassian.webdriver.applinks.page.oauth2.incoming.OAuth2CreateIncomingLinkDialog;
import com.atlassian.webdriver.applinks.page.v4.V4ListApplicationLinkPage;
import com.atlassian.webdriver.applinks.util.RetryUtil;
import com.google.common.base.Predicates;

import jakarta.annotation.Nonnull;

import java.time.Duration;
import java.util.Objects;

import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;

public class OAuth2ListApplicationLinkPage extends V4ListApplicationLinkPage {
    private static final String STATIC_ROW_CLASS = "static";
    public static final String TEST_ID_APPLINK_EDIT_BUTTON = "[data-testId='applink-edit-button']";

    @ElementBy(cssSelector = "[data-testId='applink-dropdown-button']", timeoutType = TimeoutType.PAGE_LOAD)
    protected PageElement applinkDropdownButton;

    @ElementBy(cssSelector = TEST_ID_APPLINK_EDIT_BUTTON, timeoutType = TimeoutType.PAGE_LOAD)
    public PageElement applinkEditButton;

    @ElementBy(className = "applinks-message-bar")
    public PageElement applinksMessageBar;

    @Override
    public void waitUntilLoaded() {
        // retries counts total attempts and is decremented before the check. With 3, the first two
        // failures refresh and try again, and the third rethrows that failure.
        int retries = 3;
        while (true) {
            try {
                FluentWait<WebDriver> pageLoadWait = new FluentWait<>(driver)
                        .withTimeout(Duration.ofSeconds(120))
                        .pollingEvery(Duration.ofMillis(500))
                        .ignoring(NoSuchElementException.class)
                        .ignoring(StaleElementReferenceException.class);
                // The 120-second timeout applies to each until call separately, so the two
                // presence waits together can take up to twice that.
                pageLoadWait.until(ExpectedConditions.presenceOfElementLocated(By.id("agent-page")));
                pageLoadWait.until(ExpectedConditions.presenceOfElementLocated(By.id("applinks-create-new-link-button")));
                // Passes when rows are loaded or when the table is marked empty, so a page with no
                // links also loads. Every status must then finish loading.
                Poller.waitUntilTrue(Conditions.or(isLoaded(),
                        applinksTable.withTimeout(TimeoutType.SLOW_PAGE_LOAD)
                                .timed().hasAttribute("data-empty", "empty")));
                Poller.waitUntilTrue(allStatusesLoaded());
                return;
            } catch (AssertionError | StaleElementReferenceException | TimeoutException e) {
                if (--retries == 0) {
                    throw e;
                }
                driver.navigate().refresh();
                // Pauses two seconds after the refresh before the next attempt. An interrupt
                // restores the thread's interrupt flag, and the loop carries on without the rest
                // of the pause.
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Override
    @Nonnull
    public ApplinkRow getApplinkRow(@Nonnull ApplicationId id) {
        // Rows are matched by application id through the shared row predicate. The search is
        // re-run on each poll until some row matches or the wait fails.
        final AnyQuery<OAuth2ApplinkRow> byId = oauth2RowsQuery().filter(ApplinkRow.hasApplinkWithId(id)::test);

        Poller.waitUntilTrue(byId.hasResult());

        // requireNonNull turns an empty result after the wait into a NullPointerException instead
        // of returning null.
        return Objects.requireNonNull(byId.first());
    }

    private AnyQuery<OAuth2ApplinkRow> oauth2RowsQuery() {
        // Searches tbody, then tr, beneath the table, skips rows carrying the static class, and
        // binds each remaining row element as an OAuth 2 row.
        return applinksTable.search()
                .by(By.tagName("tbody"))
                .by(By.tagName("tr"))
                .filter(Predicates.not(PageElements.hasClass(STATIC_ROW_CLASS)))
                .bindTo(OAuth2ApplinkRow.class);
    }

    public OAuth2CreateIncomingLinkDialog openEditApplinkDialog() {
        // The full load wait runs first, so any refresh it triggers happens before the edit button
        // is looked up, never between lookup and click.
        waitUntilLoaded();
        Poller.waitUntilTrue(applinkEditButton.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isPresent());
        // Each attempt locates and clicks the edit button again and binds the dialog. A failure in
        // the click or in the dialog's load wait leads to another attempt.
        return RetryUtil.retry(() -> {
            waitAndClick(By.cssSelector(TEST_ID_APPLINK_EDIT_BUTTON));
            return pageBinder.bind(OAuth2CreateIncomingLinkDialog.class);
        }, 3, 500);
    }

    public String getApplinksMessageBar() {
        Poller.waitUntilTrue(applinksMessageBar.timed().isPresent());
        Poller.waitUntilTrue(applinksMessageBar.timed().isVisible());
        // The waits are on the message bar, but the text comes from the first paragraph of a
        // success message found anywhere on the page.
        return elementFinder.find(By.cssSelector(".aui-message-success > p")).getText();
    }

    /**
     * Same sequence as the dialog base class's waitAndClick, except that the first wait checks
     * presence of a single element matching the locator.
     */
    private void waitAndClick(By locator) {
        FluentWait<WebDriver> fluentWait = new FluentWait<>(driver)
                .withTimeout(Duration.ofSeconds(60))
                .pollingEvery(Duration.ofMillis(500))
                .ignoring(NoSuchElementException.class)
                .ignoring(StaleElementReferenceException.class);

        fluentWait.until(org.openqa.selenium.support.ui.ExpectedConditions.
                presenceOfElementLocated(locator));

        fluentWait.until(org.openqa.selenium.support.ui.ExpectedConditions.
                visibilityOfElementLocated(locator));

        fluentWait.until(org.openqa.selenium.support.ui.ExpectedConditions.
                elementToBeClickable(elementFinder.find(locator).asWebElement()));

        Actions builder = new Actions(driver);
        builder.moveToElement(elementFinder.find(locator).asWebElement()).click().perform();
    }

}

/*
 * Shared base for OAuth 2 dialog page objects: subclasses report whether the dialog is open, and
 * this class supplies submit and close actions on buttons found by test-id attributes. Each action
 * first waits on the injected element using the slow page-load timeout. It then finds the button
 * again by CSS in waitAndClick and clicks it through a mouse action. submitForm and closeDialog
 * then bind whatever page class the caller names, so the caller decides where the dialog leads.
 */
package com.atlassian.webdriver.applinks.page.oauth2;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import jakarta.inject.Inject;

import java.time.Duration;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;

public abstract class AbstractOAuth2Dialog {

    public static final String TEST_ID_CLOSE_OAUTH_2_DIALOG = "[data-testId='close-oauth2-dialog']";

    /**
     * @return whether the dialog is open now
     */
    public abstract boolean isDialogOpen();

    @Inject
    protected WebDriver driver;

    @Inject
    protected PageElementFinder elementFinder;

    @Inject
    protected PageBinder pageBinder;

    @ElementBy(cssSelector = "[data-testId='submit-oauth2-dialog']")
    protected PageElement submitButton;

    @ElementBy(cssSelector = TEST_ID_CLOSE_OAUTH_2_DIALOG)
    protected PageElement closeButton;

    /**
     * Unlike clickSubmit, this waits for the button to be enabled, not just visible. Binding
     * nextPage then runs that page's load wait, so a submit that does not reach the expected page
     * fails there.
     */
    public <T> T submitForm(final Class<T> nextPage) {
        // 1. wait for button to become active
        Poller.waitUntilTrue(submitButton.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isEnabled());
        // 2. click button
        waitAndClick(By.cssSelector("[data-testId='submit-oauth2-dialog']"));

        return pageBinder.bind(nextPage);
    }

    public <T> T closeDialog(final Class<T> nextPage) {
        // 1. wait for button to be present
        Poller.waitUntilTrue(closeButton.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isPresent());

        // 2. wait for button to become visible
        Poller.waitUntilTrue(closeButton.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isVisible());

        // 3. click button
        waitAndClick(By.cssSelector("[data-testId='close-oauth2-dialog']"));

        return pageBinder.bind(nextPage);
    }

    public void clickSubmit() {
        // 1. wait for button to be present
        Poller.waitUntilTrue(submitButton.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isPresent());
        // 2. wait for button to become visible
        Poller.waitUntilTrue(submitButton.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isVisible());
        // 3. click button
        waitAndClick(By.cssSelector("[data-testId='submit-oauth2-dialog']"));
    }

    public void clickClose() {
        // 1. wait for button to be present
        Poller.waitUntilTrue(closeButton.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isPresent());
        // 2. wait for button to become visible
        Poller.waitUntilTrue(closeButton.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isVisible());
        // 3. click button
        waitAndClick(By.cssSelector("[data-testId='close-oauth2-dialog']"));
    }

    /**
     * The click goes through a mouse action at the html root rather than at any dialog element, so
     * it lands on whatever sits at that point on screen.
     */
    public void clickBackdrop() {
        PageElement backdrop = elementFinder.find(By.xpath("//html"));
        Poller.waitUntilTrue(elementFinder.find(By.xpath("//html")).timed().isPresent());
        Actions builder = new Actions(driver);
        builder.moveToElement(backdrop.asWebElement()).click().perform();
    }

    public void waitUntilPresentAndVisible(PageElement pageElement) {
        Poller.waitUntilTrue(pageElement.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isPresent());
        Poller.waitUntilTrue(pageElement.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isVisible());
    }

    public boolean isPresentAndVisible(PageElement pageElement) {

        // Each check polls up to its default timeout and returns false instead of throwing.
        // Because && short-circuits, visibility is not polled once presence has failed, so a
        // missing element costs one timeout, not two.
        return pageElement.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isPresent().byDefaultTimeout() &&
                pageElement.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isVisible().byDefaultTimeout();
    }

    protected void dismissAuiMessages() {
        // Use JavaScript to remove all closeable AUI messages from the DOM
        // This avoids interactability issues by simply removing the messages entirely
        ((JavascriptExecutor) driver).executeScript("document.querySelectorAll('.aui-message.closeable').forEach(function(el) { el.remove(); })");
    }

    public PageElement relocateCloseButton() {
        // Returns a new lookup by the same selector as closeButton, instead of the injected field.
        return elementFinder.find(By.cssSelector(TEST_ID_CLOSE_OAUTH_2_DIALOG));
    }

    public void waitAndClick(By locator) {
        // Waits up to 60 seconds, polling every 500 ms. Missing and stale elements are ignored
        // while polling, so a button briefly removed by a re-render does not end the wait.
        FluentWait<WebDriver> fluentWait = new FluentWait<>(driver)
                .withTimeout(Duration.ofSeconds(60))
                .pollingEvery(Duration.ofMillis(500))
                .ignoring(NoSuchElementException.class)
                .ignoring(StaleElementReferenceException.class);

        fluentWait.until(org.openqa.selenium.support.ui.ExpectedConditions.
                presenceOfAllElementsLocatedBy(locator));

        fluentWait.until(org.openqa.selenium.support.ui.ExpectedConditions.
                visibilityOfElementLocated(locator));

        // The element is found again for the clickable check and again for the click, so each step
        // uses the current DOM node rather than one that may have gone stale.
        fluentWait.until(ExpectedConditions.
                elementToBeClickable(elementFinder.find(locator).asWebElement()));

        Actions builder = new Actions(driver);
        builder.moveToElement(elementFinder.find(locator).asWebElement()).click().perform();
    }
}

package com.atlassian.webdriver.applinks.page.oauth2.incoming;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.applinks.page.oauth2.AbstractOAuth2Dialog;
import com.atlassian.webdriver.applinks.page.v4.V4ListApplicationLinkPage;

import jakarta.annotation.Nonnull;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.interactions.Actions;

/**
 * Page object representing the OAuth2 create incoming link dialog.
 */
public class OAuth2CreateIncomingLinkDialog extends AbstractOAuth2Dialog {

  /**
   * The bind uses the page-load timeout, so the dialog gets the longer wait for its first render.
   */
  @ElementBy(id = "AtlassianOauth2Ui_CreateIncomingLinkDialog", timeoutType = TimeoutType.PAGE_LOAD)
  protected PageElement incomingDialog;

  @ElementBy(cssSelector = "[data-testId='redirect-uri-incoming']", timeoutType = TimeoutType.PAGE_LOAD)
  protected PageElement redirectUriInput;

  /**
   * This matches any element whose class ends in "-indicatorContainer", and the field binds only
   * the first match. selectScope and getAllScopes click the same selector directly.
   */
  @ElementBy(cssSelector = "[class$='-indicatorContainer']", timeoutType = TimeoutType.PAGE_LOAD)
  protected PageElement scopeDropdownButton;

  /**
   * This matches an id that starts with "scope" and ends with "error". It is only bound when it is
   * read, which waits for it to become visible.
   */
  @ElementBy(cssSelector = "[id^='scope'][id$='error']", timeoutType = TimeoutType.PAGE_LOAD)
  protected PageElement missingScopesFieldError;

  /**
   * Binding fails unless all five elements are present and visible. The submit and close buttons
   * come from the base dialog.
   */
  @WaitUntil
  private void waitUntil() {
    waitUntilPresentAndVisible(incomingDialog);
    waitUntilPresentAndVisible(submitButton);
    waitUntilPresentAndVisible(closeButton);
    waitUntilPresentAndVisible(scopeDropdownButton);
    waitUntilPresentAndVisible(redirectUriInput);
  }

  /**
   * Close the dialog without creating an incoming link.
   *
   * @return new V4ListApplicationLinkPage
   */
  @Nonnull
  public V4ListApplicationLinkPage cancelIncoming() {
    // The bind waits for the list page, so the dialog must actually close for this to return.
    closeButton.click();
    return pageBinder.bind(V4ListApplicationLinkPage.class);
  }

  /**
   * Returns the value of the redirect URI field.
   *
   * @return the redirect URI
   */
  public String getRedirectUri() {
    return redirectUriInput.getValue();
  }

  /**
   * Sets the redirect URI field value.
   *
   * @param redirectUri the redirect URI to set
   */
  public void setRedirectUri(String redirectUri) {
    clearAndSetText(redirectUriInput, redirectUri);
  }

  /**
   * Selects a scope from the dropdown list.
   *
   * @param scope the scope to select
   */
  public void selectScope(String scope) {
    // Open the dropdown and pick the option whose text matches the scope
    waitAndClick(By.cssSelector("[class$='-indicatorContainer']"));

    // Waiting for one option first matters because findAll returns only what is rendered at that
    // moment. Without the wait, the list could still be empty.
    Poller.waitUntilTrue(elementFinder.find(By.cssSelector("[role='option']"))
        .withTimeout(TimeoutType.SLOW_PAGE_LOAD)
        .timed()
        .isPresent());
    List<PageElement> options = elementFinder.findAll(By.cssSelector("[role='option']"));

    // The match is exact and case-sensitive, and the first match wins if names repeat. If no
    // option matches, orElseThrow throws NoSuchElementException.
    PageElement scopeOption = options.stream()
        .filter(option -> option.getText().equals(scope))
        .findFirst()
        .orElseThrow();

    Poller.waitUntilTrue(scopeOption.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isVisible());
    scopeOption.click();
  }

  /**
   * Returns the selected scope value.
   *
   * @return the selected scope
   */
  public String getSelectedScope() {
    // This reads the value of the element named "scope", not the text shown in the dropdown.
    PageElement scopeField = elementFinder.find(By.name("scope"));
    Poller.waitUntilTrue(scopeField.timed().isPresent());
    return scopeField.getValue();
  }

  /**
   * Returns the visible error text for the scopes field when validation fails.
   */
  public String getMissingScopesFieldErrorMessage() {
    Poller.waitUntilTrue(missingScopesFieldError.timed().isVisible());
    return missingScopesFieldError.getText();
  }

  /**
   * Gets the list of all available scopes from the dropdown.
   *
   * @return list of available scope options
   */
  public List<String> getAllScopes() {
    // The dropdown is opened and left open. Callers that go on to select a scope must allow for
    // that.
    waitAndClick(By.cssSelector("[class$='-indicatorContainer']"));
    Poller.waitUntilTrue(elementFinder.find(By.cssSelector("[role='option']"))
        .withTimeout(TimeoutType.SLOW_PAGE_LOAD)
        .timed()
        .isPresent());
    List<PageElement> options = elementFinder.findAll(By.cssSelector("[role='option']"));
    // Option texts are returned in document order, including any duplicates.
    return options.stream()
        .map(PageElement::getText)
        .toList();
  }

  /**
   * Checks if the redirect URI field validation error is visible.
   */
  public void checkRedirectUriFieldErrorIsVisible() {
    PageElement redirectUriFieldError = elementFinder.find(By.cssSelector("[data-testId=\"redirect-uri-error\"]"));
    Poller.waitUntilTrue(redirectUriFieldError.timed().isVisible());
  }

  /**
   * Checks if the default incoming applink error message is visible.
   */
  public void checkDefaultIncomingApplinkErrorIsVisible() {
    PageElement defaultIncomingApplinkError = elementFinder.find(
        By.cssSelector("[data-testId=\"default-incoming-applink-error\"]"));
    Poller.waitUntilTrue(defaultIncomingApplinkError.timed().isVisible());
  }

  /**
   * Gets the text of the redirect URI field validation error.
   *
   * @return the error text
   */
  public String getRedirectUriFieldErrorText() {
    PageElement redirectUriFieldError = elementFinder.find(By.cssSelector("[data-testId=\"redirect-uri-error\"]"));
    Poller.waitUntilTrue(redirectUriFieldError.timed().isVisible());
    // The text is read through a timed query, so it waits until the text is available.
    return redirectUriFieldError.timed().getText().byDefaultTimeout();
  }

  /**
   * Checks if the create incoming link dialog is open.
   *
   * @return true if the dialog is open, false otherwise
   */
  @Override
  public boolean isDialogOpen() {
    // This checks presence once and does not wait, so it can return false while the dialog is
    // still rendering.
    return incomingDialog.isPresent();
  }

  /**
   * Clears and sets text in the given input field using Actions.
   */
  private void clearAndSetText(PageElement pageElement, String text) {
    // The old text is replaced with keystrokes: End, then Shift+Home to select, then Backspace.
    // This gives the page the same key events a user would send. Shift+Home selects only the
    // current line. An empty text leaves the field cleared.
    Actions navigator = new Actions(driver);
    navigator.click(pageElement.asWebElement()) // focus on the edit box
        .sendKeys(Keys.END) // send the `end` key
        .keyDown(Keys.SHIFT) // press the shift key down
        .sendKeys(Keys.HOME) // send the `home` key
        .keyUp(Keys.SHIFT) // release the shift key
        .sendKeys(Keys.BACK_SPACE) // delete
        .sendKeys(text) // send the new text
        .perform(); // perform
  }
}

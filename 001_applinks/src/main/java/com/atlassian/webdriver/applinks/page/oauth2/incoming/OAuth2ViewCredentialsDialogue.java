package com.atlassian.webdriver.applinks.page.oauth2.incoming;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.applinks.page.oauth2.AbstractOAuth2Dialog;
import com.atlassian.webdriver.applinks.page.oauth2.OAuth2ListApplicationLinkPage;
import com.atlassian.webdriver.applinks.page.oauth2.outgoing.OAuth2CreateOutgoingLinkDialogue;
import com.atlassian.webdriver.applinks.util.RetryUtil;

import org.openqa.selenium.By;

/**
 * Page object representing the OAuth2 view credentials dialog.
 */
public class OAuth2ViewCredentialsDialogue extends AbstractOAuth2Dialog {

  @ElementBy(name = "clientId")
  protected PageElement clientId;

  @ElementBy(name = "clientSecret")
  protected PageElement clientSecret;

  @ElementBy(id = "AtlassianOauth2Ui_IncomingLinkDetailsDialog")
  protected PageElement viewCredentialsDialogue;

  /**
   * Binding does not wait for the submit button, so clickConfigureOutgoing waits for it itself.
   */
  @WaitUntil
  private void waitUntil() {
    waitUntilPresentAndVisible(viewCredentialsDialogue);
    waitUntilPresentAndVisible(clientId);
    waitUntilPresentAndVisible(clientSecret);
    waitUntilPresentAndVisible(closeButton);
  }

  /**
   * Closes the dialog and returns to the OAuth2 applications list page.
   *
   * @return new OAuth2ListApplicationLinkPage instance
   */
  public OAuth2ListApplicationLinkPage closeDialogue() {
    waitUntilPresentAndVisible(closeButton);
    // The close button is found again by its test id on each attempt, through RetryUtil with a
    // count of 3. The bound closeButton field is not used here.
    RetryUtil.retry(() -> waitAndClick(By.cssSelector("[data-testId='close-oauth2-dialog']")), 3);
    return pageBinder.bind(OAuth2ListApplicationLinkPage.class);
  }

  /**
   * Gets the displayed client secret.
   *
   * @return client secret value
   */
  public String getClientSecret() {
    // The slow page-load timeout gives the secret field time to be filled before its value is
    // read.
    return clientSecret.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().getValue().byDefaultTimeout();
  }

  /**
   * Gets the displayed client ID.
   *
   * @return the client ID value
   */
  public String getClientId() {
    return clientId.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().getValue().byDefaultTimeout();
  }

  /**
   * Clicks the "Configure Outgoing" button and opens the create outgoing link dialog.
   *
   * @return new OAuth2CreateOutgoingLinkDialogue instance
   */
  public OAuth2CreateOutgoingLinkDialogue clickConfigureOutgoing() {
    // The button must be both present and enabled before the click. Otherwise the outgoing dialog
    // may not open, and the bind below would fail.
    Poller.waitUntilTrue(submitButton.timed().isPresent());
    Poller.waitUntilTrue(submitButton.timed().isEnabled());
    submitButton.click();
    return pageBinder.bind(OAuth2CreateOutgoingLinkDialogue.class);
  }

  /**
   * Checks if the view credentials dialog is open.
   *
   * @return true if the dialog is open, false otherwise
   */
  @Override
  public boolean isDialogOpen() {
    return viewCredentialsDialogue.isPresent();
  }
}

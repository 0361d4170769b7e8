package com.atlassian.webdriver.applinks.page.oauth2.operational;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.applinks.page.oauth2.AbstractOAuth2Dialog;
import com.atlassian.webdriver.applinks.page.oauth2.OAuth2ListApplicationLinkPage;

import org.openqa.selenium.By;

/**
 * Page object representing the OAuth2 revoke credentials dialog.
 */
public class OAuth2RevokeCredentialsDialog extends AbstractOAuth2Dialog {

  @ElementBy(id = "AtlassianOauth2Ui_RevokeCredentialsDialog")
  protected PageElement revokeDialog;

  @WaitUntil
  private void waitUntil() {
    // Binding waits for the dialog, close and submit buttons.
    waitUntilPresentAndVisible(revokeDialog);
    waitUntilPresentAndVisible(closeButton);
    waitUntilPresentAndVisible(submitButton);
  }

  /**
   * Checks if the revoke credentials dialog is open.
   *
   * @return true if the dialog is open, false otherwise
   */
  @Override
  public boolean isDialogOpen() {
    return revokeDialog.isPresent();
  }

  /**
   * Clicks the confirm submit button.
   */
  public void confirm() {
    // This does not wait for the revoke result. Use the flag methods to see the outcome.
    clickSubmit();
  }

  /**
   * Closes the dialog and returns to the list page.
   * @return new OAuth2ListApplicationLinkPage
   */
  public OAuth2ListApplicationLinkPage closeDialogue() {
    waitUntilPresentAndVisible(closeButton);
    // The close button is found again by test id instead of through the bound closeButton field.
    waitAndClick(By.cssSelector("[data-testId='close-oauth2-dialog']"));
    return pageBinder.bind(OAuth2ListApplicationLinkPage.class);
  }

  /**
   * Checks if the success flag is visible after credential revocation.
   * @return true if success flag is visible, false otherwise
   */
  public boolean isSuccessFlagVisible() {
    PageElement flag = elementFinder.find(By.id("revoke-credentials-success-flag"));
    // This throws, rather than returning false, if the flag never appears. It returns false only
    // when the flag is present but not visible within the default timeout.
    Poller.waitUntilTrue(flag.timed().isPresent());
    return flag.timed().isVisible().byDefaultTimeout();
  }

  /**
   * Checks if the error flag is visible after credential revocation.
   * @return true if error flag is visible, false otherwise
   */
  public boolean isErrorFlagVisible() {
    // Like the success flag, this throws if the error flag is never present.
    PageElement flag = elementFinder.find(By.id("revoke-credentials-error-flag"));
    Poller.waitUntilTrue(flag.timed().isPresent());
    return flag.timed().isVisible().byDefaultTimeout();
  }

  /**
   * Clicks "Try Again" link in the error flag.
   */
  public void clickErrorFlagTryAgain() {
    PageElement action = elementFinder.find(By.cssSelector("[data-testid='revoke-credentials-try-again']"));
    Poller.waitUntilTrue(action.timed().isPresent());
    // No page is bound after this click, so the caller binds whatever opens next.
    action.click();
  }
}

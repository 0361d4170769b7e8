/*
 * Page object for a dialog whose information message holds a link; it waits for the message, then
 * the link, then follows it.
 */
package com.atlassian.webdriver.applinks.component.v2;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import org.openqa.selenium.By;

public class IncompatibleApplinksVersionDialog extends InformationDialog {
    public void clickRedirectToRemoteApp() {
        Poller.waitUntilTrue(informationMessage.timed().isPresent());
        // Only the first anchor inside the message is clicked.
        final PageElement redirectLink = informationMessage.find(By.tagName("a"));
        Poller.waitUntilTrue(redirectLink.timed().isPresent());
        redirectLink.click();
    }
}

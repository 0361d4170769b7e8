/*
 * Page object for the pause dialog, found by its element id, which is shown while the page moves
 * to a remote application. The redirect helpers first wait for the close button to disappear. They
 * then poll the browser URL until it starts with the remote base URL, and two of them bind a
 * CreateUalDialog afterwards.
 */
package com.atlassian.webdriver.applinks.component.v2;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;

import org.hamcrest.Matchers;
import org.openqa.selenium.By;

public class PauseDialog extends AbstractDialog {
    private final static String APPLINKS_PAUSE_DIALOG_ID = "applinksPauseDialog";
    @ElementBy(cssSelector = "button.applinks-cancel")
    protected PageElement closeLink;

    @Override
    public TimedQuery<Boolean> isAt() {
        return getDialogContainer().timed().isPresent();
    }

    public void clickClose() {
        Poller.waitUntilTrue(closeLink.timed().isVisible());
        closeLink.click();
    }

    public void handleRedirectionToRemoteApplication(String remoteBaseUrl) {
        // The hidden close button shows the dialog has gone before the URL check. The prefix match
        // lets any path under the remote base URL pass.
        Poller.waitUntilFalse(closeLink.timed().isVisible());
        Poller.waitUntil(currentUrl(), Matchers.startsWith(remoteBaseUrl));
    }

    public CreateUalDialog handleRedirectionToRemoteApplicationCreateUalDialog(String remoteBaseUrl) {
        Poller.waitUntilFalse(closeLink.timed().isVisible());
        Poller.waitUntil(currentUrl(), Matchers.startsWith(remoteBaseUrl));
        return pageBinder.bind(CreateUalDialog.class);
    }

    /**
     * Waits on the whole dialog container instead of the close button, and binds without any URL
     * check.
     */
    public CreateUalDialog handleRedirectionToRemoteApplicationNoClose() {
        Poller.waitUntilFalse(getDialogContainer().timed().isVisible());
        return pageBinder.bind(CreateUalDialog.class);
    }

    protected PageElement getDialogContainer() {
        return elementFinder.find(By.id(APPLINKS_PAUSE_DIALOG_ID));
    }
}

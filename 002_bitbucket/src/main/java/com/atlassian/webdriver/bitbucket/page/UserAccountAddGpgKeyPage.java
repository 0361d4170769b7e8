/*
 * Page object for adding a GPG key: the test sets the key text and submits, which lands on the GPG
 * settings page.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

public class UserAccountAddGpgKeyPage extends BitbucketPage {

    @ElementBy(id = "keyText")
    private PageElement keyTextTextArea;

    @ElementBy(id = "submitKey")
    private PageElement addKeyButton;

    @Override
    public String getUrl() {
        return "/plugins/servlet/gpg/keys/add";
    }

    public UserAccountAddGpgKeyPage setKey(final String keyText) {
        keyTextTextArea.clear().type(keyText);
        return this;
    }

    public UserAccountGpgSettingsPage clickAddKey() {
        // The click runs inside the page-load wait, so the settings page is bound only after
        // navigation has finished.
        waitForPageLoad(() -> addKeyButton.click());
        return pageBinder.bind(UserAccountGpgSettingsPage.class);
    }
}

package com.atlassian.webdriver.bitbucket.page;

import org.openqa.selenium.By;

/**
 * Plain text view of the system signing public key.
 */
public class SystemSigningPublicKeyPage extends BitbucketPage {

    public String getPublicKey() {
        // The response is plain text, which the browser renders inside a pre element, so the key
        // is read from there.
        return elementFinder.find(By.tagName("pre")).getText();
    }

    @Override
    public String getUrl() {
        return "/signing/system-public-key.gpg";
    }
}

package com.atlassian.webdriver.bitbucket.page.secretscanning;

/**
 * Represents the page used to create new Secret Scanning rules
 */
public class SecretScanningCreatePage extends SecretScanningRulePage<SecretScanningCreatePage> {
    @Override
    public String getUrl() {
        return "/admin/secret-scanning/rules/create";
    }

    @Override
    protected SecretScanningCreatePage self() {
        // Rebinds instead of returning this, so each chained call gets a freshly bound page.
        return pageBinder.bind(SecretScanningCreatePage.class);
    }
}

/*
 * Drives the edit form for one existing rule. The rule id given at construction builds the URL,
 * and it is passed again each time self() rebinds the page after a field change.
 */
package com.atlassian.webdriver.bitbucket.page.secretscanning;

/**
 * Represents the page used to edit existing Secret Scanning rules
 */
public class SecretScanningEditPage extends SecretScanningRulePage<SecretScanningEditPage> {
    private final int ruleId;

    public SecretScanningEditPage(int ruleId) {
        this.ruleId = ruleId;
    }

    @Override
    public String getUrl() {
        return "/admin/secret-scanning/rules/edit/" + ruleId;
    }

    @Override
    protected SecretScanningEditPage self() {
        return pageBinder.bind(SecretScanningEditPage.class, ruleId);
    }
}

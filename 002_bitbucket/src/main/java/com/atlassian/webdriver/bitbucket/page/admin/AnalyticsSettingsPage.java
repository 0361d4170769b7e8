/*
 * Drives the analytics settings form: pick one of two radios, then submit.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

public class AnalyticsSettingsPage extends BitbucketAdminPage {

    @ElementBy(id="enable-analytics")
    private PageElement enableRadio;

    @ElementBy(id="disable-analytics")
    private PageElement disableRadio;

    @ElementBy(id="analytics-submit")
    private PageElement saveButton;

    public AnalyticsSettingsPage() {
    }

    public AnalyticsSettingsPage(String webSudoPassword) {
        super(webSudoPassword);
    }

    @Override
    public String getUrl() {
        return "/plugins/servlet/analytics/configuration";
    }

    public boolean isAnalyticsEnabled() {
        // Enabled state is read only from the enable radio.
        return enableRadio.isSelected();
    }

    public AnalyticsSettingsPage setAnalyticsEnabled(boolean enabled) {
        if (enabled) {
            // Selecting either radio clears the other, so one call is enough for either state.
            enableRadio.select();
        } else {
            disableRadio.select();
        }
        return this;
    }

    public AnalyticsSettingsPage clickSave() {
        // Clicks submit and returns the same object without waiting or rebinding.
        saveButton.click();
        return this;
    }

}

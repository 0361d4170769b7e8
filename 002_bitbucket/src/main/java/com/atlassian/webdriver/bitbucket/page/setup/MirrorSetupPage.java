/*
 * Drives the mirror settings step of setup. Setters clear and retype the base URL, mirror name and
 * primary server URL fields, and each warning check reads an error attribute on the matching
 * input. submit() clicks and binds the approval-required page. clickSubmit() only clicks, for a
 * submit expected to stay on this step so warnings can be checked.
 */
package com.atlassian.webdriver.bitbucket.page.setup;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.page.mirror.ApprovalRequiredPage;

import org.apache.commons.lang3.StringUtils;

/**
 * Used during the mirror setup process.
 */
@SuppressWarnings("UnusedDeclaration")
public class MirrorSetupPage extends SetupPage {

    @ElementBy(id = "baseUrl")
    private PageElement mirrorBaseUrl;

    @ElementBy(id = "applicationTitle")
    private PageElement mirrorName;

    @ElementBy(id = "upstreamUrl")
    private PageElement primaryServerUrl;

    @ElementBy(id = "submit")
    private PageElement submitButton;

    @Override
    public String getStepHeading() {
        return "Configure mirror settings";
    }

    public boolean hasMirrorBaseUrlWarning() {
        return hasError(mirrorBaseUrl);
    }

    public boolean hasMirrorNameWarning() {
        return hasError(mirrorName);
    }

    public boolean hasPrimaryServerUrlWarning() {
        return hasError(primaryServerUrl);
    }

    public boolean isPrimaryServerUrlVisible() {
        return primaryServerUrl.isVisible();
    }

    public void setMirrorBaseUrl(String value) {
        mirrorBaseUrl.clear().type(value);
    }

    public void setMirrorName(String value) {
        mirrorName.clear().type(value);
    }

    public void setPrimaryServerUrl(String value) {
        primaryServerUrl.clear().type(value);
    }

    public void clickSubmit() {
        submitButton.click();
    }

    public ApprovalRequiredPage submit() {
        clickSubmit();
        return pageBinder.bind(ApprovalRequiredPage.class);
    }

    /**
     * Reports an error only when data-aui-notification-error holds non-blank text. A missing
     * attribute, an empty value or whitespace all count as no error.
     */
    private boolean hasError(PageElement inputElement) {
        String error = inputElement.getAttribute("data-aui-notification-error");

        return StringUtils.isNotBlank(error);
    }
}

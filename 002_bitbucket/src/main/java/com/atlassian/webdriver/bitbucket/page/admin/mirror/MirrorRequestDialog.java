/*
 * Models the mirror authorization prompt inside the upstream container. Binding waits for the
 * container to be present, and the authorize and decline buttons return the mirror config page or
 * the mirrors dashboard. The type and mirror id are kept only so that approval can bind the config
 * page.
 */
package com.atlassian.webdriver.bitbucket.page.admin.mirror;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import jakarta.inject.Inject;

public class MirrorRequestDialog {

    private static final String AUTHORIZE_BUTTON_TEXT = "Authorize";
    private static final String DECLINE_BUTTON_TEXT = "Decline";

    /**
     * contains(.,...) matches any button in the container whose text includes the word, not only a
     * button with that exact label.
     */
    @ElementBy(xpath = "//*[@id='mirroring-upstream-container']//button[contains(.,'" + AUTHORIZE_BUTTON_TEXT + "')]")
    private PageElement approveButton;

    @ElementBy(id = "mirroring-upstream-container", timeoutType = TimeoutType.SLOW_PAGE_LOAD)
    private PageElement container;

    @ElementBy(xpath = "//*[@id='mirroring-upstream-container']//button[contains(.,'" + DECLINE_BUTTON_TEXT + "')]")
    private PageElement declineButton;

    @Inject
    private PageBinder pageBinder;

    private final String type;
    private final String mirrorId;

    public MirrorRequestDialog(String type, String mirrorId) {
        this.type = type;
        this.mirrorId = mirrorId;
    }

    @WaitUntil
    public void waitForLoad() {
        // Only the container's presence is awaited, under the slow-page-load timeout set on its
        // annotation. isLoaded checks the approve button separately.
        Poller.waitUntilTrue(container.timed().isPresent());
    }

    public MirrorConfigPage clickApprove() {
        approveButton.click();

        return pageBinder.bind(MirrorConfigPage.class, type, mirrorId);
    }

    public MirrorsAdminPage clickDecline() {
        declineButton.click();

        return pageBinder.bind(MirrorsAdminPage.class);
    }

    public TimedCondition isLoaded() {
        return approveButton.timed().isPresent();
    }
}

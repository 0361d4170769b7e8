package com.atlassian.webdriver.bitbucket.page.setup;

/**
 * A setup step that may carry the iframe reporting the progress of the setup.
 */
public interface SetupTrackingPage {

    String getTrackingIframeTargetUrl();

    boolean hasTrackingIframe();
}

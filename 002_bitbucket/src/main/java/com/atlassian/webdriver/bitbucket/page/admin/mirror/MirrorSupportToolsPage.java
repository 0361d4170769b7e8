/*
 * Page object for a mirror's support tools page, whose content sits inside an embedded iframe.
 * When the page is bound, the wait method first waits for the iframe to become visible, then
 * switches the driver into it and waits for the content element there. The frame helper restores
 * the main document afterwards.
 */
package com.atlassian.webdriver.bitbucket.page.admin.mirror;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.page.BitbucketPage;

import org.openqa.selenium.By;

public class MirrorSupportToolsPage extends BitbucketPage {
    /**
     * Path supplied by the caller at construction and returned unchanged as the page URL.
     */
    private final String url;

    @ElementBy(cssSelector = "div.ap-content iframe")
    private PageElement connectIFrame;

    public MirrorSupportToolsPage(final String url) {
        this.url = url;
    }

    @WaitUntil
    public void ensurePageAndIFrameLoaded() {
        Poller.waitUntilTrue(connectIFrame.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isVisible());
        inConnectFrame(() -> {
            final PageElement contentSelector = elementFinder.find(By.id("content"));
            Poller.waitUntilTrue(contentSelector.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isVisible());
        });
    }

    private void inConnectFrame(final Runnable runnable) {
        driver.switchTo().frame(connectIFrame.getId());
        try {
            runnable.run();
        } finally {
            // Runs even when the wait inside the frame fails, so later element lookups are not
            // left searching inside the iframe.
            driver.switchTo().defaultContent();
        }
    }

    @Override
    public String getUrl() {
        return url;
    }
}

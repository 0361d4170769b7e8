/*
 * Page object for the ref sync banner, found by element ids. It reads the banner message and
 * reports whether the disable link exists. Disabling clicks that link and then blocks until the
 * banner is gone.
 */
package com.atlassian.webdriver.bitbucket.page.repository.sync;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;

import jakarta.annotation.Nonnull;

import org.openqa.selenium.By;

public class RefSyncBanner {
    @ElementBy(id = "ref-sync-banner")
    private PageElement banner;
    @ElementBy(id = "disable-ref-sync")
    private PageElement disableLink;

    public void disable() {
        disableLink.click();
        // Poller.waitUntilFalse fails this call with a timeout if the banner is still present when
        // polling ends, so a return means the banner was removed.
        Poller.waitUntilFalse(bannerIsPresent());
    }

    @Nonnull
    public String getMessage() {
        return banner.find(By.className("ref-sync-banner-message")).getText();
    }

    public boolean hasDisableLink() {
        return disableLink.isPresent();
    }

    public boolean isVisible() {
        // now() evaluates the timed condition once without waiting, so a banner that renders later
        // reads as not visible.
        return bannerIsPresent().now();
    }

    private TimedCondition bannerIsPresent() {
        return banner.timed().isPresent();
    }
}

/*
 * Page object for a dialog that lists build statuses. getBuildStatusLines waits for the list to
 * become visible, then binds each list item to a BuildStatusLine. getBuildStatusForKey searches
 * those lines by key. Each line reads its key from a data attribute and maps its icon's CSS class
 * to a state.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.bitbucket.test.BuildStatusTestHelper;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;

import org.openqa.selenium.By;

public class BuildStatusDialog extends Dialog2 {
    public BuildStatusDialog(By locator) {
        super(locator);
    }

    public BuildStatusDialog(By locator, TimeoutType timeoutType) {
        super(locator, timeoutType);
    }

    public BuildStatusDialog(WebDriverLocatable locatable, TimeoutType timeoutType) {
        super(locatable, timeoutType);
    }

    public Optional<BuildStatusLine> getBuildStatusForKey(String key) {
        // Returns empty when no line's key matches. A null key throws NullPointerException because
        // equals is called on it.
        return getBuildStatusLines().stream().filter(bs -> key.equals(bs.getBuildKey())).findAny();
    }

    public List<BuildStatusLine> getBuildStatusLines() {
        final PageElement buildStatusList = find(By.className("build-status-list"));
        // Waits so the items are not read before the list has rendered.
        Poller.waitUntilTrue(buildStatusList.timed().isVisible());
        // Lists.transform is a lazy view, so copying it into an ArrayList binds each item exactly
        // once and returns a list that can be changed.
        return Lists.newArrayList(Lists.transform(buildStatusList.findAll(By.tagName("li")),
                (element) -> pageBinder.bind(BuildStatusLine.class, element)));
    }

    public static class BuildStatusLine {
        private final PageElement element;

        public BuildStatusLine(PageElement element) {
            this.element = element;
        }

        public String getBuildKey() {
            return element.find(By.className("summary")).getAttribute("data-key");
        }

        public BuildStatusTestHelper.State getStatus() {
            final PageElement icon = element.find(By.className("build-icon"));

            // Null means either there is no icon or the icon has none of the three classes. The
            // checks run in order, so the first matching class wins.
            if (!icon.isPresent()) return null;
            if (icon.hasClass("successful-build-icon")) return BuildStatusTestHelper.State.SUCCESSFUL;
            if (icon.hasClass("failed-build-icon")) return BuildStatusTestHelper.State.FAILED;
            if (icon.hasClass("inprogress-build-icon")) return BuildStatusTestHelper.State.INPROGRESS;

            return null;
        }
    }
}

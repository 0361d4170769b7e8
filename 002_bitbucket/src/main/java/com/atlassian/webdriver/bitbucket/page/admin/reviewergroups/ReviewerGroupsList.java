/*
 * Reads the reviewer-group rows from the list container. The constructor waits for the list to be
 * visible, and getGroupItems also waits for the loading spinner to go before collecting the rows.
 */
package com.atlassian.webdriver.bitbucket.page.admin.reviewergroups;

import com.atlassian.bitbucket.util.MoreCollectors;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import java.util.List;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

public class ReviewerGroupsList extends AbstractElementPageObject {
    private final PageElement groupsListSpinner;

    public ReviewerGroupsList(@Nonnull PageElement container) {
        super(container);
        groupsListSpinner = find(By.className("reviewer-groups-spinner"));
        Poller.waitUntilTrue(container.timed().isVisible());
    }

    /**
     * Waiting for the spinner to hide keeps rows from being read before they load. Each row is
     * bound as a ReviewerGroupListItem, whose constructor waits for that row too. No rows gives an
     * empty immutable list.
     */
    public List<ReviewerGroupListItem> getGroupItems() {
        Poller.waitUntilFalse(groupsListSpinner.timed().isVisible());

        return container.findAll(By.className("reviewer-groups-row")).stream()
                .map(ElementUtils.bind(pageBinder, ReviewerGroupListItem.class))
                .collect(MoreCollectors.toImmutableList());
    }
}

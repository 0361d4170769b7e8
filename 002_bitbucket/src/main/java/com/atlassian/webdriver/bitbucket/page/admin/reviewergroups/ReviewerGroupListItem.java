/*
 * Wraps one row of the reviewer-groups list and reads its name, member avatars and inherited link.
 * The constructor looks up every child under the row and waits for the row to be visible. Edit and
 * delete both open the row's actions menu first. Delete returns a ConfirmDialog bound to the
 * delete modal, while edit leaves binding the form to the page.
 */
package com.atlassian.webdriver.bitbucket.page.admin.reviewergroups;

import com.atlassian.bitbucket.util.MoreCollectors;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.element.ConfirmDialog;

import java.util.List;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

public class ReviewerGroupListItem extends AbstractElementPageObject {

    private final PageElement actionsTrigger;
    private final PageElement deleteDropdownItem;
    private final PageElement editDropdownItem;
    private final PageElement groupName;
    private final PageElement inheritedLink;

    @ElementBy(cssSelector = "[data-testid='delete-reviewer-group-modal']")
    private PageElement deleteDialog;

    /**
     * The lookups are scoped to this row's container, so each item reaches only its own row's
     * controls.
     */
    public ReviewerGroupListItem(@Nonnull PageElement container) {
        super(container);
        actionsTrigger = find(By.className("reviewer-group-actions"));
        deleteDropdownItem = find(By.cssSelector("[data-testid='delete-group']"));
        editDropdownItem = find(By.cssSelector("[data-testid='edit-group']"));
        groupName = find(By.className("group-name"));
        inheritedLink = find(By.className("project-settings-link"));

        Poller.waitUntilTrue(container.timed().isVisible());
    }

    public void clickEditGroup() {
        openActionsMenu();

        editDropdownItem.click();
    }

    public ConfirmDialog clickDeleteGroup() {
        openActionsMenu();

        deleteDropdownItem.click();

        return pageBinder.bind(ConfirmDialog.class, deleteDialog);
    }

    /**
     * Members are rendered as role="img" avatars, and each name comes from its aria-label, in DOM
     * order. A group with no members gives an empty immutable list.
     */
    public List<String> getGroupMembersName() {
        return getGroupMembers().stream().map(element -> element.getAttribute("aria-label")).collect(MoreCollectors.toImmutableList());
    }

    public String getGroupName() {
        return groupName.getText();
    }

    public List<PageElement> getGroupMembers() {
        return container.findAll(By.cssSelector(".members [role='img']"));
    }

    /**
     * An immediate visibility check, not a timed condition.
     */
    public Boolean hasInheritedLink() {
        return inheritedLink.isVisible();
    }

    /**
     * Waits for the delete item as the sign that the menu has opened, even when the caller goes on
     * to click edit.
     */
    private ReviewerGroupListItem openActionsMenu() {
        actionsTrigger.click();

        Poller.waitUntilTrue(deleteDropdownItem.timed().isVisible());

        return this;
    }
}

/*
 * Base page for reviewer-group settings; subclasses only supply the URL. Creating a group and
 * editing one both open the same form element and bind a ReviewerGroupsForm to it, and that form's
 * constructor waits for the form to show.
 */
package com.atlassian.webdriver.bitbucket.page.admin.reviewergroups;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.webdriver.bitbucket.page.BaseSidebarPage;

public abstract class AbstractReviewerGroupsPage extends BaseSidebarPage {

    @ElementBy(className = "create-group-button")
    private PageElement createGroupButton;

    @ElementBy(className = "empty-reviewer-groups")
    private PageElement emptyReviewerGroups;

    @ElementBy(className = "reviewer-group-form")
    private PageElement reviewerGroupForm;

    @ElementBy(className = "reviewer-groups-list")
    private PageElement reviewerGroupsList;

    /**
     * The click comes first so that the form exists by the time binding waits for it to become
     * visible.
     */
    public ReviewerGroupsForm createGroup() {
        createGroupButton.click();
        return pageBinder.bind(ReviewerGroupsForm.class, reviewerGroupForm);
    }

    /**
     * The row opens its own actions menu and clicks edit, and the form is then bound from the page
     * level.
     */
    public ReviewerGroupsForm editGroup(ReviewerGroupListItem groupItem) {
        groupItem.clickEditGroup();
        return pageBinder.bind(ReviewerGroupsForm.class, reviewerGroupForm);
    }

    public ReviewerGroupsList getReviewerGroupsList() {
        return pageBinder.bind(ReviewerGroupsList.class, reviewerGroupsList);
    }

    public TimedCondition isEmptyStateVisible() {
        return emptyReviewerGroups.timed().isVisible();
    }
}

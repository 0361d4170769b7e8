/*
 * Drives the reviewer-group create/edit form, which holds the name input, the reviewer
 * multi-select, two validation messages and the submit button. The constructor finds these inside
 * the form container and waits for the form to be visible. Adding and removing reviewers binds a
 * new UserMultiSelector on every call. save clicks submit and then waits for the overlay to clear,
 * so anything read afterwards reflects the submission.
 */
package com.atlassian.webdriver.bitbucket.page.admin.reviewergroups;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.element.UserMultiSelector;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

public class ReviewerGroupsForm extends AbstractElementPageObject {

    private final PageElement groupName;
    private final PageElement nameInputError;
    private final PageElement reviewerSelect;
    private final PageElement saveButton;
    private final PageElement usersInputError;

    public ReviewerGroupsForm(@Nonnull PageElement container) {
        super(container);
        groupName = find(By.cssSelector("input[name='name']"));
        nameInputError = find(By.cssSelector("[data-testid='name-input-error"));
        reviewerSelect = find(By.className("user-multi-select"));
        saveButton = find(By.cssSelector("[type=submit]"));
        usersInputError = find(By.cssSelector("[data-testid='users-input-error"));

        Poller.waitUntilTrue(container.timed().isVisible());
    }

    /**
     * Reads the input's value rather than its text, so it also returns what was typed but not yet
     * saved.
     */
    public String getGroupName() {
        return groupName.getValue();
    }

    public String getNameValidationError() {
        return nameInputError.getText();
    }

    public UserMultiSelector getReviewerSelector() {
        return pageBinder.bind(UserMultiSelector.class, reviewerSelect);
    }

    public String getUsersValidationError() {
        return usersInputError.getText();
    }

    /**
     * Waits until data-has-overlay is no longer "true"; if the overlay attribute never appears,
     * the wait ends at once.
     */
    public void save() {
        saveButton.click();
        Poller.waitUntilFalse(saveButton.timed().hasAttribute("data-has-overlay", "true"));
    }

    public void removeReviewer(String reviewer) {
        getReviewerSelector().removeUser(reviewer);
    }

    public void selectReviewer(String reviewer) {
        getReviewerSelector().addUser(reviewer);
    }

    /**
     * Clears the field before typing so the old name is replaced, not extended: editing "Old" to
     * "New" gives "New", not "OldNew". Returns this for chaining.
     */
    public ReviewerGroupsForm setGroupName(String name) {
        groupName.clear().type(name);
        return this;
    }
}

package com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.taskrow;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.dialog.AbstractDefaultTaskForm;
import com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.dialog.DeleteDefaultTaskDialog;

import jakarta.annotation.Nonnull;
import jakarta.inject.Inject;

import org.openqa.selenium.By;

/**
 * Base class for default task table rows. This is used across both repo and project default task pages
 */
public abstract class AbstractDefaultTaskRow extends AbstractElementPageObject {

    @Inject
    private PageElementFinder elementFinder;

    protected AbstractDefaultTaskRow(@Nonnull PageElement container) {
        super(container);
    }

    /**
     *
     * @return the formatted source ref matcher
     */
    public String getSourceBranch() {
        // Gives the displayed, formatted text, not a raw ref id.
        return container.find(By.cssSelector("[data-testid='default-task-row-source-branch']")).getText();
    }

    /**
     *
     * @return the formatted target ref matcher
     */
    public String getTargetBranch() {
        return container.find(By.cssSelector("[data-testid='default-task-row-target-branch']")).getText();
    }

    /**
     *
     * @return the exact truncated task description
     */
    public String getTaskDescription() {
        // Text is taken from the truncated element, so a long description may come back shortened.
        // Match on its beginning.
        return container.find(By.cssSelector(".task-description > .truncate")).getText();
    }

    /**
     * Selects edit to open the edit task dialog from the row's more actions drop down button list
     *
     * @return the binded abstract default task dialog
     */
    public AbstractDefaultTaskForm edit() {
        openActionsDropdown();
        // Searched on the whole page, not inside the row. If more than one actions menu is open,
        // the first match is clicked.
        final PageElement editDropDownItem = elementFinder.find(By.cssSelector("[data-testid='default-task-row-edit-action']"));
        // The menu opens after the button click, so the item is waited on before clicking it.
        Poller.waitUntilTrue(editDropDownItem.timed().isVisible());
        editDropDownItem.click();
        // The form is bound to the opened dialog, and the subclass picks the form type.
        return bindTaskDialog(elementFinder.find(By.cssSelector("[data-testid='default-task-modal']")));
    }

    /**
     * Selects delete to delete the task from the row's more actions drop down button list
     *
     * @return {@link DeleteDefaultTaskDialog}
     */
    public DeleteDefaultTaskDialog delete() {
        openActionsDropdown();
        // Searched on the whole page, not inside the row. If more than one actions menu is open,
        // the first match is clicked.
        final PageElement deleteDropdownItem = elementFinder.find(By.cssSelector("[data-testid='default-task-row-delete-action']"));
        Poller.waitUntilTrue(deleteDropdownItem.timed().isVisible());
        deleteDropdownItem.click();
        // Bound without a container, so the dialog buttons are looked up on the whole page.
        return pageBinder.bind(DeleteDefaultTaskDialog.class);
    }

    /**
     *
     * @return the button used to open the "more actions" drop down button list
     */
    public PageElement actionsDropdown() {
        return container.find(By.cssSelector("[data-testid='default-task-row-more-actions-menu-button']"));
    }

    /**
     * called to bind the default task form to the current container
     *
     * @param container the default task dialog that is returned to present task creation or edit
     * @return the binded default task form to the container
     */
    public abstract AbstractDefaultTaskForm bindTaskDialog(@Nonnull PageElement container);

    /**
     * Opens the row actions drop down
     */
    private void openActionsDropdown() {
        actionsDropdown().click();
    }
}

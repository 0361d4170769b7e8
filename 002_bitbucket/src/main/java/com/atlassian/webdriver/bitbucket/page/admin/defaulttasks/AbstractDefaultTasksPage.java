package com.atlassian.webdriver.bitbucket.page.admin.defaulttasks;

import com.atlassian.bitbucket.util.MoreCollectors;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.page.BaseSidebarPage;
import com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.dialog.AbstractDefaultTaskForm;
import com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.taskrow.AbstractDefaultTaskRow;

import jakarta.annotation.Nonnull;
import jakarta.inject.Inject;

import java.util.List;

import org.openqa.selenium.By;

/**
 * Base for the project and repository default task settings pages. Subclasses choose the row and
 * dialog types, so the same add, edit and delete flows work in both contexts.
 */
public abstract class AbstractDefaultTasksPage extends BaseSidebarPage {

    protected static final String DEFAULT_TASKS_URL_PATH = "/settings/default-tasks";

    @ElementBy(cssSelector = "[data-testid='add-default-task-button']")
    private PageElement addDefaultTaskButton;

    @ElementBy(cssSelector = "[data-testid='add-default-task-flag']")
    private PageElement addTaskFlag;

    @ElementBy(cssSelector = "[data-testid='default-task-modal']")
    private PageElement defaultTaskDialog;

    @ElementBy(cssSelector = "[data-testid='default-tasks-table']")
    private PageElement defaultTasksTable;

    @ElementBy(cssSelector = "[data-testid='delete-default-task-flag']")
    private PageElement deleteTaskFlag;

    @Inject
    private PageElementFinder pageElementFinder;

    @ElementBy(cssSelector = "[data-testid='update-default-task-flag']")
    private PageElement updateTaskFlag;

    /** Click Add default task button to open the Default tasks dialog
     *
     * @return the default task form for either repo or project dialog
     */
    public AbstractDefaultTaskForm addDefaultTask() {
        addDefaultTaskButton.click();
        // The modal is bound right after the click and is not waited on, so callers should wait
        // for it before filling it in.
        return bindTaskDialog(defaultTaskDialog);
    }

    /** Get the add default task flag. Due to the asynchronous nature of the flags they are cleared up before they
     * can be accessed. You must make sure they are visible before interacting with them.
     *
     * @return the add default task flag
     */
    public DefaultTaskFlag addFlag() {
        // Binding does not wait for the flag. Flags dismiss themselves, so check isVisible before
        // calling close.
        return pageBinder.bind(DefaultTaskFlag.class, addTaskFlag);
    }

    /** Binds the default task dialog with the given container
     *
     * @param container the default task dialog that is returned to present task creation or edit
     * @return the task creation or edit dialog bound with the given container.
     */
    public abstract AbstractDefaultTaskForm bindTaskDialog(@Nonnull PageElement container);

    /** binds the default task row to the container
     *
     * @param container the table row container to be bound
     * @return the table row specifically for a project or repo page.
     */
   public abstract AbstractDefaultTaskRow bindTaskRow(@Nonnull PageElement container);

    /** Get the delete default task flag. Due to the asynchronous nature of the flags they are cleared up before they
     * can be accessed. You must make sure they are visible before interacting with them.
     *
     * @return the delete default task flag
     */
    public DefaultTaskFlag deleteFlag() {
        return pageBinder.bind(DefaultTaskFlag.class, deleteTaskFlag);
    }

    /**
     *
     * @return a list of all default tasks
     */
    public TimedQuery<List<AbstractDefaultTaskRow>> getDefaultTaskList() {
        // The rows are found again each time the query runs, so rows added or deleted after this
        // call are still seen. An empty table gives an empty list, never null.
        return Queries.forSupplier(timeouts, () -> elementFinder.findAll(By.className("default-task-row"))
                .stream()
                .map(this::bindTaskRow)
                .collect(MoreCollectors.toImmutableList()));
    }

    /**
     * Gets the latest default task matching the pattern this way we don't need to worry about order of rows or the
     * total number of rows in the table.
     *
     * @param taskDescription the task description we looking to find
     * @return the first default task row with a matching description
     */
    public TimedQuery<AbstractDefaultTaskRow> getLatestRowContaining(String taskDescription) {
        // wait for the table to show up
        Poller.waitUntilTrue(defaultTasksTable.timed().isPresent());
        // Substring match in table order, returning the first hit. Gives null until a matching row
        // exists, so poll it with a not-null matcher. A short text can also match longer
        // descriptions.
        return Queries.forSupplier(timeouts, () -> {
            return getDefaultTaskList().now().stream()
                    .filter(row -> row.getTaskDescription().contains(taskDescription))
                    .findFirst()
                    .orElse(null);
        });
    }

    /** Get the update default task flag. Due to the asynchronous nature of the flags they are cleared up before they
     * can be accessed. You must make sure they are visible before interacting with them.
     *
     * @return the update default task flag
     */
    public DefaultTaskFlag updateFlag() {
        return pageBinder.bind(DefaultTaskFlag.class, updateTaskFlag);
    }

    /**
     * One class serves the add, update and delete flags. The dismiss selector matches any test id
     * ending in "-default-task-flag-dismiss" inside the container.
     */
    public static class DefaultTaskFlag extends AbstractElementPageObject {

        public DefaultTaskFlag(@Nonnull final PageElement container) {
            super(container);
        }

        public void close() {
            container.find(By.cssSelector("[data-testid$='-default-task-flag-dismiss']")).click();
        }

        public boolean isPresent() {
            return container.isPresent();
        }

        public boolean isVisible() {
            return container.isVisible();
        }
    }

}

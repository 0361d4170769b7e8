/*
 * Project-level default tasks page. It fills the shared page's two bind hooks with the project
 * variants of the task form and the task row. It builds its URL from the project key and the
 * shared path suffix, so the base page's logic runs unchanged against project-scoped tasks.
 */
package com.atlassian.webdriver.bitbucket.page.admin.defaulttasks;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.dialog.AbstractDefaultTaskForm;
import com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.dialog.ProjectDefaultTaskForm;
import com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.taskrow.AbstractDefaultTaskRow;
import com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.taskrow.ProjectDefaultTaskRow;

import jakarta.annotation.Nonnull;

/**
 * The default tasks of one project, keyed by its project key.
 */
public class ProjectDefaultTasksPage extends AbstractDefaultTasksPage
{
    private final String projectKey;

    public ProjectDefaultTasksPage(String projectKey)
    {
        this.projectKey = projectKey;
    }

    /**
     * Each hook binds the container the base page hands over as the project variant, so callers
     * never pick the type themselves.
     */
    @Override
    public AbstractDefaultTaskForm bindTaskDialog(@Nonnull PageElement container)
    {
        return pageBinder.bind(ProjectDefaultTaskForm.class, container);
    }

    @Override
    public AbstractDefaultTaskRow bindTaskRow(@Nonnull PageElement container)
    {
        return pageBinder.bind(ProjectDefaultTaskRow.class, container);
    }

    @Override
    public String getUrl()
    {
        // For project key ABC this is /projects/ABC followed by DEFAULT_TASKS_URL_PATH.
        return "/projects/" + projectKey + DEFAULT_TASKS_URL_PATH;
    }
}

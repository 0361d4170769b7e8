/*
 * Repository-level default tasks page. It fills the shared page's bind hooks with the repository
 * variants of the task form and row, and builds its URL from the project key, the slug and the
 * shared path suffix. Rows bound here open RepositoryDefaultTaskForm on edit.
 */
package com.atlassian.webdriver.bitbucket.page.admin.defaulttasks;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.dialog.AbstractDefaultTaskForm;
import com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.dialog.RepositoryDefaultTaskForm;
import com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.taskrow.AbstractDefaultTaskRow;
import com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.taskrow.RepositoryDefaultTaskRow;

import jakarta.annotation.Nonnull;

/**
 * The default tasks of one repository, keyed by its project key and slug.
 */
public class RepositoryDefaultTasksPage extends AbstractDefaultTasksPage
{
    private final String projectKey;
    private final String repoSlug;

    public RepositoryDefaultTasksPage(String projectKey, String repoSlug)
    {
        this.projectKey = projectKey;
        this.repoSlug = repoSlug;
    }

    /**
     * Binding the repository variant here lets the shared page's code open repository-scoped
     * dialogs without knowing the type.
     */
    @Override
    public AbstractDefaultTaskForm bindTaskDialog(@Nonnull PageElement container)
    {
        return pageBinder.bind(RepositoryDefaultTaskForm.class, container);
    }

    @Override
    public AbstractDefaultTaskRow bindTaskRow(@Nonnull PageElement container)
    {
        return pageBinder.bind(RepositoryDefaultTaskRow.class, container);
    }

    @Override
    public String getUrl()
    {
        // For project ABC and slug repo1 this is /projects/ABC/repos/repo1 followed by
        // DEFAULT_TASKS_URL_PATH.
        return "/projects/" + projectKey + "/repos/" + repoSlug + DEFAULT_TASKS_URL_PATH;
    }
}

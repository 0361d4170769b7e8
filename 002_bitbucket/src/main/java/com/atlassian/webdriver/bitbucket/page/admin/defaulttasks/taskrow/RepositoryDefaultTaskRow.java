package com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.taskrow;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.dialog.AbstractDefaultTaskForm;
import com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.dialog.RepositoryDefaultTaskForm;

import jakarta.annotation.Nonnull;

/**
 * Row on the repository page. Edit opens a RepositoryDefaultTaskForm, so its ref selectors search
 * the repository's branches.
 */
public class RepositoryDefaultTaskRow extends AbstractDefaultTaskRow
{
    public RepositoryDefaultTaskRow(@Nonnull PageElement container)
    {
        super(container);
    }

    @Override
    public AbstractDefaultTaskForm bindTaskDialog(@Nonnull PageElement container)
    {
        return pageBinder.bind(RepositoryDefaultTaskForm.class, container);
    }
}

/*
 * Table row for the project default tasks page. When the base row's edit() opens the dialog, this
 * row binds it as a ProjectDefaultTaskForm, so the form's ref selectors are project ones.
 */
package com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.taskrow;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.dialog.AbstractDefaultTaskForm;
import com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.dialog.ProjectDefaultTaskForm;

import jakarta.annotation.Nonnull;

public class ProjectDefaultTaskRow extends AbstractDefaultTaskRow {

    public ProjectDefaultTaskRow(@Nonnull final PageElement container) {
        super(container);
    }

    @Override
    public AbstractDefaultTaskForm bindTaskDialog(@Nonnull PageElement container) {
        // The container parameter hides the row's own container field. It is the dialog element
        // found by edit(), not this row.
        return pageBinder.bind(ProjectDefaultTaskForm.class, container);
    }
}

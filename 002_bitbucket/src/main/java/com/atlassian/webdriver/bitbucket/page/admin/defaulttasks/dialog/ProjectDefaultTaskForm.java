/*
 * Project version of the default task dialog form. It binds the inherited source and target
 * selector elements as ProjectRefMatcherSelector objects, while the base form handles the
 * description editor, submit and cancel.
 */
package com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.dialog;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.refmatcher.ProjectRefMatcherSelector;
import com.atlassian.webdriver.bitbucket.element.refmatcher.RefMatcherSelector;

import jakarta.annotation.Nonnull;

public class ProjectDefaultTaskForm extends AbstractDefaultTaskForm {
    public ProjectDefaultTaskForm(@Nonnull PageElement container) {
        super(container);
    }

    /**
     * Returns the source ProjectRefMatcherSelector
     *
     * @return {@link ProjectRefMatcherSelector}
     */
    @Override
    public RefMatcherSelector getSourceRefSelector() {
        // A new selector is bound on each call rather than cached, wrapping the element the base
        // class locates by data-testid.
        return pageBinder.bind(ProjectRefMatcherSelector.class, sourceRefSelector);
    }

    /**
     * Returns the target ProjectRefMatcherSelector
     *
     * @return {@link ProjectRefMatcherSelector}
     */
    @Override
    public RefMatcherSelector getTargetRefSelector() {
        return pageBinder.bind(ProjectRefMatcherSelector.class, targetRefSelector);
    }
}

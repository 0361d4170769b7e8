package com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.dialog;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.refmatcher.RefMatcherSelector;
import com.atlassian.webdriver.bitbucket.element.refmatcher.RepositoryRefMatcherSelector;

import jakarta.annotation.Nonnull;

/**
 * Repository counterpart of the project form. It uses the same inherited source and target
 * elements but binds them as RepositoryRefMatcherSelector, so the selector type is the only
 * difference between the two forms.
 */
public class RepositoryDefaultTaskForm extends AbstractDefaultTaskForm {

    public RepositoryDefaultTaskForm(@Nonnull PageElement container) {
        super(container);
    }

    /**
     * Returns the source RepositoryRefMatcherSelector
     *
     * @return {@link RepositoryRefMatcherSelector}
     */
    @Override
    public RefMatcherSelector getSourceRefSelector() {
        // The selector is bound again on every call, with nothing stored in a field, so each
        // caller gets a new wrapper over the same element.
        return pageBinder.bind(RepositoryRefMatcherSelector.class, sourceRefSelector);
    }

    /**
     * Returns the target RepositoryRefMatcherSelector
     *
     * @return {@link RepositoryRefMatcherSelector}
     */
    @Override
    public RefMatcherSelector getTargetRefSelector() {
        return pageBinder.bind(RepositoryRefMatcherSelector.class, targetRefSelector);
    }
}

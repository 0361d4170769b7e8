package com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.dialog;

import com.atlassian.webdriver.bitbucket.element.CodeMirrorEditor;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.element.refmatcher.RefMatcherSelector;

import jakarta.annotation.Nonnull;

/**
 * Shared by the create and edit flows. Subclasses decide which ref selector type the source and
 * target fields are bound as.
 */
public abstract class AbstractDefaultTaskForm extends AbstractElementPageObject {

    public enum BranchType {
        ANY,
        BRANCH_NAME,
        BRANCH_PATTERN
    }

    @ElementBy(cssSelector = "[data-testid='cancel-button']")
    private PageElement cancelButton;

    @ElementBy(cssSelector = "[data-testid='save-button']")
    private PageElement submitButton;

    /**
     * Protected so each subclass can bind these fields as its own RefMatcherSelector type.
     */
    @ElementBy(cssSelector = "[data-testid='default-tasks-source-ref-selector']")
    protected PageElement sourceRefSelector;

    @ElementBy(cssSelector = "[data-testid='default-tasks-target-ref-selector']")
    protected PageElement targetRefSelector;

    @ElementBy(cssSelector = ".default-tasks-form .editor")
    private PageElement taskDescriptionEditor;

    protected AbstractDefaultTaskForm(@Nonnull PageElement container) {
        super(container);
    }

    /**
     * Cancels the default task form using the modal's cancel button.
     */
    public void cancel() {
        // Only clicks the button and does not wait for the modal to close.
        cancelButton.click();
    }

    /**
     * Returns the source RefMatcherSelector. The implementation will depend if we are in a repository context or a
     * project context.
     *
     * @return {@link ProjectRefMatcherSelector} if in project context
     *         {@link RepositoryRefMatcherSelector} if in repository context
     */
    public abstract RefMatcherSelector getSourceRefSelector();

    /**
     * Returns the target RefMatcherSelector. The implementation will depend if we are in a repository context or a
     * project context.
     *
     * @return {@link ProjectRefMatcherSelector} if in project context
     *          {@link RepositoryRefMatcherSelector} if in repository context
     */
    public abstract RefMatcherSelector getTargetRefSelector();

    /**
     * Submits the default task form using the modal's submit button.
     */
    public void submit() {
        // Only clicks the button. Callers wait on the flag or the table to see the result.
        submitButton.click();
    }

    /** Sets the task description.
     *
     * @param task the task to set within the codemirror editor
     * @return the current default task form
     */
    public AbstractDefaultTaskForm taskDescription(String task) {
        // Returns this so calls can be chained before submit(), which returns nothing.
        getTaskDescriptionEditor().setText(task);
        return this;
    }

    /**
     * Returns the CodeMirror Editor for the task description
     *
     * @return the codemirror editor to allow direct interaction with setText
     */
    public CodeMirrorEditor getTaskDescriptionEditor() {
        // A new binding on each call, so the editor element is looked up again every time.
        return pageBinder.bind(CodeMirrorEditor.class, taskDescriptionEditor);
    }
}

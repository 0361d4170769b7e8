/*
 * Shared base for the repository shortcut dialogs: submit() clicks the "submit-dialog" button and
 * blocks until the dialog container is no longer present.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

/**
 * Base class for the repository shortcut dialogs.
 */
public abstract class RepositoryShortcutDialog extends AbstractElementPageObject {

    @ElementBy(className = "submit-dialog")
    private PageElement submitButton;

    public RepositoryShortcutDialog(PageElement pageElement) {
        super(pageElement);
    }

    /**
     * Submits the dialog.
     */
    public void submit() {
        submitButton.click();

        // Waiting for the container to go makes sure the dialog has closed before the caller goes
        // on.
        Poller.waitUntilFalse("The dialog should be closed", container.timed().isPresent());
    }
}

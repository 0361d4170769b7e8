/*
 * Reads and changes the two notification scopes in the repository notification settings dialog,
 * working inside the container element it is bound to. Getters find the checked radio input whose
 * id starts with "pr-" or "commits-" and map that id back to a scope enum. Setters click the radio
 * whose id is the scope's element id and return this for chaining; the choice is only kept once
 * clickSave() is called. clickSave() and clickCancel() both block until the dialog container has
 * left the page.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.aui.auipageobjects.AuiCheckbox;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.notification.PullRequestNotificationScope;
import com.atlassian.webdriver.bitbucket.element.notification.PushNotificationScope;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import jakarta.annotation.Nonnull;

import org.openqa.selenium.By;

public class RepositoryNotificationSettingsDialog extends AbstractElementPageObject {

    @ElementBy(cssSelector = ".aui-dialog2-footer-actions .aui-button-link")
    private PageElement cancelButton;

    @ElementBy(cssSelector = ".aui-dialog2-footer-actions .aui-button-primary")
    private PageElement saveButton;

    public RepositoryNotificationSettingsDialog(@Nonnull PageElement container) {
        super(container);
    }

    public void clickCancel() {
        cancelButton.click();
        // Uses a fixed 5000 ms limit rather than the injected timeouts; if the dialog stays on the
        // page, for example after a failed save, the wait fails with this message.
        Poller.waitUntilFalse("The repository notification settings dialog should be closed",
                Conditions.forSupplier(5000L, container::isPresent));
    }

    public void clickSave() {
        saveButton.click();
        Poller.waitUntilFalse("The repository notification settings dialog should be closed",
                Conditions.forSupplier(5000L, container::isPresent));
    }

    public PullRequestNotificationScope getPullRequestNotificationScope() {
        // The ":checked" filter limits the match to the selected radio of the pull request group,
        // and its id is turned back into a scope by fromElementId.
        AuiCheckbox auiCheckbox = ElementUtils.findCheckbox(container, By.cssSelector("input.radio[id^='pr-']:checked"));
        return PullRequestNotificationScope.fromElementId(auiCheckbox.getId());
    }

    public PushNotificationScope getPushNotificationScope() {
        AuiCheckbox auiCheckbox = ElementUtils.findCheckbox(container,
                By.cssSelector("input.radio[id^='commits-']:checked"));
        return PushNotificationScope.fromElementId(auiCheckbox.getId());
    }

    public RepositoryNotificationSettingsDialog setPullRequestNotificationScope(PullRequestNotificationScope scope) {
        // The element id is placed straight into a CSS id selector, so it must be a valid CSS
        // identifier for the lookup to work.
        ElementUtils.findCheckbox(container, By.cssSelector("input.radio#" + scope.getElementId())).click();

        return this;
    }

    public RepositoryNotificationSettingsDialog setPushNotificationScope(PushNotificationScope scope) {
        ElementUtils.findCheckbox(container, By.cssSelector("input.radio#" + scope.getElementId())).click();

        return this;
    }
}

/*
 * Page object for a merge-strategies settings form, driven through WebDriver. The @ElementBy
 * fields bind the form's buttons, the commit message template inputs and the strategy container,
 * and most lookups search inside that container. A strategy row is changed by opening its actions
 * menu and then clicking a menu item that is bound once at page level (enable, disable or set
 * default), after waiting for that item to become visible. clickSave and
 * setCommitMessageTemplateEnabled block until the page shows the result, so callers can assert
 * straight afterwards. The getters read values directly from the current DOM and do not wait.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.bitbucket.util.MoreCollectors;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.hamcrest.Matchers;
import org.openqa.selenium.By;

/**
 * Represents common merge strategies settings functionality.
 */
public abstract class BaseMergeStrategiesSettingsPage extends BaseSidebarPage {
    @ElementBy(className = "cancel-button")
    protected PageElement cancelLink;

    @ElementBy(id = "commit-message-template-behaviour-field")
    protected PageElement commitMessageTemplateBehaviourRadios;

    @ElementBy(className = "commit-message-template-body")
    protected PageElement commitMessageTemplateBodyInput;

    @ElementBy(id = "commit-message-template-title-field")
    protected PageElement commitMessageTemplateTitleInput;

    @ElementBy(id = "merge-strategies")
    protected PageElement mergeConfig;

    @ElementBy(className = "save-button")
    protected PageElement saveButton;

    @ElementBy(cssSelector = "[data-testid='save-success-flag']")
    protected PageElement updateSuccessfulMessage;

    @ElementBy(cssSelector = "[data-testid='enable-strategy']")
    protected PageElement enableActionMenu;

    @ElementBy(cssSelector = "[data-testid='disable-strategy']")
    protected PageElement disableActionMenu;

    @ElementBy(cssSelector = "[data-testid='set-default-strategy']")
    protected PageElement setAsDefaultMenu;

    @ElementBy(cssSelector = "[data-testid='commit-message-template-title-error']")
    protected PageElement commitMessageTitleErrorField;

    @ElementBy(cssSelector = "[data-testid='commit-message-template-body-error']")
    protected PageElement commitMessageBodyErrorField;

    /**
     * Click on the 'cancel' link.
     */
    public void clickCancel() {
        // Scroll to the bottom first so the link is in view before it is clicked.
        scrollToBottom();
        cancelLink.click();
    }

    /**
     * Click on the 'Save' button on the page.
     */
    public void clickSave() {
        scrollToBottom();
        saveButton.click();

        // Blocks until the success flag is visible; if the save does not succeed, the poller times
        // out and throws instead of returning quietly.
        Poller.waitUntilTrue(updateSuccessfulMessage.timed().isVisible());
    }

    /**
     * @return the text in the Commit message template's body field
     */
    public String getCommitMessageTemplateBody() {
        return commitMessageTemplateBodyInput.getValue();
    }

    /**
     * @return the text in the Commit message template's title field
     */
    public String getCommitMessageTemplateTitle() {
        return commitMessageTemplateTitleInput.getValue();
    }

    public boolean isCommitMessageTemplateTitleInputEnabled() {
        // Uses the UI_ACTION timeout for this lookup instead of the element's default timeout.
        return commitMessageTemplateTitleInput.withTimeout(TimeoutType.UI_ACTION).isEnabled();
    }

    public boolean isCommitMessageTemplateBodyInputEnabled() {
        // Same check as the title input, using the UI_ACTION timeout.
        return commitMessageTemplateBodyInput.withTimeout(TimeoutType.UI_ACTION).isEnabled();
    }

    /**
     * @return the list of error messages (if any)
     */
    public List<String> getErrors() {
        // Returns the text of every element with class merge-settings-error inside the merge
        // container, in page order; the list is empty when there are no errors.
        return mergeConfig.findAll(By.className("merge-settings-error")).stream()
                .map(PageElement::getText)
                .collect(Collectors.toList());
    }

    public PageElement getCommitMessageTemplateTitleError() {
        return commitMessageTitleErrorField;
    }

    public PageElement getCommitMessageTemplateBodyError() {
        return commitMessageBodyErrorField;
    }

    /**
     * @return the value of the commit summaries setting, parsed as an integer
     */
    public int getCommitSummaries() {
        // Integer.parseInt throws NumberFormatException when the field holds an empty or
        // non-numeric value, such as "" or "abc".
        return Integer.parseInt(mergeConfig.find(By.id("commit-summaries-field")).getValue());
    }

    public PageElement getSaveButton() {
        return saveButton;
    }

    public void disableMergeStrategies(Set<String> strategyIds) {
        // The rows are collected once, before any click. A row is acted on only if it shows the
        // enabled lozenge and its data-value is in strategyIds, so ids that are unknown or already
        // disabled are skipped without error.
        mergeConfig.findAll(By.cssSelector(".merge-strategy-row"))
                .stream()
                .filter(element -> {
                    String id = element.getAttribute("data-value");
                    PageElement enabledLozenge = element.find(By.cssSelector("[data-testid='enabled-lozenge']"));
                    return enabledLozenge.isPresent() && strategyIds.contains(id);
                })
                .forEach(element -> {
                    PageElement meatballMenu = element.find(By.cssSelector("[data-testid='actions-menu-button']"));
                    meatballMenu.click();
                    // The disable item is one page-level element, so each row waits for it to
                    // reappear after that row's menu opens.
                    Poller.waitUntilTrue(disableActionMenu.timed().isVisible());
                    disableActionMenu.click();
                });
    }

    public void enableMergeStrategies(Set<String> strategyIds) {
        // Mirrors disableMergeStrategies: only rows that show the disabled lozenge and whose id is
        // in strategyIds are enabled.
        mergeConfig.findAll(By.cssSelector(".merge-strategy-row"))
                .stream()
                .filter(element -> {
                    String id = element.getAttribute("data-value");
                    PageElement disabledLozenge = element.find(By.cssSelector("[data-testid='disabled-lozenge']"));
                    return disabledLozenge.isPresent() && strategyIds.contains(id);
                })
                .forEach(element -> {
                    PageElement meatballMenu = element.find(By.cssSelector("[data-testid='actions-menu-button']"));
                    meatballMenu.click();
                    Poller.waitUntilTrue(enableActionMenu.timed().isVisible());
                    enableActionMenu.click();
                });
    }

    public String getDefaultMergeStrategy() {
        // Reads data-value from the first .default-strategy element in the container.
        return mergeConfig.find(By.cssSelector(".default-strategy")).getAttribute("data-value");
    }

    public List<String> getEnabledMergeStrategies() {
        // Starts from each enabled lozenge and takes its grandparent ("../..") as the row that
        // carries data-value; the result is an immutable list in page order.
        return mergeConfig
                .findAll(By.cssSelector("[data-testid='enabled-lozenge']"))
                .stream()
                .map(pageElement -> pageElement.find(By.xpath("../..")))
                .map(pageElement -> pageElement.getAttribute("data-value"))
                .collect(MoreCollectors.toImmutableList());
    }

    public boolean isCommitMessageTemplateEnabled() {
        // True only when the checked template-behaviour radio has the exact value "true".
        return mergeConfig.find(By.cssSelector("[name=\"template-behaviour\"]:checked"))
                .getValue()
                .equals("true");
    }

    public TimedCondition isSuccessfulUpdate() {
        // Checks for presence, not visibility, unlike the wait in clickSave.
        return updateSuccessfulMessage.timed().isPresent();
    }

    public void scrollSlightly() {
        ElementUtils.scrollDocument(mergeConfig, 200);
    }

    /**
     * Set the commit summaries setting to the given value.
     *
     * @param value String value to set for the commit summaries setting
     */
    public void setCommitSummaries(String value) {
        // Clearing first makes the typed value replace the old text instead of being appended to
        // it.
        mergeConfig.find(By.id("commit-summaries-field"))
                .clear()
                .type(value);
    }

    public void setCommitMessageTemplateBody(String value) {
        commitMessageTemplateBodyInput.clear()
                .type(value);
    }

    public void setCommitMessageTemplateEnabled(boolean enabled) {
        scrollToBottom();
        // The boolean is written into the selector as "true" or "false" to pick the matching
        // radio. The two waits then hold until both template inputs' enabled state equals the
        // argument; for example, false waits until both inputs are disabled.
        mergeConfig.find(By.cssSelector("input[name='template-behaviour'][value='" + enabled + "']")).click();

        Poller.waitUntil(commitMessageTemplateTitleInput.timed().isEnabled(), Matchers.equalTo(enabled));
        Poller.waitUntil(commitMessageTemplateBodyInput.timed().isEnabled(), Matchers.equalTo(enabled));
    }

    public void setCommitMessageTemplateTitle(String value) {
        commitMessageTemplateTitleInput.clear()
                .type(value);
    }

    public void setDefaultMergeStrategy(String defaultId) {
        // Finds the first element in the container whose data-value equals defaultId, opens that
        // row's actions menu, then waits for the shared set-default item before clicking it.
        PageElement strategyRow = mergeConfig.find(By.cssSelector("[data-value='" + defaultId + "']"));
        PageElement meatballMenu = strategyRow.find(By.cssSelector("[data-testid='actions-menu-button']"));
        meatballMenu.click();
        Poller.waitUntilTrue(setAsDefaultMenu.timed().isVisible());
        setAsDefaultMenu.click();
    }
}

/*
 * Page object for editing a pull request template, opened at the URL it is built with, kept
 * relative to the test base URL. Its methods click the enable and inherit radio pairs, edit the
 * description through a CodeMirror editor bound on demand, and report the radios' state. Each
 * action returns this page for chaining. submit waits for the save overlay to clear before
 * returning.
 */
package com.atlassian.webdriver.bitbucket.page.admin.pullrequesttemplate;

import com.atlassian.bitbucket.test.DefaultFuncTestData;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.element.CodeMirrorEditor;
import com.atlassian.webdriver.bitbucket.page.BaseSidebarPage;

import java.util.Optional;

/**
 * Represents the page for editing pull request templates.
 */
public class PullRequestTemplateAdminPage extends BaseSidebarPage {
    /**
     * Held relative to the base URL, so getUrl returns a path.
     */
    private final String url;

    @ElementBy(cssSelector = ".pull-request-templates-page .cancel-button")
    private PageElement cancelButton;

    @ElementBy(cssSelector = ".pull-request-templates-page .editor")
    private PageElement descriptionEditor;

    @ElementBy(cssSelector = ".pull-request-templates-page input[type=radio][value='DEFAULT']")
    private PageElement disabledRadio;

    @ElementBy(cssSelector = ".pull-request-templates-page input[type=radio][value='CUSTOM']")
    private PageElement enabledRadio;

    @ElementBy(cssSelector = ".pull-request-templates-page .admin-inheritance-settings input[type=radio][value='REPOSITORY']")
    private PageElement inheritDisabledRadio;

    @ElementBy(cssSelector = ".pull-request-templates-page .admin-inheritance-settings input[type=radio][value='PROJECT']")
    private PageElement inheritEnabledRadio;

    @ElementBy(cssSelector = ".pull-request-templates-page .save-button")
    private PageElement submitButton;

    @ElementBy(cssSelector = ".editor-autocomplete")
    private PageElement userAutoCompleteList;

    public PullRequestTemplateAdminPage(String url) {
        this.url = stripBaseUrl(url);
    }

    public PullRequestTemplateAdminPage cancel() {
        cancelButton.click();
        return this;
    }

    public PullRequestTemplateAdminPage enable(boolean enabled) {
        // false clicks the DEFAULT radio, true the CUSTOM one.
        PageElement radio = enabled ? enabledRadio : disabledRadio;
        radio.click();
        return this;
    }

    public PullRequestTemplateAdminPage enterDescription(String description) {
        getDescriptionEditor().setText(description);
        return this;
    }

    public String getDescription() {
        return getDescriptionEditor().getText();
    }

    /**
     * Binds a fresh editor wrapper around the same element on each call.
     */
    public CodeMirrorEditor getDescriptionEditor() {
        return pageBinder.bind(CodeMirrorEditor.class, descriptionEditor);
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Returns a condition to poll, not a current value.
     */
    public TimedCondition getUserAutoCompleteList() {
        return userAutoCompleteList.timed().isVisible();
    }

    public PullRequestTemplateAdminPage inherit(boolean inherit) {
        // true clicks the PROJECT radio, false the REPOSITORY one.
        PageElement radio = inherit ? inheritEnabledRadio : inheritDisabledRadio;
        radio.click();
        return this;
    }

    public boolean isDescriptionDisabled() {
        return getDescriptionEditor().isDisabled();
    }

    public boolean isEnabled() {
        // Reports only the CUSTOM radio's state.
        return enabledRadio.isSelected();
    }

    /**
     * True only when both radios carry a disabled attribute, whatever its value; if only one radio
     * is disabled, the result is false.
     */
    public boolean isTemplateBehaviourDisabled() {
        // Both radios need to be disabled.
        return Optional.ofNullable(enabledRadio.getAttribute("disabled")).isPresent()
                && Optional.ofNullable(disabledRadio.getAttribute("disabled")).isPresent();
    }

    public PullRequestTemplateAdminPage submit() {
        submitButton.click();
        // Returns only once the save button no longer has data-has-overlay set to true, so callers
        // do not act while the overlay is still shown.
        Poller.waitUntilFalse(submitButton.timed().hasAttribute("data-has-overlay", "true"));
        return this;
    }

    /**
     * If the URL starts with the base URL, only the rest is kept: base B followed by
     * /projects/X/settings gives /projects/X/settings. Any other URL, such as a relative path, is
     * returned unchanged.
     */
    private static String stripBaseUrl(String url) {
        return url.startsWith(DefaultFuncTestData.getBaseURL())
                ? url.substring(DefaultFuncTestData.getBaseURL().length())
                : url;
    }
}

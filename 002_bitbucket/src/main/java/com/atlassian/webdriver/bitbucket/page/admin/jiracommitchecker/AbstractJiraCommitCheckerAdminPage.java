/*
 * Page object for a commit-checker settings page, with subclasses supplying the URL. It exposes
 * the hook-state radio buttons, the ignore-merge-commits checkbox, and the exempt-message and
 * exempt-pusher inputs, which are bound as element page objects over their containers. State is
 * read straight from the DOM on each call. Setting the checkbox reads its current state first,
 * because a click toggles it. Saving blocks until the success flag shows.
 */
package com.atlassian.webdriver.bitbucket.page.admin.jiracommitchecker;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.element.KeywordsInput;
import com.atlassian.webdriver.bitbucket.element.UserMultiSelector;
import com.atlassian.webdriver.bitbucket.page.BaseSidebarPage;

import org.openqa.selenium.By;

public abstract class AbstractJiraCommitCheckerAdminPage extends BaseSidebarPage
{
    /**
     * Each constant name matches the value attribute of one radio input located below, so
     * selectHookState and getHookState map one to one onto those inputs.
     */
    public enum HookState { OFF, JIRA_VALIDATION, REGEX_MATCHING }

    @ElementBy (className = "cancel-button")
    private PageElement cancelButton;

    @ElementBy (className = "exempt-messages-select")
    private PageElement exemptMessages;

    @ElementBy (className = "exempt-pushers-select")
    private PageElement exemptPushers;

    @ElementBy (cssSelector = "input[name='hook-state'][value='JIRA_VALIDATION']")
    private PageElement hookStateJiraValidation;

    @ElementBy (cssSelector = "input[name='hook-state'][value='OFF']")
    private PageElement hookStateOff;

    @ElementBy (cssSelector = "input[name='hook-state'][value='REGEX_MATCHING']")
    private PageElement hookStateRegexMatching;

    /**
     * This locates the checkbox label, which is clicked to toggle; the checked state is read from
     * the input nested inside it.
     */
    @ElementBy (cssSelector = "[data-testid='ignore-merge-commits-checkbox--checkbox-label']")
    private PageElement ignoreMergeCommits;

    @ElementBy (className = "save-button")
    private PageElement saveButton;

    @ElementBy(cssSelector = "[data-testid='save-success-flag']")
    private PageElement saveSuccessfulFlag;

    public void cancel()
    {
        cancelButton.click();
    }

    public KeywordsInput getExemptCommitMessages()
    {
        return pageBinder.bind(KeywordsInput.class, exemptMessages);
    }

    public UserMultiSelector getExemptPushers()
    {
        return pageBinder.bind(UserMultiSelector.class, exemptPushers);
    }

    /**
     * Radios are checked in the order OFF, JIRA_VALIDATION, REGEX_MATCHING and the first selected
     * one wins; returns null when none is selected.
     */
    public HookState getHookState()
    {
        if (hookStateOff.isSelected())
        {
            return HookState.OFF;
        }
        else if (hookStateJiraValidation.isSelected())
        {
            return HookState.JIRA_VALIDATION;
        }
        else if (hookStateRegexMatching.isSelected())
        {
            return HookState.REGEX_MATCHING;
        }
        return null;
    }

    public boolean isIgnoreMergeCommitsSelected()
    {
        return ignoreMergeCommits.find(By.tagName("input")).isSelected();
    }

    public void save()
    {
        saveButton.click();
        // Waits for the success flag so callers see the saved state once this returns; the wait
        // fails if the flag never becomes visible within the timeout.
        Poller.waitUntilTrue(saveSuccessfulFlag.timed().isVisible());
    }

    public void selectHookState(HookState hookState)
    {
        // A null argument throws NullPointerException from the switch itself.
        switch (hookState)
        {
            case OFF:
                hookStateOff.click();
                break;
            case JIRA_VALIDATION:
                hookStateJiraValidation.click();
                break;
            case REGEX_MATCHING:
                hookStateRegexMatching.click();
                break;
        }
    }

    public void setIgnoreMergeCommits(boolean select)
    {
        boolean isSelected = isIgnoreMergeCommitsSelected();
        // Clicks only when the current state differs from the requested one, since an
        // unconditional click would undo a match: checked with select=true gives no click,
        // unchecked with select=true gives one click.
        if (isSelected && !select || !isSelected && select)
        {
            ignoreMergeCommits.click();
        }
    }
}

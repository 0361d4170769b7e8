/*
 * Represents the mirror's logging and profiling tab. The form's two checkboxes are toggled by
 * clicking, and nothing is persisted until save, which clicks the save button and asserts on the
 * first flag that appears. On top of the inherited load checks, binding waits for the debug
 * logging checkbox to become enabled.
 */
package com.atlassian.webdriver.bitbucket.page.admin.mirror;

import com.atlassian.webdriver.bitbucket.element.Flag;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedCondition;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;

/**
 * Mirror Logging Profiling config page.
 */
public class MirrorLoggingProfilingPage extends AbstractMirrorConfigPage {

    @ElementBy(cssSelector = "[data-testid='logging-profiling-cancel']")
    private PageElement cancelButton;

    @ElementBy(name = "debugLogging")
    private PageElement debugLoggingCheckbox;

    @ElementBy(name = "profiling")
    private PageElement profilingCheckbox;

    @ElementBy(cssSelector = "[data-testid='logging-profiling-save']")
    private PageElement saveButton;

    public MirrorLoggingProfilingPage(String type, String mirrorId) {
        super(type, mirrorId);
    }

    /**
     * Cancels the edit form.
     */
    public void cancel() {
        cancelButton.click();
    }

    @WaitUntil
    public void ensureContentIsLoaded() {
        // This checks that the checkbox is enabled rather than visible, so binding waits until the
        // form accepts input.
        Poller.waitUntilTrue(debugLoggingCheckbox.timed().isEnabled());
    }

    /**
     * Checks if the debug logging checkbox is currently enabled.
     */
    public TimedCondition isDebugLoggingEnabled() {
        // Reports the checkbox's selected state, polled over time, not whether the control is
        // enabled.
        return debugLoggingCheckbox.timed().isSelected();
    }

    /**
     * Checks if the profiling enabled checkbox is currently enabled.
     */
    public TimedCondition isProfilingEnabled() {
        return profilingCheckbox.timed().isSelected();
    }

    /**
     * Saves the form.
     */
    public void save() {
        saveButton.click();

        // Polls the inherited flag list with the page's timeouts until it is non-empty and takes
        // the first flag. A different title fails with an assertion error.
        Flag successAlert = Poller.waitUntil(Queries.forSupplier(timeouts, this::getFlags), Matchers.not(Matchers.empty())).get(0);
        MatcherAssert.assertThat(successAlert.getTitle(), Matchers.equalTo("Successfully saved logging and profiling settings."));
    }

    public void toggleDebugLoggingEnabled() {
        debugLoggingCheckbox.click();
    }

    public void toggleProfilingEnabled() {
        profilingCheckbox.click();
    }
}

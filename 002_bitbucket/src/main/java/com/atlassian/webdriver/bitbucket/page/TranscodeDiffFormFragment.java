/*
 * Form fragment on the repository settings page that reads and sets the checkbox enabling diff
 * transcoding.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.aui.auipageobjects.AuiCheckbox;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.webdriver.bitbucket.element.FormFragment;

/**
 * Configuration for transcoding the diff in a repository.
 *
 * @see FormFragment
 */
public class TranscodeDiffFormFragment extends FormFragment<RepositoryEditSettingsPage> {

    public TranscodeDiffFormFragment(RepositoryEditSettingsPage page) {
        super(page);
    }

    @ElementBy(id = "git-enable-transcoding")
    private AuiCheckbox enabledCheckbox;

    public boolean isEnabled() {
        return enabledCheckbox.isChecked();
    }

    public TranscodeDiffFormFragment setEnabled(final boolean enabled) {
        // Clicks only when the state differs, so calling this with the current value leaves the
        // checkbox alone instead of toggling it off.
        if (isEnabled() != enabled) {
            enabledCheckbox.click();
        }
        return this;
    }
}

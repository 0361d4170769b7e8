/*
 * Form fragment of the server settings page that reads and toggles the Git LFS checkbox.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.aui.auipageobjects.AuiCheckbox;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.webdriver.bitbucket.element.FormFragment;

public class GitLfsAdminFormFragment extends FormFragment<ServerSettingsPage>
{
    @ElementBy(id = "lfsEnabled")
    private AuiCheckbox enabledCheckbox;

    public GitLfsAdminFormFragment(ServerSettingsPage page) {
        super(page);
    }

    public boolean isEnabled() {
        return enabledCheckbox.isSelected();
    }

    public GitLfsAdminFormFragment toggleEnabled() {
        // click() flips the state, so read isEnabled() first when a set state is needed.
        enabledCheckbox.click();
        return this;
    }
}

/*
 * Reads and flips the Git LFS checkbox, lfsEnabled, of a repository's settings form; toggleEnabled
 * returns this same fragment so calls can chain, and isEnabled reports the box's state at the
 * moment it is called.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.aui.auipageobjects.AuiCheckbox;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.webdriver.bitbucket.element.FormFragment;

/**
 * The Git LFS part of a repository's settings form.
 *
 * @see FormFragment
 */
public class GitLfsRepositorySettingsFormFragment extends FormFragment<RepositoryEditSettingsPage>
{
    @ElementBy(id = "lfsEnabled")
    private AuiCheckbox enabledCheckbox;

    public GitLfsRepositorySettingsFormFragment(RepositoryEditSettingsPage page)
    {
        super(page);
    }

    public boolean isEnabled()
    {
        return enabledCheckbox.isSelected();
    }

    public GitLfsRepositorySettingsFormFragment toggleEnabled()
    {
        // Each click inverts the current state, so calling this twice leaves the box as it was.
        enabledCheckbox.click();
        return this;
    }
}

/*
 * Page object for the server settings admin form. The text setters and the HTTP checkbox setter
 * return the same page for chaining, and clickSave clicks save, waits for the page reload and
 * binds a fresh instance. The Git LFS, SSH, locale and time zone sections are exposed as separate
 * objects built from this page or its elements.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.aui.auipageobjects.AuiCheckbox;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.LocaleSelector;
import com.atlassian.webdriver.bitbucket.element.TimeZoneSelector;

import java.util.Collection;

import org.openqa.selenium.By;

public class ServerSettingsPage extends BitbucketAdminPage
{
    @ElementBy(className = "stash-server-settings-form")
    private PageElement parentForm;

    @ElementBy (id = "appTitle")
    private PageElement applicationTitle;

    @ElementBy (id = "baseUrl")
    private PageElement baseUrl;

    @ElementBy (id = "submit")
    private PageElement saveButton;

    @ElementBy (id = "cancel")
    private PageElement cancelLink;

    @ElementBy(id = "httpEnabled")
    private AuiCheckbox httpScmCheckbox;

    public ServerSettingsPage()
    {
    }

    public ServerSettingsPage(final String webSudoPassword)
    {
        super(webSudoPassword);
    }

    @Override
    public String getUrl()
    {
        return "/admin/server-settings";
    }

    public ServerSettingsPage setApplicationTitle(final String applicationTitle)
    {
        this.applicationTitle.clear().type(applicationTitle);
        return this;
    }

    public ServerSettingsPage setBaseUrl(final String baseUrl)
    {
        this.baseUrl.clear().type(baseUrl);
        return this;
    }

    public String getApplicationTitle()
    {
        return applicationTitle.getValue();
    }

    public String getBaseUrl()
    {
        return baseUrl.getValue();
    }

    public GitLfsAdminFormFragment getGitLfsFormFragment()
    {
        // The fragment is bound with this page passed as an argument.
        return pageBinder.bind(GitLfsAdminFormFragment.class, this);
    }

    public LocaleSelector getLocale()
    {
        // Built directly on the page body instead of through pageBinder.
        return new LocaleSelector(body);
    }

    public TimeZoneSelector getTimeZoneSelector()
    {
        // Bound to the element with id s2id_timezone.
        return pageBinder.bind(TimeZoneSelector.class, elementFinder.find(By.id("s2id_timezone")));
    }

    public SshAdminFormFragment getSshFormFragment()
    {
        return pageBinder.bind(SshAdminFormFragment.class, this);
    }

    public ServerSettingsPage clickSave()
    {
        // Callers should carry on with the returned instance, which is bound after the reload,
        // rather than this one.
        waitForPageLoad((Runnable) () -> saveButton.click());
        return pageBinder.bind(ServerSettingsPage.class);
    }

    public AdminHomePage clickCancel()
    {
        cancelLink.click();
        return pageBinder.bind(AdminHomePage.class);
    }

    public ServerSettingsPage checkHttpScmCheckbox(boolean checked)
    {
        // Clicks only when the state differs, so asking for the current state does nothing; for
        // example, true on a ticked box leaves it ticked.
        if (httpScmCheckbox.isSelected() != checked)
        {
            httpScmCheckbox.click();
        }
        return this;
    }

    public boolean isHttpScmEnabled()
    {
        return httpScmCheckbox.isSelected();
    }

    /**
     * Delegates to the base class helper, scoped to the settings form.
     */
    public Collection<String> getFieldsWithErrors()
    {
        return getFieldsWithErrors(parentForm);
    }
}

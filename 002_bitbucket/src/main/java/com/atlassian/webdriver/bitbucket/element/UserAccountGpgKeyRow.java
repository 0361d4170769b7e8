package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.page.UserAccountGpgSettingsPage;

import javax.annotation.Nonnull;

/**
 * A row on the user's GPG settings page.
 */
public class UserAccountGpgKeyRow extends GpgKeyRow<UserAccountGpgSettingsPage>
{
    public UserAccountGpgKeyRow(@Nonnull PageElement container)
    {
        super(container);
    }

    @Override
    protected UserAccountGpgSettingsPage bindToNextPage()
    {
        // The deletion is confirmed on the GPG settings page, so it is bound again.
        return pageBinder.bind(UserAccountGpgSettingsPage.class);
    }
}

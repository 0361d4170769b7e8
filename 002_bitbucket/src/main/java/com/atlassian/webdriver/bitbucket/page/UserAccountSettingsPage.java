package com.atlassian.webdriver.bitbucket.page;

/**
 * Base of the pages where the logged-in user manages their own account, such as their GPG and
 * SSH keys.
 */
public abstract class UserAccountSettingsPage extends BitbucketPage
{
}

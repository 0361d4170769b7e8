package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.webdriver.bitbucket.page.admin.UserEditPage;

import org.openqa.selenium.By;

/**
 * Asks to confirm deleting the avatar of the user shown on the admin page of that user, the page
 * it is opened from.
 */
public class UserAvatarDeleteDialog extends DeleteConfirmationDialog<UserEditPage>
{
    public UserAvatarDeleteDialog(UserEditPage page)
    {
        super(By.id("delete-avatar-dialog"));
    }
}

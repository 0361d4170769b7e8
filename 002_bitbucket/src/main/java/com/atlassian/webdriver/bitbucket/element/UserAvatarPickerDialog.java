package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.webdriver.bitbucket.page.admin.UserEditPage;

import org.openqa.selenium.By;

/**
 * Uploads a new avatar for the user shown on the admin page of that user.
 */
public class UserAvatarPickerDialog extends AvatarPickerDialog<UserEditPage>
{
    public UserAvatarPickerDialog(UserEditPage page)
    {
        super(By.id("avatar-picker-dialog"), page);
    }
}

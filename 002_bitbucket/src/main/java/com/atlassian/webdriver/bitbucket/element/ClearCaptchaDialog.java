package com.atlassian.webdriver.bitbucket.element;

import org.openqa.selenium.By;

/**
 * Asks to confirm clearing a user's CAPTCHA, on the admin page of that user.
 */
public class ClearCaptchaDialog extends Dialog2
{
    public ClearCaptchaDialog()
    {
        super(By.id("clear-captcha-dialog"));
    }

    public void clickConfirm()
    {
        clickMainAction();
    }
}

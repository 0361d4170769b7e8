package com.atlassian.webdriver.bitbucket.page.readme;

import com.atlassian.pageobjects.elements.WebDriverElement;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import org.openqa.selenium.By;

/**
 * The readme the file browser shows below the files of a folder, {@code .filebrowser-readme}.
 */
public class Readme extends WebDriverElement
{
    public Readme(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
    }
}

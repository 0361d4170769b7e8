package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import org.openqa.selenium.By;

/**
 * The dialog that deletes a pull request; the pull request's page is gone afterwards, so the
 * dialog keeps the repository it belongs to.
 */
public class PullRequestDeleteDialog extends Dialog2
{
    private final String projectKey;
    private final String slug;

    public PullRequestDeleteDialog(By locator, TimeoutType timeoutType, String projectKey, String slug)
    {
        super(locator, timeoutType);
        this.projectKey = projectKey;
        this.slug = slug;
    }
}

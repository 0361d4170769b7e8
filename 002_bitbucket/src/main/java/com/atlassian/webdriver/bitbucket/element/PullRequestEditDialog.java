package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.page.PullRequestPage;

import org.openqa.selenium.By;

/**
 * The dialog that edits a pull request's title, description and reviewers.
 *
 * @param <T> the type of the pull request page the dialog was opened from
 */
public class PullRequestEditDialog<T extends PullRequestPage<T>> extends Dialog2
{
    private final PullRequestPage<?> pullRequestPage;

    public PullRequestEditDialog(By locator, TimeoutType timeoutType, PullRequestPage<?> pullRequestPage)
    {
        super(locator, timeoutType);
        this.pullRequestPage = pullRequestPage;
    }
}

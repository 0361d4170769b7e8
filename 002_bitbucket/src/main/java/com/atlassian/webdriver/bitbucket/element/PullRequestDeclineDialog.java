package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.page.PullRequestPage;

import org.openqa.selenium.By;

/**
 * The dialog that declines a pull request, opened from the page's "more" menu.
 *
 * @param <T> the type of the pull request page the dialog was opened from
 */
public class PullRequestDeclineDialog<T extends PullRequestPage<T>> extends Dialog2
{
    private final PullRequestPage<?> pullRequestPage;

    public PullRequestDeclineDialog(By locator, TimeoutType timeoutType, PullRequestPage<?> pullRequestPage)
    {
        super(locator, timeoutType);
        this.pullRequestPage = pullRequestPage;
    }
}

package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.page.PullRequestPage;

import org.openqa.selenium.By;

/**
 * The dialog that confirms the merge of a pull request.
 *
 * @param <E> the type of the pull request page the dialog was opened from
 */
public class PullRequestMergeConfirmDialog<E extends PullRequestPage> extends Dialog2
{
    private final PullRequestPage<?> pullRequestPage;

    public PullRequestMergeConfirmDialog(By locator, TimeoutType timeoutType, PullRequestPage<?> pullRequestPage)
    {
        super(locator, timeoutType);
        this.pullRequestPage = pullRequestPage;
    }
}

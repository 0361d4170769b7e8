package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.webdriver.bitbucket.page.PullRequestPage;

import org.openqa.selenium.By;

/**
 * The dialog that asks whether to remove oneself from the reviewers of a pull request,
 * {@code #pull-request-remove-self-dialog}, opened by clicking one's own avatar.
 */
public class PullRequestRemoveSelfDialog extends Dialog2
{
    private final PullRequestPage<?> pullRequestPage;

    public PullRequestRemoveSelfDialog(PullRequestPage<?> pullRequestPage)
    {
        super(By.id("pull-request-remove-self-dialog"));
        this.pullRequestPage = pullRequestPage;
    }
}

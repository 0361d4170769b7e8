package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import org.openqa.selenium.By;

/**
 * The details of a pull request being created, {@code .pull-request-details}: its title,
 * description and reviewers.
 */
public class PullRequestDetails extends LegacyElementPageObject
{
    public PullRequestDetails(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
    }

    public String getTitle()
    {
        return find(By.name("title")).getValue();
    }

    public PullRequestDetails setTitle(String title)
    {
        find(By.name("title")).clear().type(title);

        return this;
    }

    public PullRequestDetails setDescription(String description)
    {
        find(By.name("description")).clear().type(description);

        return this;
    }

    /**
     * Adds a reviewer by user name to the comma-separated {@code reviewers} field.
     */
    public PullRequestDetails addReviewer(String username)
    {
        find(By.name("reviewers")).type((find(By.name("reviewers")).getValue().isEmpty() ? "" : ",") + username);

        return this;
    }
}

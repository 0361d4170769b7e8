package com.atlassian.webdriver.bitbucket.element.dashboard;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import javax.annotation.Nonnull;

/**
 * The section of the dashboard that lists the user's Jira issues, {@code .dashboard-jira-issues}.
 */
public class DashboardJiraIssuesSection extends AbstractElementPageObject
{
    public DashboardJiraIssuesSection(@Nonnull PageElement container)
    {
        super(container);
    }
}

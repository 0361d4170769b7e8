/*
 * Page object for the Jira Cloud integration admin page, which exposes the header's h1 element
 * through getTitle.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.pageobjects.elements.PageElement;

import org.openqa.selenium.By;

/**
 * Page object for the Jira Cloud integration admin page.
 */
public class JiraCloudIntegrationPage extends BitbucketAdminPage {
    private static final String URL = "/admin/jira-cloud";

    public PageElement getTitle() {
        return elementFinder.find(By.cssSelector(".jira-cloud-integration-header h1"));
    }

    @Override
    public String getUrl() {
        return URL;
    }
}

package com.atlassian.webdriver.bitbucket.page.setup;

/**
 * The setup step after the administrator account, where the server may be connected to Jira.
 */
public class SetupJiraIntegrationPage extends SetupPage {

    @Override
    public String getStepHeading() {
        return "Connect to Jira";
    }
}

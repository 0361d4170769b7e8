package com.atlassian.webdriver.integration.jira.element;

/**
 * A field of a Jira issue transition form.
 */
public interface JiraTransitionField {
    String getValue();

    void setValue(String value);
}

package com.atlassian.webdriver.bitbucket.page.admin.mirror;

/**
 * The protocols a repository can be cloned over.
 */
public enum Protocol {
    HTTP,
    SSH
}

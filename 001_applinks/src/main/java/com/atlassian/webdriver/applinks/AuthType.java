package com.atlassian.webdriver.applinks;

/**
 * Enum of the different authentication methods
 * available in the Applinks UI.
 */
public enum AuthType
{
    /**
     * OAuth is the only method listed, so any code choosing a method from this enum has a single
     * case to handle.
     */
    OAUTH
}

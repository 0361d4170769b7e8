/*
 * Maps each pull request notification option to the ID of its page element, and maps an ID back to
 * its option.
 */
package com.atlassian.webdriver.bitbucket.element.notification;

public enum PullRequestNotificationScope {
    ALL("pr-all"),
    NONE("pr-none"),
    STATE_CHANGES("pr-state");

    private final String elementId;

    PullRequestNotificationScope(String elementId) {
        this.elementId = elementId;
    }

    public String getElementId() {
        return elementId;
    }

    /**
     * Performs a linear, exact and case-sensitive search over the values, so "pr-state" gives
     * STATE_CHANGES. An unknown or null ID matches nothing and ends in IllegalArgumentException.
     */
    public static PullRequestNotificationScope fromElementId(String elementId) {
        for (PullRequestNotificationScope value : values()) {
            if (value.getElementId().equals(elementId)) {
                return value;
            }
        }
        throw new IllegalArgumentException("No PullRequestNotificationScope is associated with element ID [" + elementId + "]");
    }
}

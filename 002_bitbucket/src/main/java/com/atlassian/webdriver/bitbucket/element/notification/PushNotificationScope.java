/*
 * Maps each push notification option to the ID of its page element, and maps an ID back to its
 * option.
 */
package com.atlassian.webdriver.bitbucket.element.notification;

public enum PushNotificationScope {
    ALL("commits-all"),
    DEFAULT_BRANCH("commits-default"),
    NONE("commits-none");

    private final String elementId;

    PushNotificationScope(String elementId) {
        this.elementId = elementId;
    }

    public String getElementId() {
        return elementId;
    }

    /**
     * Uses exact, case-sensitive matching, so "commits-default" gives DEFAULT_BRANCH. An unknown
     * or null ID matches nothing and ends in IllegalArgumentException.
     */
    public static PushNotificationScope fromElementId(String elementId) {
        for (PushNotificationScope value : values()) {
            if (value.getElementId().equals(elementId)) {
                return value;
            }
        }
        throw new IllegalArgumentException("No PushNotificationScope is associated with element ID [" + elementId + "]");
    }
}

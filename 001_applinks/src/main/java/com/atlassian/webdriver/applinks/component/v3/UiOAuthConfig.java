package com.atlassian.webdriver.applinks.component.v3;

/**
 * The local authentication a link can use in one direction, as its drop-down offers it: the id the
 * drop-down keeps as its value and the label it shows.
 */
public enum UiOAuthConfig
{
    OAUTH("oauth", "OAuth"),
    OAUTH_IMPERSONATION("oauth-impersonation", "OAuth (impersonation)"),
    DISABLED("disabled", "Disabled");

    private final String id;
    private final String text;

    UiOAuthConfig(String id, String text)
    {
        this.id = id;
        this.text = text;
    }

    public String getId()
    {
        return id;
    }

    public String getText()
    {
        return text;
    }

    /**
     * @return what to type into the drop-down to pick this option
     */
    public String typingText()
    {
        return text;
    }
}

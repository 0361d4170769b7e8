/*
 * Page object for the websudo re-authentication form. getUrl builds /websudo and, when a next path
 * was given, adds a next parameter that points to that path under /mvc. submit replaces the
 * password, clicks submit and leaves binding of the following page to the caller; the username
 * field is only read.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.page.BitbucketPage;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.utils.URIBuilder;
import org.springframework.web.util.UriUtils;

/**
 * Page object for authenticating to websudo.
 */
public class WebSudoPage extends BitbucketPage {
    private final String nextUrl;

    @ElementBy(name = "j_username")
    private PageElement usernameField;

    @ElementBy(name = "j_password")
    private PageElement passwordField;

    @ElementBy(cssSelector = "button[type=submit]")
    private PageElement submitButton;

    public WebSudoPage() {
        this(null);
    }

    public WebSudoPage(String nextUrl) {
        this.nextUrl = nextUrl;
    }

    @Override
    public String getUrl() {
        try {
            URIBuilder uri = new URIBuilder("/websudo");
            if (nextUrl != null) {
                // For nextUrl "/admin" the parameter value is /mvc/admin; characters not allowed
                // in a query are percent-encoded before URIBuilder adds the parameter.
                uri.addParameter("next", UriUtils.encodeQuery("/mvc" + nextUrl, StandardCharsets.UTF_8.name()));
            }
            return uri.build().toString();
        } catch (URISyntaxException e) {
            // URISyntaxException is checked, so it is wrapped in an unchecked exception for this
            // override, which declares none.
            throw new RuntimeException(e);
        }
    }

    public String getUsername() {
        return usernameField.getValue();
    }

    public void submit(String adminPassword) {
        passwordField.clear().type(adminPassword);
        submitButton.click();
    }
}

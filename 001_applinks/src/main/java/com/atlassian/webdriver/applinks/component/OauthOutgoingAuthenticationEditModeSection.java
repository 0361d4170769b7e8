/*
 * Drives the OAuth outgoing-authentication form while it is in edit mode. Each setter clears a
 * text box, types the new value and returns this section, so calls can be chained. The getters
 * read values back through the inherited getFieldValue. save waits for the save button, clicks it
 * and hands back a newly bound view-mode section, which is the object to use after saving. disable
 * also clicks, but returns this same edit-mode object.
 */
package com.atlassian.webdriver.applinks.component;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;

/**
 * Represents the OAuth-specific fields of a application link in edit mode.
 * To be specific, it is the page object for an outgoing authentication component that's in edit mode.
 */
public class OauthOutgoingAuthenticationEditModeSection extends ConfigureApplicationSection
{
    /**
     * The fields are located by element id, except the token field, which is located by its name
     * attribute. The private text boxes are reached only through the setters and getters below.
     */
    @ElementBy(id = "name")
    private PageElement serviceProviderNameTextBox;
    @ElementBy(id = "consumerKey")
    private PageElement consumerKeyTextBox;
    @ElementBy(id = "sharedSecret")
    private PageElement sharedSecretTextBox;
    @ElementBy(id = "description")
    private PageElement descriptionTextBox;
    @ElementBy(id = "requestTokenUrl")
    private PageElement requestTokenUrlTextBox;
    @ElementBy(id = "accessTokenUrl")
    private PageElement accessTokenUrlTextBox;
    @ElementBy(id = "authorizeUrl")
    private PageElement authorizeUrlTextBox;
    @ElementBy(id = "save")
    PageElement saveButton;
    @ElementBy(id = "auth-oauth-action-disable")
    PageElement disableButton;
    /**
     * Matched by the name attribute, so it binds to the first element named atl_token on the page.
     */
    @ElementBy(name = "atl_token")
    PageElement xsrfToken;

    public OauthOutgoingAuthenticationEditModeSection setServiceProviderName(String serviceProviderName)
    {
        // Clearing first makes the setter replace any text already in the box. Without it, typing
        // "key2" into a box holding "key1" would leave "key1key2".
        this.serviceProviderNameTextBox.clear();
        this.serviceProviderNameTextBox.type(serviceProviderName);

        return this;
    }

    public OauthOutgoingAuthenticationEditModeSection setConsumerKey(String consumerKey)
    {
        this.consumerKeyTextBox.clear();
        this.consumerKeyTextBox.type(consumerKey);

        return this;
    }

    public OauthOutgoingAuthenticationEditModeSection setSharedSecret(String sharedSecret)
    {
        this.sharedSecretTextBox.clear();
        this.sharedSecretTextBox.type(sharedSecret);

        return this;
    }


    public OauthOutgoingAuthenticationEditModeSection setDescription(String description)
    {
        this.descriptionTextBox.clear();
        this.descriptionTextBox.type(description);

        return this;
    }

    public OauthOutgoingAuthenticationEditModeSection setRequestTokenUrl(String requestTokenUrl)
    {
        this.requestTokenUrlTextBox.clear();
        this.requestTokenUrlTextBox.type(requestTokenUrl);

        return this;
    }

    public OauthOutgoingAuthenticationEditModeSection setAccessTokenUrl(String accessTokenUrl)
    {
        this.accessTokenUrlTextBox.clear();
        this.accessTokenUrlTextBox.type(accessTokenUrl);

        return this;
    }

    public OauthOutgoingAuthenticationEditModeSection setAuthorizeUrl(String authorizeUrl)
    {
        this.authorizeUrlTextBox.clear();
        this.authorizeUrlTextBox.type(authorizeUrl);

        return this;
    }

    public OauthOutgoingAuthenticationViewModeSection save()
    {
        // Waiting for visibility keeps the click from firing before the form has rendered its
        // buttons.
        Poller.waitUntilTrue(saveButton.timed().isVisible());
        saveButton.click();

        // The returned view-mode object, not this edit-mode one, is the object to use for the
        // saved link.
        return pageBinder.bind(OauthOutgoingAuthenticationViewModeSection.class);
    }

    public OauthOutgoingAuthenticationEditModeSection disable()
    {
        Poller.waitUntilTrue(disableButton.timed().isVisible());
        // Returns as soon as the click is made; nothing here waits for the form to change
        // afterwards.
        disableButton.click();
        return this;
    }

    public String getServiceProvider()
    {
        return getFieldValue(serviceProviderNameTextBox);
    }

    /**
     * Unlike getServiceProvider, which reads the value once, this returns a query that callers can
     * poll until the name reaches an expected value.
     */
    public TimedQuery<String> getServiceProviderTimed()
    {
        return serviceProviderNameTextBox.timed().getValue();
    }

    public String getConsumerKey()
    {
        return getFieldValue(consumerKeyTextBox);
    }

    public String getSharedSecret()
    {
        return getFieldValue(sharedSecretTextBox);
    }

    public String getRequestTokenUrl()
    {
        return getFieldValue(requestTokenUrlTextBox);
    }

    public String getAccessTokenUrl()
    {
        return getFieldValue(accessTokenUrlTextBox);
    }

    public String getAuthorizeUrl()
    {
        return getFieldValue(authorizeUrlTextBox);
    }

    public String getXsrfToken()
    {
        // Waits only for the token element to exist, not to be visible, before reading its value.
        Poller.waitUntilTrue(xsrfToken.timed().isPresent());
        return xsrfToken.getValue();
    }
}

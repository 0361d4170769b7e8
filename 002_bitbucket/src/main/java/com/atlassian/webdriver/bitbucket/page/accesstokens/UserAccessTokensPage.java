package com.atlassian.webdriver.bitbucket.page.accesstokens;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

import java.util.Collections;

/**
 * Page object representing the logged in user's access tokens.
 */
public class UserAccessTokensPage extends AbstractAccessTokensPage {
    @ElementBy(className = "create-button")
    private PageElement createButton;

    @ElementBy(cssSelector = ".access-tokens-empty-state .aui-button-primary")
    private PageElement createFromEmptyButton;

    public UserAccessTokensPage() {
        super(Collections.emptyList());
    }

    /**
     * Click to create a new access token, regardless of whether any tokens already exist.
     */
    public AccessTokensCreatePage createFromEmpty() {
        // With no tokens, the empty state shows its own primary button instead of the header
        // create button. Either one leads to the create page.
        if (createButton.isPresent()) {
            createButton.click();
        } else {
            createFromEmptyButton.click();
        }
        return pageBinder.bind(AccessTokensCreatePage.class);
    }

    @Override
    public String getUrl() {
        return "/plugins/servlet/access-tokens/manage";
    }

    @Override
    public UserAccessTokensPage rebind() {
        return pageBinder.bind(UserAccessTokensPage.class);
    }
}

package com.atlassian.webdriver.bitbucket.page.accesstokens;

import com.atlassian.webdriver.bitbucket.element.ProjectSettingsRestrictionSelector;
import com.atlassian.bitbucket.test.DefaultFuncTestData;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;

/**
 * Page for managing a user's (personal) access tokens
 * <p>
 * The base URL is for the logged in user, or admin if the constructor with no arguments is used. If another user's
 * <em>personal</em> access tokens are to be managed, the username should be passed via
 * {@link #ManageAccessTokensPage(List)}.
 */
public class ManageAccessTokensPage extends AbstractAccessTokensPage {

    /**
     * Ends with a slash so joined pathParts can be appended directly.
     */
    private static final String BASE_URL = "/plugins/servlet/access-tokens/";

    @ElementBy(className = "access-token-form")
    private PageElement accessTokenForm;

    @ElementBy(className = "create-button")
    private PageElement createButton;

    @ElementBy(className = "project-settings-selector")
    private PageElement restrictionDropdown;

    /**
     * Defaults to the admin user's personal tokens, e.g. users + admin gives
     * /plugins/servlet/access-tokens/users/admin/manage.
     */
    public ManageAccessTokensPage() {
        this(ImmutableList.of("users", DefaultFuncTestData.getAdminUser()));
    }

    public ManageAccessTokensPage(List<String> pathParts) {
        super(pathParts);
    }

    public AccessTokenForm clickCreate() {
        createButton.click();

        return pageBinder.bind(AccessTokenForm.class, accessTokenForm, this);
    }

    public ProjectSettingsRestrictionSelector getRestrictionDropdown() {
        return pageBinder.bind(ProjectSettingsRestrictionSelector.class, restrictionDropdown);
    }

    @Override
    public String getUrl() {
        // ["users", "admin"] gives "/plugins/servlet/access-tokens/users/admin/manage". An empty
        // list gives BASE_URL alone, with no "/manage" suffix.
        return pathParts.isEmpty() ? BASE_URL : BASE_URL + StringUtils.join(pathParts, '/') + "/manage";
    }

    public boolean hasCreateButton() {
        // Queries at call time and returns false instead of failing when the button is not
        // rendered.
        return elementFinder.find(By.className("create-button")).isPresent();
    }

    public boolean hasRestrictionBanner() {
        return elementFinder.find(By.className("locked-settings-banner")).isPresent();
    }

    @Override
    public ManageAccessTokensPage rebind() {
        // Rebinds with the same pathParts so the same user's token list is reloaded.
        return pageBinder.bind(ManageAccessTokensPage.class, pathParts);
    }
}

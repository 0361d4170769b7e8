/*
 * Page object for the token form used both to create and to edit a token. Setters type into fields
 * or pick options and return this so calls chain. create() saves and then binds the secret display
 * shown in the same form, while save() saves and rebinds the parent page; both wait for the save
 * button to finish loading first. The parent page is carried through so either path can end on a
 * fresh list.
 */
package com.atlassian.webdriver.bitbucket.page.accesstokens;

import com.atlassian.webdriver.bitbucket.element.LoadingButton;
import com.atlassian.webdriver.bitbucket.element.ReactSelect;
import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.bitbucket.project.Project;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import javax.annotation.Nonnull;

import org.hamcrest.core.IsEqual;
import org.openqa.selenium.By;

/**
 * Despite the name, this dialog handles editing or creating an access token. In create mode, the returned
 * AccessTokenDisplay can be used to retrieve the created access token.
 */
public class AccessTokenForm extends AbstractElementPageObject {

    /**
     * The two radios share the name automatic-expiry and differ only by value.
     */
    private final PageElement disableExpiry = find(By.cssSelector("[name='automatic-expiry'][value='false']"));
    private final PageElement enableExpiry = find(By.cssSelector("[name='automatic-expiry'][value='true']"));
    private final PageElement expiryField = find(By.id("access-token-expiry-days"));
    private final AbstractAccessTokensPage parentPage;
    private final PageElement saveButtonElement;
    private final PageElement tokenDisplay;
    private final PageElement tokenNameField;

    public AccessTokenForm(@Nonnull PageElement container, AbstractAccessTokensPage parentPage) {
        super(container);
        this.parentPage = parentPage;

        saveButtonElement = find(By.className("save-button"));
        tokenDisplay = find(By.className("access-token-display"));
        tokenNameField = find(By.id("access-token-name"));
    }

    public boolean canDisableExpiry() {
        // True when the option to turn off expiry is rendered at all.
        return disableExpiry.isPresent();
    }

    /**
     * Creates the token and returns the display page object
     */
    public AccessTokenDisplay create() {
        clickSave();

        // The display is bound with the parent page so its continue step can rebind the list.
        return pageBinder.bind(AccessTokenDisplay.class, tokenDisplay, parentPage);
    }

    public AccessTokenForm disableExpiry() {
        disableExpiry.click();
        return this;
    }

    public AccessTokenForm enableExpiry() {
        enableExpiry.click();
        return this;
    }

    public String getExpiryDays() {
        return expiryField.getValue();
    }

    public AbstractAccessTokensPage save() {
        clickSave();
        return parentPage.rebind();
    }

    public AccessTokenForm setExpiry(String expiryDays) {
        // clear() before type() replaces the old value instead of appending to it.
        expiryField.clear().type(expiryDays);
        return this;
    }

    public AccessTokenForm setPermission(Permission permission) {
        final String selectClassNamePrefix;
        // Project-scoped permissions drive the select with prefix "project-permissions"; every
        // other permission goes to "repo-permissions".
        if (permission.isResource(Project.class)) {
            selectClassNamePrefix = "project-permissions";
        } else {
            selectClassNamePrefix = "repo-permissions";
        }
        ReactSelect select = pageBinder.bind(ReactSelect.class, container, selectClassNamePrefix);

        // Options are picked by partial name: PROJECT_ADMIN or REPO_ADMIN gives "admin",
        // PROJECT_WRITE or REPO_WRITE gives "write", and any other permission, e.g. REPO_READ,
        // gives "read".
        if (permission == Permission.PROJECT_ADMIN || permission == Permission.REPO_ADMIN) {
            select.selectOptionByPartialName("admin");
        } else if (permission == Permission.PROJECT_WRITE || permission == Permission.REPO_WRITE) {
            select.selectOptionByPartialName("write");
        } else {
            select.selectOptionByPartialName("read");
        }
        return this;
    }

    public AccessTokenForm setTokenName(String tokenName) {
        tokenNameField.clear().type(tokenName);
        // Blocks until the field's timed value equals the typed name, so later steps see the whole
        // name; it fails if the value never matches.
        Poller.waitUntil(tokenNameField.timed().getValue(), IsEqual.equalTo(tokenName));

        return this;
    }

    private void clickSave() {
        LoadingButton saveButton = pageBinder.bind(LoadingButton.class, saveButtonElement);
        // Waiting until loading finishes lets callers bind the result only after the save request
        // completes.
        saveButton.click().waitUntilFinishedLoading();
    }
}

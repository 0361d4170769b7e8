/*
 * Page object base for pages that list access tokens, one row per element matching
 * ".access-token-row". Each query re-reads the rows from the DOM and binds each one as an
 * AccessTokenRow that keeps a reference back to this page. Row actions then open an
 * AccessTokenForm, or delete the token and call rebind() so the caller gets a fresh page for the
 * changed list. Subclasses supply the URL parts through pathParts and implement rebind(), and web
 * sudo handling comes from the admin base class.
 */
package com.atlassian.webdriver.bitbucket.page.accesstokens;

import com.atlassian.webdriver.bitbucket.element.ConfirmDialog;
import com.atlassian.webdriver.bitbucket.element.DropdownMenu;
import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.page.admin.BitbucketAdminPage;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

public abstract class AbstractAccessTokensPage extends BitbucketAdminPage {

    /**
     * URL path parts (username, project key and whatever else) used to build request URL
     */
    protected final List<String> pathParts;

    /**
     * Without a web sudo password the no-argument base constructor is used, which stores null.
     */
    public AbstractAccessTokensPage(List<String> pathParts) {
        this.pathParts = pathParts;
    }

    public AbstractAccessTokensPage(List<String> pathParts, String webSudoPassword) {
        super(webSudoPassword);
        this.pathParts = pathParts;
    }

    /**
     * Finds the most recently created access token (assumes no ordering changes).
     *
     * @return the access token row if there is one available, {@code null} otherwise
     */
    public AccessTokenRow getLatestAccessToken() {
        // Rows are taken in DOM order, so the first row is returned, or null when the list is
        // empty.
        return getAccessTokenRows().findFirst().orElse(null);
    }

    public boolean hasActions(boolean value) {
        // allMatch is true on an empty stream, so with no rows both hasActions(true) and
        // hasActions(false) return true.
        return getAccessTokenRows().allMatch(row -> value == row.hasActions());
    }

    public boolean hasToken(String tokenName) {
        // Exact, case-sensitive match on the name cell text; tokenName must be non-null because
        // equals is called on it, and an empty list gives false.
        return getAccessTokenRows().anyMatch(row -> tokenName.equals(row.getName()));
    }

    /**
     * Reloads the original page.
     */
    public abstract AbstractAccessTokensPage rebind();

    private Stream<AccessTokenRow> getAccessTokenRows() {
        // Finds the rows afresh on every call and binds each as an AccessTokenRow with this page
        // as parent, so each stream reflects the DOM at the time of the call.
        return elementFinder.findAll(By.cssSelector(".access-token-row")).stream()
                .map(ElementUtils.bind(pageBinder, AccessTokenRow.class, this));
    }

    /**
     * One token row; its cells are looked up inside the row container, while the edit form and
     * delete dialog are located by annotation.
     */
    public static class AccessTokenRow extends AbstractElementPageObject {

        private final PageElement actions;
        private final PageElement createdDate;
        private final PageElement expiryDate;
        private final PageElement lastAuthenticated;
        private final PageElement name;
        private final AbstractAccessTokensPage parentPage;
        private final PageElement permissions;

        @ElementBy(className = "access-token-form")
        private PageElement accessTokenForm;

        @ElementBy(cssSelector = "[data-testid='delete-access-token-modal']")
        private PageElement deleteDialog;

        public AccessTokenRow(@Nonnull PageElement container, AbstractAccessTokensPage parentPage) {
            super(container);
            this.parentPage = parentPage;

            // Cells are found relative to the row; expiry and last-accessed cells may be missing,
            // which is why their getters check isPresent first.
            createdDate = find(By.cssSelector(".col-created time"));
            expiryDate = find(By.cssSelector(".col-expiry time"));
            lastAuthenticated = find(By.cssSelector(".col-accessed time"));
            name = find(By.className("col-name"));
            permissions = find(By.className("col-permissions"));
            actions = find(By.className("col-actions"));
        }

        public AccessTokenForm edit() {
            // Opens the row's actions menu and picks Edit; the form is bound with the parent page
            // so that its save can rebind that page.
            getActionsMenu().clickMenuItem("Edit");

            return pageBinder.bind(AccessTokenForm.class, accessTokenForm, parentPage);
        }

        public String getCreatedDate() {
            // Reads the machine-readable datetime attribute of the time element, not its displayed
            // text.
            return createdDate.getAttribute("datetime");
        }

        public String getExpiryDate() {
            // Null when the row has no expiry time element, i.e. the token does not expire.
            return expiryDate.isPresent() ? expiryDate.getAttribute("datetime") : null;
        }

        public Optional<String> getLastAuthenticated() {
            if (lastAuthenticated.isPresent()) {
                // ofNullable covers a present element whose datetime attribute is missing.
                return Optional.ofNullable(lastAuthenticated.getAttribute("datetime"));
            }
            return Optional.empty();
        }

        public String getName() {
            return name.getText();
        }

        public List<Permission> getPermissions() {
            // Permission.valueOf throws IllegalArgumentException unless each data-permission value
            // is exactly an enum constant name, e.g. "REPO_WRITE".
            return permissions.findAll(By.className("permission-value")).stream()
                    .map(element -> Permission.valueOf(element.getAttribute("data-permission"))).collect(Collectors.toList());
        }

        public boolean hasActions() {
            // Either the actions dropdown is present, or some token information doesn't fit and needs to be toggled
            return actions.isPresent() || name.find(By.tagName("button")).isPresent();
        }

        public AbstractAccessTokensPage delete() {
            // Order matters: menu item, then the confirm dialog, then its Delete button; only
            // after that is the list rebound, since this row object is stale once the token is
            // gone.
            getActionsMenu().clickMenuItem("Delete");

            ConfirmDialog deleteDialog = pageBinder.bind(ConfirmDialog.class, this.deleteDialog);
            deleteDialog.clickButton("Delete");

            return parentPage.rebind();
        }

        private DropdownMenu getActionsMenu() {
            // Binds the dropdown within this row's container, so each row drives its own menu.
            return pageBinder.bind(DropdownMenu.class, container, "access-token-actions");
        }
    }
}

/*
 * Tests access tokens of users, projects and repositories through the browser, checking what each
 * page shows against the tokens in the Store. Owners are given as path parts, such as users and a
 * name, or projects and a key followed by repos and a slug, and the Store is read with the same
 * parts joined by slashes. logInTo seeds a user and logs in onto their token page; createToken
 * fills the create form for one owner and continues back to its list. Tests cover creation with
 * expiry, administrator edits and deletes, project restrictions, validation, the older pages and
 * the expiry policy.
 */
package com.atlassian.webdriver.bitbucket.page.accesstokens;

import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;
import com.atlassian.webdriver.bitbucket.page.accesstokens.AbstractAccessTokensPage.AccessTokenRow;

import java.util.List;

import org.junit.Test;
import org.openqa.selenium.By;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccessTokensTest extends BrowserTestBase
{
    @Test
    public void createsATokenAndReadsItsSecret()
    {
        ManageAccessTokensPage page = logInTo("create-user");

        // The form gets a name, one permission and 30 days of expiry; create returns the page
        // showing the secret.
        AccessTokenDisplay display = page.clickCreate()
                .setTokenName("ci build")
                .setPermission(Permission.REPO_WRITE)
                .enableExpiry()
                .setExpiry("30")
                .create();

        // The first token stored for the user is compared with the displayed value, so the page
        // must show the stored secret.
        Store.AccessToken token = store().getAccessTokens("users/create-user").get(0);
        assertEquals(token.getSecret(), display.getTokenValue());
        AccessTokenRow row = display.clickContinue().getLatestAccessToken();
        assertEquals("ci build", row.getName());
        // After choosing REPO_WRITE the row lists PROJECT_READ and REPO_WRITE, project permission
        // first.
        assertEquals(List.of(Permission.PROJECT_READ, Permission.REPO_WRITE), row.getPermissions());
        // The row's expiry date must equal the stored expiry rendered by toString.
        assertEquals(token.getExpires().toString(), row.getExpiryDate());
    }

    @Test
    public void administratorEditsAndDeletesAUsersToken()
    {
        store().addUser("edit-user", "Edit User", "edit@example.com", "secret");
        // The seeded token has null expiry, so its row shows no expiry date even after editing.
        store().addAccessToken("users/edit-user", "old name", List.of(Permission.PROJECT_READ, Permission.REPO_READ),
                null);
        ManageAccessTokensPage page = product.visit(BitbucketLoginPage.class)
                .loginAsSysAdmin(AdminAccessTokensPage.class, "edit-user");

        // Choosing PROJECT_ADMIN replaces only the project permission; REPO_READ stays.
        AbstractAccessTokensPage edited = page.getLatestAccessToken().edit()
                .setTokenName("new name")
                .setPermission(Permission.PROJECT_ADMIN)
                .save();

        AccessTokenRow row = edited.getLatestAccessToken();
        assertEquals("new name", row.getName());
        assertEquals(List.of(Permission.PROJECT_ADMIN, Permission.REPO_READ), row.getPermissions());
        assertNull(row.getExpiryDate());
        // After deleting the only token the list has no latest token and the Store holds none for
        // the user.
        assertNull(row.delete().getLatestAccessToken());
        assertTrue(store().getAccessTokens("users/edit-user").isEmpty());
    }

    @Test
    public void createsTokensOfAProjectAndOfItsRepository()
    {
        store().addProject("TOK", "Tokens", "").addRepository("Service");
        product.visit(BitbucketLoginPage.class).loginAsSysAdmin(ManageAccessTokensPage.class);

        ManageAccessTokensPage project = createToken(List.of("projects", "TOK"), "project token",
                Permission.PROJECT_WRITE);
        // A project token with PROJECT_WRITE also lists REPO_READ, while the repository token
        // below lists only its repository permission.
        assertEquals(List.of(Permission.PROJECT_WRITE, Permission.REPO_READ),
                project.getLatestAccessToken().getPermissions());
        ManageAccessTokensPage repository = createToken(List.of("projects", "TOK", "repos", "service"),
                "repository token", Permission.REPO_ADMIN);

        assertEquals(List.of(Permission.REPO_ADMIN), repository.getLatestAccessToken().getPermissions());
        // The repository's list does not show the project's token, which the Store keeps under
        // projects/TOK.
        assertFalse(repository.hasToken("project token"));
        assertEquals("project token", store().getAccessTokens("projects/TOK").get(0).getName());
    }

    @Test
    public void projectRestrictsTheTokensOfItsRepositories()
    {
        store().addProject("TOKR", "Restricting", "").addRepository("Locked");
        ManageAccessTokensPage project = product.visit(BitbucketLoginPage.class)
                .loginAsSysAdmin(ManageAccessTokensPage.class, List.of("projects", "TOKR"));
        // The click on the restriction dropdown's button runs inside waitForPageLoad, so the test
        // goes on only once the page has loaded again.
        project.waitForPageLoad(() -> project.getRestrictionDropdown().find(By.tagName("button")).click());

        ManageAccessTokensPage repository = product.visit(ManageAccessTokensPage.class,
                List.of("projects", "TOKR", "repos", "locked"));
        // The restricted repository shows a banner and offers no create button.
        assertTrue(repository.hasRestrictionBanner());
        assertFalse(repository.hasCreateButton());
    }

    @Test
    public void refusesATokenWithoutAName()
    {
        ManageAccessTokensPage page = logInTo("nameless-user");

        // Saving without a name must create nothing, so the list has no latest token.
        AbstractAccessTokensPage refused = page.clickCreate().setPermission(Permission.PROJECT_WRITE).save();

        assertNull(refused.getLatestAccessToken());
        assertTrue(store().getAccessTokens("users/nameless-user").isEmpty());
    }

    @Test
    public void createsATokenInTheOlderPages()
    {
        store().addUser("older-user", "Older User", "older@example.com", "secret");
        UserAccessTokensPage list = product.visit(BitbucketLoginPage.class)
                .login("older-user", "secret", UserAccessTokensPage.class);

        // createFromEmpty starts from the empty list; the two setPermission calls set a project
        // and a repository permission, and expiry is turned off.
        NewAccessTokenPage created = list.createFromEmpty()
                .setTokenName("deploy")
                .setPermission(Permission.PROJECT_WRITE)
                .setPermission(Permission.REPO_ADMIN)
                .disableExpiry()
                .create();

        assertEquals(store().getAccessTokens("users/older-user").get(0).getSecret(), created.getTokenValue());
        list = created.clickContinue();
        assertTrue(list.hasToken("deploy"));
        assertEquals(List.of(Permission.PROJECT_WRITE, Permission.REPO_ADMIN),
                list.getLatestAccessToken().getPermissions());
    }

    @Test
    public void expiryPolicyBoundsNewTokens()
    {
        // The expiry cap is a Store-wide setting, so finally resets it to null even when an
        // assertion fails, keeping it out of other tests.
        try
        {
            AccessTokensSettingsPage settings = product.visit(BitbucketLoginPage.class)
                    .loginAsSysAdmin(AccessTokensSettingsPage.class);
            settings.enableMaxExpiry().setExpiry("10").save();
            assertEquals(Integer.valueOf(10), store().getAccessTokenMaxExpiryDays());

            AccessTokenForm form = product.visit(ManageAccessTokensPage.class).clickCreate();
            // With a cap of 10 days the form cannot turn expiry off and proposes 10.
            assertFalse(form.canDisableExpiry());
            assertEquals("10", form.getExpiryDays());
            // 11 days exceeds the cap of 10, so save is refused and no token named "too long"
            // appears.
            AbstractAccessTokensPage refused = form.setTokenName("too long").setExpiry("11").save();
            assertFalse(refused.hasToken("too long"));

            // After the cap is removed and saved, the Store reports none and the create page can
            // turn expiry off again.
            product.visit(AccessTokensSettingsPage.class).disableMaxExpiry(true).save();
            assertNull(store().getAccessTokenMaxExpiryDays());
            assertTrue(product.visit(AccessTokensCreatePage.class).canDisableExpiry());
        }
        finally
        {
            store().setAccessTokenMaxExpiryDays(null);
        }
    }

    /**
     * Visits the owner's token page, creates a token with one permission and continues back; the
     * cast assumes continuing returns the manage page.
     */
    private static ManageAccessTokensPage createToken(List<String> owner, String name, Permission permission)
    {
        return (ManageAccessTokensPage) product.visit(ManageAccessTokensPage.class, owner).clickCreate()
                .setTokenName(name)
                .setPermission(permission)
                .create()
                .clickContinue();
    }

    /**
     * Seeds a user whose name is also their display name and email local part, with password
     * secret, then logs in as them onto users/name.
     */
    private static ManageAccessTokensPage logInTo(String name)
    {
        store().addUser(name, name, name + "@example.com", "secret");
        return product.visit(BitbucketLoginPage.class).login(name, "secret", ManageAccessTokensPage.class,
                List.of("users", name));
    }
}

/*
 * Covers the signed-in account pages and the password reset flow, using users and settings seeded
 * in the Store. It changes the email address and checks its validation, and requests and confirms
 * a reset through the token the Store records. It refuses a reset with no user, an unknown token,
 * differing passwords or no mail host. It also adds and deletes a GPG key, lists, deletes and
 * reads SSH keys, and reads the system signing key. Results are checked on the pages and directly
 * in the Store.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.UserAccountGpgKeyRow;
import com.atlassian.webdriver.bitbucket.element.UserAccountSshKeyRow;

import java.util.List;

import org.junit.Test;

import standin.Store;

import static com.atlassian.pageobjects.elements.query.Conditions.forSupplier;
import static com.atlassian.pageobjects.elements.query.Poller.waitUntilTrue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountPagesTest extends BrowserTestBase
{
    /**
     * A short armoured public key; the GPG test looks for its body line in the listed row, and the
     * signing-key test expects it back unchanged.
     */
    private static final String KEY = "-----BEGIN PGP PUBLIC KEY BLOCK-----\n\nmDMEZkQ2ShYJKwYBBAHaRw8BAQdA\n"
            + "-----END PGP PUBLIC KEY BLOCK-----";

    @Test
    public void changesTheEmailAddress()
    {
        store().addUser("email-user", "Email User", "old@example.com", "secret");
        UserAccountEmailPage page = product.visit(BitbucketLoginPage.class)
                .login("email-user", "secret", UserAccountEmailPage.class);
        assertEquals("old@example.com", page.getEmailAddress());

        page.setEmailAddress("new@example.com");
        page.setCurrentPassword("secret");
        page = page.submit();

        assertEquals("Your email address has been changed.", page.getSuccessMessageText());
        // The page is visited again, so the new address is read from a fresh load and not from the
        // form just submitted.
        assertEquals("new@example.com", product.visit(UserAccountEmailPage.class).getEmailAddress());
    }

    @Test
    public void emailFormRefusesABadAddressAndAWrongPassword()
    {
        store().addUser("refused-user", "Refused User", "kept@example.com", "secret");
        UserAccountEmailPage page = product.visit(BitbucketLoginPage.class)
                .login("refused-user", "secret", UserAccountEmailPage.class);

        page.setEmailAddress("no address");
        page.setCurrentPassword("wrong");
        page = page.submit();

        assertEquals("Please enter a valid email address.", page.getEmailAddressError());
        assertEquals("The password you entered is incorrect.", page.getPasswordError());
        // The Store still holds the first address, so the refused submit changed nothing.
        assertEquals("kept@example.com", store().getUser("refused-user").getEmail());
    }

    @Test
    public void resetsThePasswordThroughTheMailedToken()
    {
        store().addUser("reset-user", "Reset User", "reset@example.com", "old");
        // A mail host must be set before a reset request can be sent; the last reset test removes
        // it to get the no-mail error.
        store().setSetting("mail.hostname", "mail.example.com");
        UserPasswordResetPage request = product.visit(UserPasswordResetPage.class)
                .setUsernameOrEmail("reset@example.com")
                .clickResetPassword();
        // forSupplier turns the page's boolean check into a condition that waitUntilTrue polls
        // until it holds.
        waitUntilTrue(forSupplier(request::hasConfirmationThatEmailWasSent));

        // The token is read straight from the Store rather than from a mailed message.
        String token = store().getPasswordResetToken("reset-user");
        UserPasswordResetConfirmPage confirm = product.visit(UserPasswordResetConfirmPage.class, token)
                .setPassword("new")
                .setPasswordConfirmation("new")
                .clickResetPassword();
        waitUntilTrue(forSupplier(confirm::hasResetConfirmation));

        product.visit(BitbucketLoginPage.class).login("reset-user", "new", AboutPage.class);
        assertEquals("reset-user", product.getCurrentUserName());
        // Once used, the token is gone, so the confirm page reports it as not found or expired.
        assertTrue(product.visit(UserPasswordResetConfirmPage.class, token).hasTokenNotFoundOrExpired());
    }

    @Test
    public void passwordResetRefusesNoUserAnUnknownTokenAndDifferingPasswords()
    {
        // Submitting with no username or email must raise the no-user error and send nothing.
        UserPasswordResetPage request = product.visit(UserPasswordResetPage.class).clickResetPassword();
        waitUntilTrue(forSupplier(request::hasNoUserSubmittedError));
        assertFalse(request.hasConfirmationThatEmailWasSent());
        assertTrue(product.visit(UserPasswordResetConfirmPage.class, "no-such-token").hasTokenNotFoundOrExpired());

        store().setSetting("mail.hostname", "mail.example.com");
        // The user named user is not seeded in this class, yet a reset is requested for that name.
        UserPasswordResetPage sent = product.visit(UserPasswordResetPage.class).setUsernameOrEmail("user").clickResetPassword();
        waitUntilTrue(forSupplier(sent::hasConfirmationThatEmailWasSent));
        UserPasswordResetConfirmPage confirm = product
                .visit(UserPasswordResetConfirmPage.class, store().getPasswordResetToken("user"))
                .setPassword("one")
                .setPasswordConfirmation("other")
                .clickResetPassword();

        // With differing passwords the reset must not be confirmed.
        assertFalse(confirm.hasResetConfirmation());
        product.visit(BitbucketLoginPage.class).loginAsRegularUser(AboutPage.class);
    }

    @Test
    public void passwordResetIsRefusedWithoutAMailServer()
    {
        // Removes the mail host that other tests of this class may have set on the shared Store,
        // so the request fails with the no-mail error.
        store().removeSetting("mail.hostname");
        UserPasswordResetPage request = product.visit(UserPasswordResetPage.class).setUsernameOrEmail("user")
                .clickResetPassword();

        waitUntilTrue(forSupplier(request::hasNoMailConfigError));
        assertFalse(request.hasConfirmationThatEmailWasSent());
    }

    @Test
    public void addsListsAndDeletesAGpgKey()
    {
        store().addUser("gpg-user", "GPG User", "gpg@example.com", "secret");
        UserAccountGpgSettingsPage page = product.visit(BitbucketLoginPage.class)
                .login("gpg-user", "secret", UserAccountGpgSettingsPage.class)
                .clickAddKey()
                .setKey(KEY)
                .clickAddKey();

        List<UserAccountGpgKeyRow> keys = page.getGpgKeys();
        assertEquals(1, keys.size());
        assertThat(keys.get(0).timed().getText().now(), containsString("mDMEZkQ2ShYJKwYBBAHaRw8BAQdA"));

        // Deleting goes through a confirm button that returns the settings page, whose key list
        // must then be empty.
        assertTrue(keys.get(0).clickDelete().clickConfirmButton().getGpgKeys().isEmpty());
    }

    @Test
    public void listsAndDeletesSshKeys()
    {
        Store.User user = store().addUser("ssh-user", "SSH User", "ssh@example.com", "secret");
        // Keys are added laptop then desktop, and the page must list them in that order.
        user.getSshKeys().add("laptop");
        user.getSshKeys().add("desktop");
        List<UserAccountSshKeyRow> keys = product.visit(BitbucketLoginPage.class)
                .login("ssh-user", "secret", UserAccountSshSettingsPage.class)
                .getSshKeys();
        assertEquals(2, keys.size());
        assertEquals("laptop", keys.get(0).getKeyLabel());
        assertEquals("desktop", keys.get(1).getKeyLabel());

        // The first row, laptop, is deleted; binding the page again rereads the list, which must
        // hold only desktop.
        keys.get(0).clickDelete();

        keys = product.getPageBinder().bind(UserAccountSshSettingsPage.class).getSshKeys();
        assertEquals(1, keys.size());
        assertEquals("desktop", keys.get(0).getKeyLabel());
    }

    @Test
    public void readsTheDetailsOfAnSshKey()
    {
        Store.User user = store().addUser("ssh-details", "SSH Details", "sshd@example.com", "secret");
        // describe takes the key that add returns, then its expiry, last authentication,
        // permission and warning, in the order the assertion below reads them back.
        user.getSshKeys().describe(user.getSshKeys().add("laptop"), "2028-05-01", "2026-11-02", "Write", "Old key");
        user.getSshKeys().describe(user.getSshKeys().add("server"), "2027-01-31", "2026-12-01", "Read", "Expires soon");
        // get(1) is the second key, server, so its values are expected and not those of laptop.
        UserAccountSshKeyRow key = product.visit(BitbucketLoginPage.class)
                .login("ssh-details", "secret", UserAccountSshSettingsPage.class).getSshKeys().get(1);

        assertEquals(List.of("2027-01-31", "2026-12-01", "Read", "Expires soon"), List.of(key.getExpiryDate(),
                key.getLastAuthenticated(), key.getPermission(), key.getWarning()));
    }

    @Test
    public void readsTheSystemSigningKey()
    {
        store().setSystemSigningPublicKey(KEY);

        // The page must show the key exactly as stored, line breaks included.
        assertEquals(KEY, product.visit(SystemSigningPublicKeyPage.class).getPublicKey());
    }
}

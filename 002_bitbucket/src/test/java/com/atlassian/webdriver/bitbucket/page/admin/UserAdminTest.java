/*
 * Browser tests of user administration: searching and filtering the user table, creating, editing,
 * deleting and anonymizing users, avatars, group membership and CSV exports. Each test prepares
 * users and settings in store(), logs in as admin through asAdmin, and acts through page objects.
 * Results are checked both in the browser and in store(). Settings that only shape how a page
 * renders are set just before the visit and removed straight after it.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.UserGroupsTable;
import com.atlassian.webdriver.bitbucket.page.AboutPage;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;
import com.atlassian.webdriver.bitbucket.page.admin.users.LastActiveSelector;
import com.atlassian.webdriver.bitbucket.page.admin.users.LicenseStatusSelector;
import com.atlassian.webdriver.bitbucket.page.admin.users.UserTablePage;
import com.atlassian.webdriver.bitbucket.page.admin.users.UserTableRow;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.openqa.selenium.By;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UserAdminTest extends BrowserTestBase
{
    @Test
    public void findsUsersByNameAndLicenceStatus()
    {
        store().addUser("find-ann", "Ann Find", "ann@example.com", "pw");
        // bob is marked unlicensed so that the licence filter further down leaves only him.
        store().addUser("find-bob", "Bob Find", "bob@example.com", "pw").setLicensed(false);
        UserTablePage page = asAdmin(UserTablePage.class);

        page.enterTextInSearchBox("find-");
        // The table lists both prefixed users in username order.
        assertEquals(List.of("find-ann", "find-bob"), usernames(page));
        assertEquals("bob@example.com", page.getUserRowByUsername("find-bob").getEmail().now());

        page.getLicenseStatusSelector().selectLicenseStatus(LicenseStatusSelector.UNLICENSED);
        assertEquals(List.of("find-bob"), usernames(page));

        page.enterTextInSearchBox("nobody-at-all");
        // A search that matches nobody must show the empty-result state rather than an empty
        // table.
        assertTrue(page.hasNoMatchingUsers().now());

        page.clearTextInSearchBox();
        assertEquals("find-bob", page.getUserRowByUsername("find-bob").clickEdit().getName());
    }

    @Test
    public void filtersUsersByLastActivity()
    {
        // One user was active today and the other never; only a dated user can fall inside a
        // range.
        store().addUser("active-today", "Today", "t@example.com", "pw").setLastActive(LocalDate.now());
        store().addUser("active-never", "Never", "n@example.com", "pw");
        UserTablePage page = asAdmin(UserTablePage.class);
        page.enterTextInSearchBox("active-");

        LastActiveSelector lastActive = page.getLastActiveSelector();
        // A range from today to the end of next month contains today, so only active-today is
        // listed and the dates are valid.
        lastActive.chooseFromToday();
        lastActive.chooseToEndOfNextMonth();
        assertEquals(List.of("active-today"), usernames(page));
        assertFalse(lastActive.invalidDatesSelected().now());

        // With from set to the end of next month and to set to today the range runs backwards,
        // which the selector flags as invalid.
        lastActive.clearToDate();
        lastActive.chooseFromEndOfNextMonth();
        lastActive.chooseToToday();
        assertTrue(lastActive.invalidDatesSelected().now());
    }

    @Test
    public void createdUserCanLogIn()
    {
        UserEditPage created = asAdmin(UserTablePage.class).clickCreateUser()
                .setUsername("carol").setFullname("Carol New").setEmail("carol@example.com")
                .setPassword("secret").setConfirmPassword("secret")
                .clickCreateSuccess();

        assertEquals("carol", created.getName());
        assertEquals("Carol New", created.getFullname());
        assertTrue(created.clickAccessTokensPage().isHere());
        // The new account is proven by logging out and logging in with its password.
        logOut();
        product.visit(BitbucketLoginPage.class).login("carol", "secret", AboutPage.class);
        assertEquals("carol", product.getCurrentUserName());
    }

    @Test
    public void createdUserIsMailedWhenAMailServerIsSetUp()
    {
        // A mail hostname is stored only for this creation and removed afterwards; mails already
        // recorded in store() stay readable after that.
        store().setSetting("mail.hostname", "mail.example.com");
        assertEquals("nell", asAdmin(UserTablePage.class).clickCreateUser().setUsername("nell").setEmail("nell@example.com")
                .setPassword("pw").setConfirmPassword("pw").selectSendEmail(true).clickCreateSuccess().getName());
        store().removeSetting("mail.hostname");

        assertThat(store().getSentMails(), hasItem("nell@example.com"));
    }

    @Test
    public void createFormRefusesMismatchedPasswords()
    {
        UserAddPage page = asAdmin(UserTablePage.class).clickCreateUser()
                .setUsername("dave").setEmail("dave@example.com")
                .setPassword("one").setConfirmPassword("two");
        // The failed submit reloads the form, so the click runs inside waitForPageLoad.
        page.waitForPageLoad(() -> page.clickCreateFail());

        assertThat(page.getFieldsWithErrors(), contains("confirmPassword"));
        // A rejected form must create no user.
        assertNull(store().getUser("dave"));
    }

    @Test
    public void editsDetailsPasswordAndCaptcha()
    {
        store().addUser("erin", "Erin", "erin@example.com", "old").setCaptchaRequired(true);
        // The bad address makes the first save fail with an email error; the second save with a
        // valid address succeeds.
        UserEditPage page = asAdmin(UserEditPage.class, "erin").clickEditDetails()
                .setFullname("Erin Edited").setEmail("bad-address")
                .clickSaveUserDetails();
        assertThat(page.getFieldsWithErrors(), contains("email"));

        page = page.setEmail("erin@example.org").clickSaveUserDetails();
        assertTrue(page.hasUpdateConfirmation("erin"));
        assertEquals("Erin Edited", page.getFullname());

        // Mismatched passwords keep the dialog open with an error; saving matching ones returns
        // the user page.
        UserEditPage.ChangePasswordDialog dialog = page.clickChangePassword()
                .setPassword("new").setPasswordConfirm("other").clickSaveWithError();
        assertTrue(dialog.hasError("do not match"));
        page = dialog.setPassword("new").setPasswordConfirm("new").clickSavePassword();

        // erin was created with captcha required, so the page offers to clear it; afterwards
        // store() no longer requires it.
        assertTrue(page.canClearCaptcha());
        page.clickClearCaptcha().confirmClearCaptcha();
        assertFalse(store().getUser("erin").isCaptchaRequired());

        // Logging in with the new password shows that the password change was saved.
        logOut();
        product.visit(BitbucketLoginPage.class).login("erin", "new", AboutPage.class);
        assertEquals("erin", product.getCurrentUserName());
    }

    @Test
    public void uploadsAndDeletesTheUsersAvatar() throws IOException
    {
        store().addUser("jo", "Jo", "jo@example.com", "pw");
        // A temporary file with a .png name that holds plain text is what gets uploaded.
        Path image = Files.createTempFile("avatar", ".png");
        Files.writeString(image, "pixels");

        UserEditPage page = asAdmin(UserEditPage.class, "jo").clickEditAvatar()
                .uploadImage(image.toString(), true).clickDone().waitAvatarIsUpdated();
        assertTrue(page.getAvatarUrl().startsWith("data:image/png"));
        assertTrue(page.canDeleteUserAvatar());

        UserEditPage shown = page;
        // Deleting reloads the page, so the confirm runs inside waitForPageLoad; afterwards the
        // shown URL is no longer a data URL and store() holds no avatar.
        page.waitForPageLoad(() -> shown.clickDeleteAvatar().clickConfirm());
        assertFalse(page.getAvatarUrl().startsWith("data:"));
        assertNull(store().getUser("jo").getAvatar());
    }

    @Test
    public void addsAndRemovesTheUsersGroups()
    {
        store().addUser("fay", "Fay", "fay@example.com", "pw");
        store().addGroup("fay-team");
        UserGroupsTable groups = asAdmin(UserEditPage.class, "fay").getGroups();

        groups.add("fay-team");
        assertEquals("fay-team", groups.list().get(0).getName());
        assertFalse(groups.canAdd("fay-team"));
        assertThat(store().getGroupsOf("fay"), contains("fay-team"));

        // After removal the table is empty and the group can be added again.
        groups.remove("fay-team");
        assertTrue(groups.list().isEmpty());
        assertTrue(groups.canAdd("fay-team"));
    }

    @Test
    public void showsTheSshTabAndGravatarNoticeAsTheServerIsSetUp()
    {
        store().addUser("opal", "Opal", "opal@example.com", "pw");
        store().setSetting("sshEnabled", "true");
        store().setSetting("gravatar", "false");
        // The page is rendered while SSH is on and gravatar is off; both settings are removed
        // right after this visit.
        UserEditPage page = asAdmin(UserEditPage.class, "opal");
        store().removeSetting("sshEnabled");
        store().removeSetting("gravatar");

        assertTrue(page.hasSshKeysTab());
        assertFalse(page.hasGravatarNotice());
        // A fresh visit, made after the settings are gone, renders the opposite: no SSH keys tab
        // and a gravatar notice.
        UserEditPage again = product.visit(UserEditPage.class, "opal");
        assertFalse(again.hasSshKeysTab());
        assertTrue(again.hasGravatarNotice());
    }

    @Test
    public void linkLeadsToTheUsersTokensAfterAnEdit()
    {
        store().addUser("gus", "Gus", "gus@example.com", "pw");

        // The access tokens link must still work while the details form is being edited.
        assertTrue(asAdmin(UserEditPage.class, "gus").clickEditDetails().setFullname("Gus G")
                .clickAccessTokensPage().isHere());
    }

    @Test
    public void editsAUserFoundBySearch()
    {
        store().addUser("kit", "Kit", "kit@example.com", "pw");
        UserTablePage page = asAdmin(UserTablePage.class);
        page.enterTextInSearchBox("kit");

        assertTrue(page.getUserRowByUsername("kit").clickEdit().clickAccessTokensPage().isHere());
    }

    @Test
    public void deletesAUserFromItsRow()
    {
        store().addUser("hal", "Hal", "hal@example.com", "pw");
        UserTablePage page = asAdmin(UserTablePage.class);
        // Opens the export dialog and dismisses it, which must leave the table usable for the
        // delete.
        page.exportUsers().clickButton("Cancel");

        // Deleting reloads the table, so the click runs inside waitForPageLoad and the page is
        // bound anew below.
        page.waitForPageLoad(() -> page.getUserRowByUsername("hal").clickDelete());

        UserTablePage after = product.getPageBinder().bind(UserTablePage.class);
        // The flag titles after the reload must include the deletion message.
        assertThat(after.getFlags().stream().map(flag -> flag.getTitle()).collect(Collectors.toList()),
                hasItem("User hal deleted."));
        assertNull(store().getUser("hal"));
    }

    @Test
    public void anonymizesAUserAfterConfirmation()
    {
        store().addUser("ivy", "Ivy", "ivy@example.com", "pw");
        UserAnonymizePage page = asAdmin(UserTablePage.class).clickAnonymize();

        // An unknown username shows an error and stays on the first step.
        page.setUsername("no-such-user").clickContinue().assertErrorMessageIsVisible();
        page.setUsername("ivy").clickContinue().waitForConfirmationStep();
        // The anonymize button stays disabled until the confirm checkbox is ticked.
        assertFalse(page.isAnonymizeButtonEnabled());

        UserTablePage users = page.confirmCheckbox().clickAnonymize();
        assertTrue(users.isHere());
        assertNull(store().getUser("ivy"));
    }

    @Test
    public void exportsTheFilteredUsersAndTheirPermissions()
    {
        store().addUser("exp-kim", "Kim Export", "kim@example.com", "pw");
        store().getGlobalPermissions().getUsers().put("exp-kim", "LICENSED_USER");
        UserTablePage page = asAdmin(UserTablePage.class);
        page.enterTextInSearchBox("exp-");
        // Confirming the export loads the CSV into the browser, so it runs inside waitForPageLoad
        // and the text is read from the body.
        page.waitForPageLoad(() -> page.exportUsersFiltered().clickButton("Confirm"));
        // Only the user matching the "exp-" filter is exported, below the header line.
        assertEquals("username,display name,email\nexp-kim,Kim Export,kim@example.com", shownText());

        UserTablePage again = product.visit(UserTablePage.class);
        again.waitForPageLoad(() -> again.exportUserPermissions().clickButton("Confirm"));
        // The newlines on both sides require exp-kim's row to be neither the first nor the last
        // line.
        assertThat(shownText(), containsString("\nexp-kim,LICENSED_USER\n"));
    }

    /**
     * Reads the visible text of the page body, here the exported CSV shown in the browser.
     */
    private static String shownText()
    {
        return product.getTester().getDriver().findElement(By.tagName("body")).getText();
    }

    private static List<String> usernames(UserTablePage page)
    {
        // Reads the rows present right now, without waiting, and maps each to its username in
        // table order.
        return page.getUsers().now().stream().map(row -> row.getUsername().now()).collect(Collectors.toList());
    }

    /**
     * Logs in as admin and binds the requested page, passing args on; UserEditPage takes the
     * username this way.
     */
    private static <P extends com.atlassian.pageobjects.Page> P asAdmin(Class<P> page, Object... args)
    {
        return product.visit(BitbucketLoginPage.class).login("admin", "admin", page, args);
    }
}

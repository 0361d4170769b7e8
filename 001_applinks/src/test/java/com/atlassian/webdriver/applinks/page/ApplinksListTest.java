/*
 * Exercises the v3 list through each row's action drop-down: making a link primary, deleting links
 * until the table is empty, hiding deletion for a system link, and onboarding a user only on the
 * first visit. Rows are found by application id with getApplinkRow, which polls, so each step can
 * follow a page change.
 */
package com.atlassian.webdriver.applinks.page;

import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.applinks.ApplinksTestBase;
import com.atlassian.webdriver.applinks.component.ApplinkActionDropDown;
import com.atlassian.webdriver.applinks.page.v3.ListAccessLevelApplicationLinksPage;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;

import org.junit.Test;

import standin.Store;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertTrue;

public class ApplinksListTest extends ApplinksTestBase
{
    @Test
    public void findsALinkByIdAndMakesItPrimaryThenDeletesIt()
    {
        Store.Applink first = store().addApplink("Jira", "jira", "http://jira.example.com");
        Store.Applink second = store().addApplink("Jira Two", "jira", "http://jira2.example.com");
        ListAccessLevelApplicationLinksPage page = logInTo(3, ListAccessLevelApplicationLinksPage.class);

        // Opening the second link's menu shows its full set of actions before it becomes primary.
        ApplinkActionDropDown menu = page.getApplinkRow(id(second)).openActionsDropdown();
        assertThat(menu.getItemNames().now(), hasItems("Set primary link", "Delete link", "Remote product link"));
        menu.setPrimary();
        Poller.waitUntilFalse(menu.isOpen());

        // Once a link is primary, its menu no longer offers to make it primary.
        assertThat(page.getApplinkRow(id(second)).openActionsDropdown().getItemNames().now(),
                not(hasItem("Set primary link")));
        page = product.visit(ListAccessLevelApplicationLinksPage.class);
        // Opening another row's menu closes the first one. The wait confirms this before the
        // delete, which goes through a freshly opened menu.
        ApplinkActionDropDown firstMenu = page.getApplinkRow(id(first)).openActionsDropdown();
        page.getApplinkRow(id(second)).openActionsDropdown();
        Poller.waitUntilFalse(firstMenu.isOpen());
        page.getApplinkRow(id(first)).openActionsDropdown().delete();

        // Waits for the table to shrink to one row before deleting the last link, which leaves the
        // table marked empty and the store without links.
        Poller.waitUntil(page.getApplinksRows(), hasSize(1));
        page.getApplinkRow(id(second)).openActionsDropdown().delete();
        Poller.waitUntilTrue(page.applinksTableEmpty());
        assertThat(store().getApplinks(), empty());
    }

    @Test
    public void aSystemLinkCannotBeDeleted()
    {
        Store.Applink applink = store().addApplink("Confluence", "confluence", "http://wiki.example.com");
        logInTo(3, ListAccessLevelApplicationLinksPage.class);

        // Visiting this page with the link's RPC URL and true marks the link as a system link, as
        // the isSystem check confirms.
        product.visit(SetSystemLinkPage.class, applink.getRpcUrl(), true);
        ListAccessLevelApplicationLinksPage page = product.visit(ListAccessLevelApplicationLinksPage.class);

        assertTrue(applink.isSystem());
        // A system link keeps its other actions but loses Delete link.
        assertThat(page.getApplinkRow(id(applink)).openActionsDropdown().getItemNames().now(),
                allOf(hasItem("Remote product link"), not(hasItem("Delete link"))));
    }

    @Test
    public void theNewListOnboardsAUserOnceAndOffersTheWayBack()
    {
        store().addUser("onboarded", "Onboarded", "onboarded@example.com", "pw");
        store().setApplinksListVersion(3);
        ListAccessLevelApplicationLinksPage page = product.visit(BitbucketLoginPage.class)
                .login("onboarded", "pw", ListAccessLevelApplicationLinksPage.class);
        // A user who logs in straight into the v3 list sees the onboarding dialog on the first
        // visit only. On the next visit the onboarding check runs, the dialog stays hidden, and
        // the way back to the old list is still offered.
        Poller.waitUntilTrue(page.onBoardingDialogPresent());

        page = product.visit(ListAccessLevelApplicationLinksPage.class);
        Poller.waitUntilTrue(page.onboardingCheckHasRun());
        Poller.waitUntilFalse(page.onBoardingDialogPresent());
        Poller.waitUntilTrue(page.hasSwitchBack());
    }
}

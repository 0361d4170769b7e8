/*
 * Checks that the incoming and outgoing local authentication chosen in a link's edit dialog
 * persists. The test changes both drop-downs and closes the dialog, then reopens it from a freshly
 * visited list and reads both choices back, along with the stored outgoing value. openEditDialog
 * reaches the dialog through the row's action drop-down.
 */
package com.atlassian.webdriver.applinks.component;

import com.atlassian.pageobjects.elements.WebDriverPageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.applinks.ApplinksTestBase;
import com.atlassian.webdriver.applinks.component.v3.EditApplinksDialog;
import com.atlassian.webdriver.applinks.component.v3.IncomingLocalAuthDropdown;
import com.atlassian.webdriver.applinks.component.v3.OutgoingLocalAuthDropdown;
import com.atlassian.webdriver.applinks.component.v3.UiOAuthConfig;
import com.atlassian.webdriver.applinks.page.v3.ListAccessLevelApplicationLinksPage;
import com.google.common.collect.Iterables;

import org.junit.Test;
import org.openqa.selenium.By;

import standin.Store;

import static org.junit.Assert.assertEquals;

public class LocalAuthTest extends ApplinksTestBase
{
    @Test
    public void localAuthenticationIsSavedForEachDirection()
    {
        Store.Applink applink = store().addApplink("Jira", "jira", "http://jira.example.com");
        ListAccessLevelApplicationLinksPage list = logInTo(3, ListAccessLevelApplicationLinksPage.class);
        EditApplinksDialog dialog = openEditDialog(list, applink);
        // A new link starts with incoming OAuth selected; waiting for it also lets the selects
        // below act on a dialog whose values have loaded.
        Poller.waitUntilTrue(product.getPageBinder().bind(IncomingLocalAuthDropdown.class).isSelected(UiOAuthConfig.OAUTH));

        product.getPageBinder().bind(IncomingLocalAuthDropdown.class).select(UiOAuthConfig.OAUTH_IMPERSONATION);
        product.getPageBinder().bind(OutgoingLocalAuthDropdown.class).select(UiOAuthConfig.DISABLED);
        dialog.close();

        openEditDialog(product.visit(ListAccessLevelApplicationLinksPage.class), applink);
        Poller.waitUntilTrue(product.getPageBinder().bind(IncomingLocalAuthDropdown.class)
                .isSelected(UiOAuthConfig.OAUTH_IMPERSONATION));
        Poller.waitUntilTrue(product.getPageBinder().bind(OutgoingLocalAuthDropdown.class).isSelected(UiOAuthConfig.DISABLED));
        // The store holds the drop-down's id rather than its label, as UiOAuthConfig.DISABLED's id
        // shows.
        assertEquals("disabled", applink.getLocalAuth().get("outgoing"));
    }

    private static EditApplinksDialog openEditDialog(ListAccessLevelApplicationLinksPage list, Store.Applink applink)
    {
        // now() reads the items once, after openActionsDropdown has waited for the menu to open.
        // Guava's Iterables.find throws if no item has the local-auth action.
        Iterable<DropDownItem> items = list.getApplinkRow(id(applink)).openActionsDropdown().getItems().now();
        Iterables.find(items, DropDownItem.hasAction("local-auth")).click();
        // The dialog is bound to the element with id applinks-edit-dialog, found anywhere in the
        // document rather than inside the list page.
        return product.getPageBinder().bind(EditApplinksDialog.class,
                product.getPageBinder().bind(WebDriverPageElementFinder.class).find(By.id("applinks-edit-dialog")));
    }
}

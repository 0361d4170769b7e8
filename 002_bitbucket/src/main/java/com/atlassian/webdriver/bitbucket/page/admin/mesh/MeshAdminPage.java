/*
 * Mesh admin page that opens a node's edit dialog. It waits until the node action triggers are
 * present, clicks the trigger at the given index, and waits for the menu and its edit item to
 * become visible. It then clicks edit and binds the node modal as a MeshNodeDialog. Each step
 * depends on the previous one having rendered.
 */
package com.atlassian.webdriver.bitbucket.page.admin.mesh;

import com.atlassian.bitbucket.util.MoreCollectors;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.page.admin.BitbucketAdminPage;

import java.util.List;

import org.hamcrest.Matchers;
import org.openqa.selenium.By;

public class MeshAdminPage extends BitbucketAdminPage {

    public MeshAdminPage() {
        // default no argument constructor
    }

    /**
     * Forwards the password to the base admin page.
     */
    public MeshAdminPage(String webSudoPassword) {
        super(webSudoPassword);
    }

    @Override
    public String getUrl() {
        return "/admin/git/mesh";
    }

    /**
     * The index is a zero-based position among the node action triggers; 0 opens the first node's
     * menu.
     */
    public MeshNodeDialog editNode(int index) {
        clickNodeActions(index);
        clickEditAction();

        return pageBinder.bind(
                MeshNodeDialog.class,
                elementFinder.find(By.cssSelector("[data-testid='node-modal']")));
    }

    private void clickEditAction() {
        final PageElement actionMenu = elementFinder.find(By.cssSelector("[data-testid='actions-menu--content']"));
        // The menu appears only after the trigger click, so the item is not searched for until the
        // menu is visible.
        Poller.waitUntilTrue(actionMenu.timed().isVisible());

        final PageElement editNodeItem = actionMenu.find(By.cssSelector("[data-testid='edit-node']"));
        Poller.waitUntilTrue(editNodeItem.timed().isVisible());

        editNodeItem.click();
    }

    private void clickNodeActions(int index) {
        TimedQuery<List<PageElement>> nodeActionButtons = getNodeActionButtons();
        // Waits until exactly three triggers exist; with any other node count this wait times out
        // and fails.
        Poller.waitUntil(nodeActionButtons, Matchers.iterableWithSize(3));
        // Takes a snapshot after the wait, so an index of 3 or more throws
        // IndexOutOfBoundsException.
        nodeActionButtons.now().get(index).click();
    }

    private TimedQuery<List<PageElement>> getNodeActionButtons() {
        // Re-runs the search on every poll, so triggers rendered late are counted.
        return Queries.forSupplier(
                timeouts,
                () -> elementFinder
                        .findAll(By.cssSelector("[data-testid='actions-menu--trigger']"))
                        .stream()
                        .collect(MoreCollectors.toImmutableList()));
    }
}

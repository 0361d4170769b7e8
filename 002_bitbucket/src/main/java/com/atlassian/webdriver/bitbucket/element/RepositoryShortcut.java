package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;

import jakarta.inject.Inject;

import org.openqa.selenium.By;

/**
 * A representation of a repository shortcut.
 */
public class RepositoryShortcut extends AbstractElementPageObject {

    @Inject
    private PageElementFinder elementFinder;

    /**
     * Parsed once at construction and used to build the ids of this shortcut's action menu and
     * dialogs.
     */
    private final int id;

    public RepositoryShortcut(PageElement pageElement) {
        super(pageElement);

        // The link is parsed here, so the element must be present when the object is bound.
        this.id = getFrontEndId();
    }

    /**
     * Returns the name (label of the nav item) of the repository shortcut.
     *
     * @return the name of the repository shortcut.
     */
    public String getLabel() {
        return find(By.cssSelector("a > .aui-nav-item-label")).getText();
    }

    /**
     * Returns the url (href link) of the repository shortcut.
     *
     * @return the url of the repository shortcut.
     */
    public String getUrl() {
        return find(By.cssSelector("a")).getAttribute("href");
    }

    /**
     * Opens the delete dialog of the repository shortcut from its actions menu.
     *
     * @return the open dialog.
     */
    public RepositoryShortcutDeleteDialog openDeleteDialog() {
        return pageBinder.bind(RepositoryShortcutDeleteDialog.class, openDialog("delete-shortcut", "delete"));
    }

    /**
     * Opens the edit dialog of the repository shortcut from its actions menu.
     *
     * @return the open dialog.
     */
    public RepositoryShortcutEditDialog openEditDialog() {
        return pageBinder.bind(RepositoryShortcutEditDialog.class, openDialog("edit-shortcut", "edit"));
    }

    private void clickActionMenuTrigger() {
        PageElement actionMenuTrigger = find(By.className("actions-trigger"));
        // The pointer is moved over the trigger before the click, the same order a user's pointer
        // would produce.
        actionMenuTrigger.javascript().mouse().mouseover();
        actionMenuTrigger.click();
    }

    private PageElement getActionMenu() {
        PageElement actionMenu = elementFinder.find(By.id("repo-shortcut-url-" + id + "-actions-dialog"));

        Poller.waitUntilTrue(
                "The action menu for the repository shortcut should be visible", actionMenu.timed().isVisible());

        return actionMenu;
    }

    // The numeric id is the fourth dash-separated part of the link's id
    private int getFrontEndId() {
        String linkId = find(By.cssSelector("a")).getId();
        // Example: "repo-shortcut-url-12" splits into "repo", "shortcut", "url", "12" and gives
        // 12. Fewer than four parts throws ArrayIndexOutOfBoundsException, and a non-numeric part
        // throws NumberFormatException.
        return Integer.parseInt(linkId.split("-")[3]);
    }

    private PageElement openDialog(String triggerClass, String dialogId) {
        clickActionMenuTrigger();
        getActionMenu().find(By.className(triggerClass)).click();

        // Example: with id 12 and dialogId "delete", this looks for
        // "repo-shortcut-url-12-delete-dialog".
        PageElement dialog = elementFinder.find(By.id("repo-shortcut-url-" + id + "-" + dialogId + "-dialog"));

        // The dialog counts as ready once its open attribute is "true", not when it is visible.
        Poller.waitUntilTrue(
                "The " + dialogId + " dialog for the repository shortcut should be visible",
                dialog.timed().hasAttribute("open", "true"));

        return dialog;
    }
}

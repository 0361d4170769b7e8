/*
 * Base page object for branch permission pages at project or repository scope. It keeps the
 * project key and an optional slug and branch, which subclasses turn into URLs. It opens the
 * add-permission dialog and maps each permission in the table to a `Row`. `Row` and the dialog
 * classes take this page as their parent: rows call back into it to recount themselves and close
 * flags, and dialogs are bound with it.
 */
package com.atlassian.webdriver.bitbucket.page.admin.settings.ref.restriction;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementActions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.timeout.Timeouts;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.element.Avatar;
import com.atlassian.webdriver.bitbucket.element.Dialog2;
import com.atlassian.webdriver.bitbucket.element.GroupAvatar;
import com.atlassian.webdriver.bitbucket.element.PermissionDialog;
import com.atlassian.webdriver.bitbucket.element.SearchableSelector;
import com.atlassian.webdriver.bitbucket.page.BaseSidebarPage;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import jakarta.annotation.Nonnull;
import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.hamcrest.Matchers;
import org.openqa.selenium.By;

public abstract class AbstractBranchPermissionsPage extends BaseSidebarPage {

    /**
     * The table is absent when there are no permissions; `hasPermissions` and `getRows` rely on
     * this.
     */
    @ElementBy(id = "branch-permissions-table")
    protected PageElement permissionTable;

    protected final String projectKey;
    /**
     * Null when a shorter constructor is used.
     */
    protected final String slug;
    /**
     * Null unless the three-argument constructor is used; subclasses add it to the URL only when
     * it is non-null.
     */
    protected final String branch;

    @Inject
    private PageElementActions actions;

    public AbstractBranchPermissionsPage(String projectKey) {
        this(projectKey, null, null);
    }

    public AbstractBranchPermissionsPage(String projectKey, String slug) {
        this(projectKey, slug, null);
    }

    public AbstractBranchPermissionsPage(String projectKey, String slug, String branch) {
        this.projectKey = projectKey;
        this.slug = slug;
        this.branch = branch;
    }

    /**
     * Binds the dialog with this page as parent and waits until it is open before returning it.
     */
    public BranchPermissionDialog addBranchPermissions() {
        elementFinder.find(By.id("add-permission-button")).click();
        final BranchPermissionDialog dialog = pageBinder.bind(BranchPermissionDialog.class, this);
        Poller.waitUntilTrue(dialog.isOpen());
        return dialog;
    }

    /**
     * Binds without clicking or waiting, so a dialog must already be open.
     */
    public BranchPermissionDialog getOpenDialog() {
        return pageBinder.bind(BranchPermissionDialog.class, this);
    }

    /**
     * Checks table presence once without waiting: a missing table gives an empty list immediately.
     * Otherwise each `tbody` that has a `data-branch-type` attribute becomes one `Row`.
     */
    public List<Row> getRows() {
        if (!hasPermissions().now()) {
            return Collections.emptyList();
        }
        return permissionTable.findAll(By.cssSelector("tbody[data-branch-type]")).stream()
                .map(ElementUtils.bind(pageBinder, Row.class, this))
                .collect(Collectors.toList());
    }

    @Nonnull
    public TimedCondition hasPermissions() {
        return permissionTable.timed().isPresent();
    }

    public static class Row extends AbstractElementPageObject {

        @Inject
        protected PageElementActions actions;

        @Inject
        private Timeouts timeouts;

        private final AbstractBranchPermissionsPage parent;

        public Row(@Nonnull PageElement element, AbstractBranchPermissionsPage parent) {
            super(element);
            this.parent = parent;
        }

        /**
         * Counts rows, deletes and confirms, then polls until the count differs. For example, with
         * 3 rows it waits until the count is no longer 3. It checks only that the count changed,
         * not that this particular row is gone, and finally closes any flags.
         */
        public void delete() {
            final int originalSize = parent.getRows().size();
            clickDeleteButton();
            clickConfirmDeleteButton();
            Poller.waitUntil(Queries.forSupplier(timeouts, () -> parent.getRows().size()),
                    Matchers.not(Matchers.equalTo(originalSize)));
            parent.closeFlags();
        }

        /**
         * Hovers to reveal the edit button and clicks it, then binds the dialog type chosen by the
         * caller with the parent page.
         */
        public <T extends PermissionDialog> T edit(Class<T> dialogClass) {
            navigateTo("edit-button").click();
            return pageBinder.bind(dialogClass, parent);
        }

        /**
         * Gathers label text from every exemptions cell in this row, in document order; an empty
         * list means no access-key exemptions were found.
         */
        public List<String> getAccessKeyLabels() {
            List<String> result = new ArrayList<>();
            for (PageElement exemptionsCell : findAll(By.className("cell-exemptions"))) {
                List<String> labels = exemptionsCell
                        .findAll(By.className("access-key-label"))
                        .stream()
                        .map(PageElement::getText)
                        .collect(Collectors.toList());
                result.addAll(labels);
            }
            return result;
        }

        public List<GroupAvatar> getGroups() {
            List<GroupAvatar> result = new ArrayList<>();
            for (PageElement exemptionsCell : findAll(By.className("cell-exemptions"))) {
                result.addAll(exemptionsCell.findAll(By.className("group-avatar"), GroupAvatar.class));
            }
            return result;
        }

        public String getName() {
            return find(By.className("branch-name-text")).getText();
        }

        public PageElement getSettingSourceCell() {
            return find(By.className("setting-source"));
        }

        public List<Avatar> getUsers() {
            List<Avatar> result = new ArrayList<>();
            for (PageElement exemptionsCell : findAll(By.className("cell-exemptions"))) {
                result.addAll(exemptionsCell.findAll(By.className("user-avatar"), Avatar.class));
            }
            return result;
        }

        /**
         * True only when the row's effective scope attribute equals exactly "PROJECT".
         */
        public boolean isInherited() {
            return container.getAttribute("data-effective-scope-type").equals("PROJECT");
        }

        private void clickConfirmDeleteButton() {
            final Dialog2 deleteConfirmDialog = pageBinder.bind(Dialog2.class, By.id("branch-permission-delete-confirm-dialog"));
            deleteConfirmDialog.clickMainAction();
        }

        private void clickDeleteButton() {
            navigateTo("delete-button").click();
        }

        /**
         * Moves the mouse over the element and waits for it to be visible before returning, so a
         * control that appears only on hover can be clicked.
         */
        private PageElement navigateTo(String elementName) {
            final PageElement element = find(By.className(elementName));
            actions.moveToElement(element).perform();
            ElementUtils.waitUntilVisible(element, timeouts);
            return element;
        }
    }

    public static class BranchPermissionDialog extends PermissionDialog {

        @ElementBy(id = "ref-selector-trigger")
        private PageElement branchTrigger;

        @ElementBy(id = "ref-selector")
        private PageElement branchField;

        @ElementBy(id = "branch-name-field")
        private PageElement branchName;

        public BranchPermissionDialog(AbstractBranchPermissionsPage parent) {
            super(parent);
        }

        /**
         * Returns the branch name field, not the ref selector input held in `branchField`.
         */
        public PageElement getBranchField() {
            return branchName;
        }

        /**
         * Assembles a selector from the trigger, the dropdown's CSS locator and the input field;
         * each call binds a new instance.
         */
        public SearchableSelector getBranchSelector() {
            return pageBinder.bind(
                    SearchableSelector.class,
                    branchTrigger,
                    By.cssSelector(".searchable-selector-dialog .revision-reference-selector"),
                    branchField);
        }
    }

    public static class PatternPermissionDialog extends PermissionDialog {

        public PatternPermissionDialog(AbstractBranchPermissionsPage parent) {
            super(parent);
        }

        /**
         * Clears before typing so the glob replaces any earlier pattern.
         */
        public PatternPermissionDialog setGlob(String glob) {
            find(By.id("branch-pattern-field")).clear().type(glob);
            return this;
        }
    }

    public static class BranchModelPermissionDialog extends PermissionDialog {

        @ElementBy(id = "s2id_branch-model-selector")
        private PageElement dropdown;

        public BranchModelPermissionDialog(AbstractBranchPermissionsPage parent) {
            super(parent);
        }

        /**
         * Opens the selector, then clicks the first model name whose text contains `model`. This
         * is a substring match, so "dev" also matches "develop", and `get()` throws
         * `NoSuchElementException` when no name matches.
         */
        public void selectModel(String model) {
            ((AbstractBranchPermissionsPage) parent).elementFinder.find(By.id("s2id_branch-model-selector")).select();
            ((AbstractBranchPermissionsPage) parent).elementFinder
                    .findAll(By.className("branch-model-name"))
                    .stream()
                    .filter(x -> x.getText().contains(model))
                    .findFirst()
                    .get()
                    .click();
        }
    }
}

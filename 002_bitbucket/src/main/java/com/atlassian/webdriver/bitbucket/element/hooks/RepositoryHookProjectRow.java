package com.atlassian.webdriver.bitbucket.element.hooks;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.page.admin.hooks.RepositoryHooksPage;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * Enable/disable a local/inherited hook using the toggle button dropdown in the hook table row
 */
public class RepositoryHookProjectRow extends RepositoryHookRow {

    public RepositoryHookProjectRow(@Nonnull PageElement row, @Nonnull RepositoryHooksPage parent) {
        super(row,parent);
    }

    @Override
    public RepositoryHookRow bind() {
        // Rebinds as this subclass so the project-row state queries still apply.
        return pageBinder.bind(RepositoryHookProjectRow.class, container, parent);
    }

    @Override
    public TimedQuery<RepositoryChangesState> getRepositoryChangesState(){
        // Both must hold: the cell text is exactly "Allowed" and there is no lock icon.
        return Queries.forSupplier(timeouts,() ->
                RepositoryChangesState.isAllowed(
                        getHookCustomizableCell().getText().equals("Allowed") &&
                !getHookCustomizableCell()
                        .find(By.cssSelector(".locked-icon")).isPresent()));
    }

    @Override
    public TimedQuery<HookState> getState() {
        // Project rows report only ENABLED or DISABLED and never an inherited state.
        return Queries.forSupplier(timeouts, () ->
            HookState.getHookState(getHookStatusCell().find(By.tagName("span")).getText().equals("DISABLED"))
        );
    }

    /**
     * Toggle the restriction state of the hook
     *
     * @param restrictHook true -> restrict, false -> don't restrict
     * @return the resulting hook row.
     */
    @Nonnull
    public RepositoryHookRow setRestrictionState(boolean restrictHook) {
        // open dropdown menu
        ElementUtils.scrollIntoView(container.find(By.cssSelector(".hook-toggle-cell .aui-button")));
        // Opens the dropdown that contains the restriction entries clicked below.
        container.find(By.cssSelector(".hook-toggle-cell .aui-button")).click();
        if(restrictHook){
            container.find(By.cssSelector("[data-testid='add-restriction']")).click();
        }else{
            container.find(By.cssSelector("[data-testid='remove-restriction']")).click();
        }
        // need to click save in case of restricting a hook
        if (restrictHook) {
            // Removing a restriction skips this save step.
            parent.clickSaveWithNewRestriction();
        }
        // waiting for "loading" indicator to disappear
        Poller.waitUntilFalse(loadingIndicator.timed().isVisible());

        // Rebinds only after the loading indicator is gone, so reads see the updated row.
        return bind();
    }

    /**
     * Open the dropdown menu to restrict a hook, and return the found toggle entry
     *
     * @return true -> can be restricted, false -> can't be restricted.
     */
    public boolean checkHookCanBeRestricted() {
        // open dropdown menu
        ElementUtils.scrollIntoView(container.find(By.cssSelector(".hook-toggle-cell .aui-button")));
        container.find(By.cssSelector(".hook-toggle-cell .aui-button")).click();

        // The prefix match accepts any restriction toggle entry. The dropdown is left open
        // afterwards.
        return container.find(By.cssSelector("[data-testid^='hooks-restriction-toggle']")).isPresent();
    }

    /**
     * Verify that both restriction toggle entries in the dropdown menu are disabled
     *
     * @return a timed boolean value indicating the verification result
     */
    public TimedQuery<Boolean> verifyRepositoryChangesDisabled() {
        // The supplier runs again on every poll, so each poll opens and then closes the dropdown.
        return Queries.forSupplier(timeouts, () -> {
            // open dropdown menu
            ElementUtils.scrollIntoView(container.find(By.cssSelector(".hook-toggle-cell .aui-button")));
            container.find(By.cssSelector(".hook-toggle-cell .aui-button")).click();
            // count the disabled restriction toggle entries
            int disabledCount = container.findAll(By.cssSelector("[data-testid^='hooks-restriction-toggle'] .aui-dropdown2-disabled")).size();
            // close dropdown menu
            container.find(By.cssSelector(".hook-toggle-cell .aui-button")).click();

            // True only when exactly two entries are disabled; one or three give false.
            return disabledCount == 2;
        });
    }
}

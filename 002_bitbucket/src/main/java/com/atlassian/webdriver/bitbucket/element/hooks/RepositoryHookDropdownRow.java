/*
 * Deprecated hook row that reads and changes a hook through the dropdown in its table row. Both
 * state queries are timed suppliers, so the row cells are read again on each poll.
 */
package com.atlassian.webdriver.bitbucket.element.hooks;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.page.admin.hooks.RepositoryHooksPage;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * Enable/disable a local/inherited hook using the toggle button dropdown in the hook table row
 *
 * @deprecated use {@link RepositoryHookProjectRow} instead.
 */
@Deprecated
public class RepositoryHookDropdownRow extends RepositoryHookRow {

    public RepositoryHookDropdownRow(@Nonnull PageElement row, @Nonnull RepositoryHooksPage parent) {
        super(row,parent);
    }

    /**
     * Rebinds as this subclass so that the overridden state queries stay in effect after state
     * changes.
     */
    @Override
    public RepositoryHookRow bind() {
        return pageBinder.bind(RepositoryHookDropdownRow.class, container, parent);
    }

    /**
     * The result is ALLOWED exactly when the customizable cell contains no locked icon.
     */
    @Override
    public TimedQuery<RepositoryChangesState> getRepositoryChangesState(){
        return Queries.forSupplier(timeouts,() ->
                RepositoryChangesState.isAllowed(
                !getHookCustomizableCell()
                        .find(By.cssSelector(".locked-icon")).isPresent()));
    }

    /**
     * The hook counts as disabled only when the status span text equals DISABLED exactly. It
     * counts as inherited when the customizable cell text contains Yes. For example, DISABLED
     * together with Yes gives INHERITED_DISABLED.
     */
    @Override
    public TimedQuery<HookState> getState() {
        return Queries.forSupplier(timeouts, () -> {
            final boolean hookDisabled =
                    getHookStatusCell().find(By.tagName("span")).getText().equals("DISABLED");
            final boolean hookInherited = getHookCustomizableCell().getText().contains("Yes");

            return HookState.getHookState(hookDisabled,hookInherited);
        });
    }
}

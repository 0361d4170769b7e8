package com.atlassian.webdriver.bitbucket.element.hooks;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementActions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.page.admin.hooks.RepositoryHooksPage;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import java.util.Objects;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import org.hamcrest.core.IsEqual;
import org.openqa.selenium.By;

/**
 * Row from the hooks table in either the project or repository hooks page.
 */
public abstract class RepositoryHookRow extends AbstractElementPageObject {

    @Inject
    protected PageElementActions actions;
    /**
     * Subclasses wait for this indicator to stop being visible after a change.
     */
    @ElementBy(className = "busy-value")
    protected PageElement loadingIndicator;
    /**
     * Kept so that rebinds and saves can go through the hooks page that owns this row.
     */
    protected final RepositoryHooksPage<?> parent;

    /**
     * This constructor is package-private, so only classes in this package can subclass the row.
     */
    RepositoryHookRow(@Nonnull PageElement row, @Nonnull RepositoryHooksPage<?> parent) {
        super(row);
        // Fails at construction instead of at the first rebind when parent is null.
        this.parent = Objects.requireNonNull(parent, "parent");
    }

    /**
     * Does nothing other than rebinding this element
     */
    public RepositoryHookRow bind() {
        // Subclasses override this so the rebound row keeps their own type.
        return pageBinder.bind(RepositoryHookRow.class, container, parent);
    }

    /**
     * Exposes the {@link RepositoryHookSettingsDialog} for editable hooks so that test can adjust the editable values.
     * @param callback callback giving access to the dialog
     * @return rebound instance of this row
     */
    public RepositoryHookRow edit(@Nonnull Consumer<RepositoryHookSettingsDialog> callback) {
        PageElement actionsCell = find(By.cssSelector(".hook-toggle-cell .aui-button"));
        ElementUtils.scrollIntoView(actionsCell);
        actionsCell.click();

        PageElement editButton = container.find(By.cssSelector("[data-testid='edit-hook']"));
        // The edit entry is only clicked after the opened dropdown shows it.
        Poller.waitUntilTrue(editButton.timed().isVisible());
        editButton.click();
        // The dialog is found by id on the page, and this row is passed in so cancel and enable
        // can rebind it.
        RepositoryHookSettingsDialog dialog = pageBinder.bind(RepositoryHookSettingsDialog.class, By.id("hook-config-dialog"), this);
        // Waits for the dialog to open before handing it to the callback.
        Poller.waitUntil(dialog.isOpen(), IsEqual.equalTo(true));

        callback.accept(dialog);

        // The callback must close the dialog, or this wait times out.
        Poller.waitUntil(dialog.isOpen(), IsEqual.equalTo(false));
        return bind();
    }

    public String getDescription() {
        return find(By.className("hook-description")).getText();
    }

    public String getName() {
        // Some rows show the name as an h4 heading; without one, the name is read from the button
        // text.
        PageElement element = find(By.className("hook-summary-cell")).find(By.tagName("h4"));
        if (element.isPresent()) {
            return element.getText();
        } else {
            return find(By.cssSelector(".hook-summary-cell .aui-button")).getText();
        }
    }

    public abstract TimedQuery<RepositoryChangesState> getRepositoryChangesState();

    public abstract TimedQuery<HookState> getState();

    /**
     * Changes the state of this hook by selecting the corresponding menu item in the dropdown. Rebinds this element
     *
     * @param hookState desired hook state
     * @return rebound element
     */
    public RepositoryHookRow setState(HookState hookState) {
        // A null callback means no dialog is handled here.
        RepositoryHookRow hook = setState(hookState, null);
        // Polls the rebound row until it reports hookState, and fails on timeout if it never does.
        Poller.waitUntil(hook.getState(), IsEqual.equalTo(hookState));
        return hook;
    }

    /**
     * Changes the state of this hook by selecting the corresponding menu item in the dropdown. Element may be changed
     * in injected callback
     * For local hooks, the callback provides access to the enable/disable dialog
     *
     * @param hookState desired hook state
     * @param callback special operation to be done, for example with the {@link RepositoryHookSettingsDialog}
     * @return rebound element
     */
    public RepositoryHookRow setState(HookState hookState, @Nullable Consumer<RepositoryHookSettingsDialog> callback) {
        selectState(hookState);
        // With a callback, the selected state must open the dialog, and the callback must close
        // it.
        if (callback != null) {
            RepositoryHookSettingsDialog dialog = pageBinder.bind(RepositoryHookSettingsDialog.class, By.id("hook-config-dialog"), this);
            Poller.waitUntil(dialog.isOpen(), IsEqual.equalTo(true));
            callback.accept(dialog);
            Poller.waitUntil(dialog.isOpen(), IsEqual.equalTo(false));
        }

        return bind();
    }

    /**
     * Verify an element at the provided locator has the given attribute and value
     *
     * @param cssSelector the location of the target element
     * @param attributeName the attribute's name
     * @param attributeValue the expected attribute value
     *
     * @return a timed boolean value indicating the verification result
     */
    public TimedQuery<Boolean> verifyElementHasAttribute(String cssSelector, String attributeName, String attributeValue) {
        // The first argument is used as a CSS selector, so a class needs its leading dot. Each
        // poll scrolls to the element and finds it again.
        return Queries.forSupplier(timeouts, () -> {
            ElementUtils.scrollIntoView(container.find(By.cssSelector(cssSelector)));
            return container.find(By.cssSelector(cssSelector)).hasAttribute(attributeName, attributeValue);
        });
    }

    protected PageElement getHookCustomizableCell() {
        return container.find(By.cssSelector(".hook-customizable-cell"));
    }

    protected PageElement getHookStatusCell() {
        return container.find(By.cssSelector(".hook-status-cell"));
    }

    /**
     * Selects the correct entry for the given {@link HookState}.
     *
     * @param hookState desired hook state
     */
    protected void selectState(HookState hookState) {
        // open dropdown menu
        ElementUtils.scrollIntoView(container.find(By.cssSelector(".hook-toggle-cell .aui-button")));
        // Opens the dropdown so the menu entry below can be clicked.
        container.find(By.cssSelector(".hook-toggle-cell .aui-button")).click();

        switch (hookState) {
            // Both inherited states click the same inherit entry; the hook's inherited setting
            // decides whether it ends up enabled or disabled.
            case INHERITED_ENABLED:
            case INHERITED_DISABLED:
                container.find(By.cssSelector("[data-testid='inherit']")).click();
                break;
            case ENABLED:
                container.find(By.cssSelector("[data-testid='enable']")).click();
                break;
            case DISABLED:
                container.find(By.cssSelector("[data-testid='disable']")).click();
                break;
            // Not reached with the four current constants; a new constant would leave the dropdown
            // open with nothing selected.
            default:
                break;
        }
    }

    public enum HookState {
        ENABLED,
        DISABLED,
        INHERITED_ENABLED,
        INHERITED_DISABLED;

        public static HookState getHookState(boolean disabled) {
            // This form never returns an inherited state.
            return disabled ? DISABLED : ENABLED;
        }

        public static HookState getHookState(boolean disabled, boolean inherited) {
            // Inheritance is checked first: (disabled, inherited) = (true, true) gives
            // INHERITED_DISABLED, and (false, true) gives INHERITED_ENABLED.
            if (inherited) {
                return disabled ? INHERITED_DISABLED : INHERITED_ENABLED;
            } else {
                return disabled ? DISABLED : ENABLED;
            }
        }
    }

    public enum RepositoryChangesState {
        ALLOWED, NOT_ALLOWED;

        public static RepositoryChangesState isAllowed(boolean isAllowed){
            // true maps to ALLOWED and false maps to NOT_ALLOWED.
            return isAllowed ? ALLOWED : NOT_ALLOWED;
        }
    }
}

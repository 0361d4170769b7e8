/*
 * Models one branch type's prefix row, located by the container class "branch-prefix-" plus the
 * type id. Every lookup is scoped under that container. Clicks go to the visible checkbox label.
 * The checked state is read from the hidden checkbox's `checked` attribute, both as an immediate
 * value and as a timed query. When the binder binds this object, `mustExist` runs first.
 */
package com.atlassian.webdriver.bitbucket.page.admin.settings.branch.model;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;

import jakarta.annotation.Nonnull;
import jakarta.inject.Inject;

import java.util.Objects;

import org.openqa.selenium.By;

public class BranchTypeConfigurationField {
    /**
     * Filled by injection, so instances must be created through the page binder; a plain `new`
     * leaves it unset.
     */
    @Inject
    private PageElementFinder finder;

    private final String branchTypeId;

    public BranchTypeConfigurationField(@Nonnull String branchTypeId) {
        // A null id fails here rather than producing selectors that contain "null".
        this.branchTypeId = Objects.requireNonNull(branchTypeId, "branchTypeId");
    }

    public PageElement getPrefixField() {
        return getContainer().find(By.cssSelector("input[name='" + branchTypeId + "-prefix']"));
    }

    public PageElement getCheckboxField() {
        return getContainer().find(By.cssSelector("[data-testid='branch-prefix-" + branchTypeId + "--checkbox-label']"));
    }

    public String getPrefix() {
        return getPrefixField().getValue();
    }

    public TimedQuery<Boolean> isEnabled() {
        return getContainer().find(By.cssSelector("[data-testid='branch-prefix-" + branchTypeId + "--hidden-checkbox']"))
                .timed()
                .hasAttribute("checked", "true");
    }

    /**
     * Reads the attribute once, with no polling; `enable` and `disable` use it to decide whether a
     * click is needed.
     */
    public boolean isConfiguredChecked() {
        return getContainer().find(By.cssSelector("[data-testid='branch-prefix-" + branchTypeId + "--hidden-checkbox']"))
                .hasAttribute("checked", "true");
    }

    /**
     * Clicks only when unchecked, so calling this twice does not toggle the box back off; it then
     * waits until the timed check reports enabled.
     */
    public BranchTypeConfigurationField enable() {
        if (!isConfiguredChecked()) {
            getCheckboxField().click();
        }
        Poller.waitUntilTrue(isEnabled());
        return this;
    }

    /**
     * Mirror of `enable`: clicks only when checked, then waits until the box reports unchecked.
     */
    public BranchTypeConfigurationField disable() {
        if (isConfiguredChecked()) {
            getCheckboxField().click();
        }
        Poller.waitUntilFalse(isEnabled());
        return this;
    }

    public BranchTypeConfigurationField setPrefix(String prefix) {
        // Clears before typing so the new prefix replaces the old one; it does not wait for the
        // value to settle.
        getPrefixField().clear().type(prefix);
        return this;
    }

    /**
     * Run on binding, this blocks until the container is present, so later lookups do not race the
     * page render.
     */
    @WaitUntil
    private void mustExist() {
        Poller.waitUntilTrue(getContainer().timed().isPresent());
    }

    private PageElement getContainer() {
        return finder.find(By.className("branch-prefix-" + branchTypeId));
    }

    public String getError() {
        return getContainer().find(By.cssSelector("[data-testid='" + branchTypeId + "-prefix-error']")).getText();
    }

    public boolean hasError() {
        return getContainer().find(By.cssSelector("[data-testid='" + branchTypeId + "-prefix-error']")).isPresent();
    }
}

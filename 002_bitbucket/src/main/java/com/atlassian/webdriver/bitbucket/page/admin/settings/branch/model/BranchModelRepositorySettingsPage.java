/*
 * Drives the repository branch model settings page. It switches between inheriting the project's
 * model and using a custom one by selecting the input whose value is PROJECT or REPOSITORY.
 * Restriction is detected by a visible banner.
 */
package com.atlassian.webdriver.bitbucket.page.admin.settings.branch.model;

import com.atlassian.pageobjects.elements.query.TimedQuery;

import org.openqa.selenium.By;

public class BranchModelRepositorySettingsPage extends AbstractBranchModelRepositorySettingsPage<BranchModelRepositorySettingsPage> {

    public BranchModelRepositorySettingsPage(String projectKey, String slug) {
        super(projectKey, slug);
    }

    /**
     * Reports whether the PROJECT input is selected.
     */
    public TimedQuery<Boolean> isInheriting() {
        return elementFinder
                .find(By.cssSelector("input[value='PROJECT']"))
                .timed()
                .isSelected();
    }

    @Override
    public TimedQuery<Boolean> isRestricted() {
        // Unlike the project page, which checks for a lock icon, this page counts as restricted
        // only while the locked-settings banner is visible.
        return elementFinder.find(By.className("locked-settings-banner"))
                .timed()
                .isVisible();
    }

    /**
     * Selects the REPOSITORY input and returns at once without waiting for the page to react.
     */
    public BranchModelRepositorySettingsPage useCustom() {
        elementFinder.find(By.cssSelector("input[value='REPOSITORY']")).select();
        return this;
    }

    public BranchModelRepositorySettingsPage useInherit() {
        elementFinder.find(By.cssSelector("input[value='PROJECT']")).select();
        return this;
    }
}

/*
 * Drives the project-level branch model settings page in browser tests. It builds the page URL
 * from the project key, reads and sets the "enforce settings" restriction dropdown, and after a
 * save that needs confirmation it binds a fresh page object instead of returning this one. The two
 * nested classes model the development and production branch sections. Each edits one input whose
 * name is built from the inherited `type` field, and waits until the field shows the expected
 * value before returning, so callers can chain steps without their own polling.
 */
package com.atlassian.webdriver.bitbucket.page.admin.settings.branch.model;

import com.atlassian.bitbucket.hamcrest.IsBlankString;
import com.atlassian.bitbucket.util.MoreCollectors;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;

import java.util.List;

import org.hamcrest.Matchers;
import org.hamcrest.core.IsEqual;
import org.openqa.selenium.By;

public class BranchModelProjectSettingsPage extends AbstractBranchModelSettingsPage<
        BranchModelProjectSettingsPage,
        BranchModelProjectSettingsPage.ProjectDevelopmentBranchConfiguration,
        BranchModelProjectSettingsPage.ProjectProductionBranchConfiguration> {

    /**
     * Set once in the constructor; `getUrl` reads it and `rebind` passes it to the binder so the
     * new page object targets the same project.
     */
    private final String projectKey;

    public BranchModelProjectSettingsPage(String projectKey) {
        this.projectKey = projectKey;
    }

    /**
     * The save triggers a confirmation modal, so the confirm button is awaited until visible
     * before it is clicked; clicking at once would hit an element that is not yet shown. Callers
     * must use the returned page, because `rebind` creates a new instance.
     */
    public BranchModelProjectSettingsPage clickSaveWithNewRestriction() {
        saveButton.click();
        final PageElement confirmRestrictChangesButton =
                elementFinder.find(By.cssSelector("[data-testid='cancel-confirmation-modal-confirm-button']"));
        Poller.waitUntilTrue(confirmRestrictChangesButton.timed().isVisible());
        confirmRestrictChangesButton.click();

        return rebind();
    }

    @Override
    public ProjectDevelopmentBranchConfiguration getDevelopmentConfiguration() {
        return pageBinder.bind(ProjectDevelopmentBranchConfiguration.class);
    }

    @Override
    public ProjectProductionBranchConfiguration getProductionConfiguration() {
        return pageBinder.bind(ProjectProductionBranchConfiguration.class);
    }

    public String getProjectKey() {
        return projectKey;
    }

    @Override
    public String getUrl() {
        // For example, project key "PRJ" gives "/plugins/servlet/branchmodel/projects/PRJ".
        return "/plugins/servlet/branchmodel/projects/" + getProjectKey();
    }

    @Override
    public TimedQuery<Boolean> isRestricted() {
        // True once a lock icon nested in a span exists in the page, whether or not it is visible.
        return elementFinder
                .find(By.cssSelector("span .locked-icon"))
                .timed()
                .isPresent();
    }

    public TimedQuery<Boolean> isRestrictionDropdownEnabled() {
        return elementFinder
                .find(By.id("enforce-settings-dropdown"))
                .timed()
                .isEnabled();
    }

    public TimedQuery<Boolean> isRestrictionProcessing() {
        return elementFinder
                .find(By.cssSelector("[data-testid='restriction-processing']"))
                .timed()
                .isPresent();
    }

    /**
     * Opens the dropdown, waits until exactly two menu items exist, then clicks the first to
     * restrict or the second otherwise, so this depends on that item order. If the count never
     * settles at two, the wait times out.
     */
    public void setRestriction(boolean isRestrict) {
        elementFinder.find(By.id("enforce-settings-dropdown")).click();
        Poller.waitUntil(getDropdownOptions(), Matchers.iterableWithSize(2));
        // A second call builds a fresh query; `now()` takes one snapshot rather than polling.
        List<PageElement> dropDownOptions = getDropdownOptions().now();
        if (isRestrict) {
            dropDownOptions.get(0).click();
        } else {
            dropDownOptions.get(1).click();
        }
    }

    @Override
    BranchModelProjectSettingsPage rebind() {
        final BranchModelProjectSettingsPage page = pageBinder.bind(BranchModelProjectSettingsPage.class, getProjectKey());
        Poller.waitUntilTrue(page.isHereTimed());
        return page;
    }

    /**
     * Each evaluation of the supplier finds the menu items again, into an immutable list.
     */
    private TimedQuery<List<PageElement>> getDropdownOptions() {
        return Queries.forSupplier(timeouts, () -> elementFinder.findAll(By.cssSelector("button[role=\"menuitem\"]"))
                .stream().collect(MoreCollectors.toImmutableList()));
    }

    public static class ProjectDevelopmentBranchConfiguration extends AbstractDevelopmentBranchConfiguration<ProjectDevelopmentBranchConfiguration> {

        @Override
        public ProjectDevelopmentBranchConfiguration clearBranchNameField() {
            // Waiting for a blank value makes sure that text typed next cannot merge with the old
            // content.
            getBranchNameField().clear();
            Poller.waitUntil(getBranchName(), IsBlankString.blank());
            return this;
        }

        @Override
        public TimedQuery<String> getBranchName() {
            return getBranchNameField().timed().getValue();
        }

        @Override
        public ProjectDevelopmentBranchConfiguration typeBranchName(String branchName) {
            // Clearing first makes the typed text replace the old name instead of being appended;
            // the wait then requires an exact match with `branchName`.
            clearBranchNameField();
            getBranchNameField().type(branchName);
            Poller.waitUntil(getBranchName(), IsEqual.equalTo(branchName));
            finder.find(By.tagName("h2")).click(); // click outside to blur field
            return this;
        }

        private PageElement getBranchNameField() {
            // The selector combines the fixed prefix with the inherited `type`, so the development
            // and production sections each resolve their own input.
            return finder.find(By.cssSelector("input[name='branch-model-" + type + "']"));
        }

    }

    /**
     * Follows the same clear, type, wait and blur steps as the development section, against its
     * own `type`.
     */
    public static class ProjectProductionBranchConfiguration extends AbstractProductionBranchConfiguration<ProjectProductionBranchConfiguration> {

        @Override
        public ProjectProductionBranchConfiguration clearBranchNameField() {
            getBranchNameField().clear();
            Poller.waitUntil(getBranchName(), IsBlankString.blank());
            return this;
        }

        @Override
        public TimedQuery<String> getBranchName() {
            return getBranchNameField().timed().getValue();
        }

        @Override
        public ProjectProductionBranchConfiguration typeBranchName(String branchName) {
            clearBranchNameField();
            getBranchNameField().type(branchName);
            Poller.waitUntil(getBranchName(), IsEqual.equalTo(branchName));
            finder.find(By.tagName("h2")).click(); // click outside to blur field
            return this;
        }

        private PageElement getBranchNameField() {
            return finder.find(By.cssSelector("input[name='branch-model-" + type + "']"));
        }

    }
}

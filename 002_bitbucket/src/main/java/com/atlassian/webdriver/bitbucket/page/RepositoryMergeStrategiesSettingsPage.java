package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.PageElement;

import org.openqa.selenium.By;

public class RepositoryMergeStrategiesSettingsPage extends BaseMergeStrategiesSettingsPage {
    private final String projectKey;
    private final String slug;

    public RepositoryMergeStrategiesSettingsPage(final String projectKey, final String slug) {
        this.projectKey = projectKey;
        this.slug = slug;
    }

    /**
     * Gets the value of the Inherit Setting Toggle
     *
     * @return the value of the setting
     * @throws IllegalStateException if the setting is in an unexpected state
     */
    public InheritSetting getInheritSetting() {
        // Returns the first selected option in enum order. The exception is thrown if neither
        // radio is selected.
        for (InheritSetting setting : InheritSetting.values()) {
            if (getElementForInherited(setting).isSelected()) {
                return setting;
            }
        }
        throw new IllegalStateException("Project settings inheritance toggle is in an unexpected state");
    }

    @Override
    public String getUrl() {
        return String.format("/projects/%s/repos/%s/settings/merge-strategies", projectKey, slug);
    }

    /**
     * Indicates whether or not the Merge strategies config contains a toggle for whether to inherit from the
     * project it is contained in.
     *
     * @return {@code true} if the merge strategies config has a toggle for whether to inherit from the project merge
     * config
     */
    public boolean hasInheritSettingToggle() {
        // The toggle is present only when at least one element with the class is found.
        return !mergeConfig.findAll(By.className("inherit-settings-toggle")).isEmpty();
    }

    /**
     * Checks whether or not the restriction banner is present describing the user's access to the merge strategies sections.
     *
     * @return whether or not the restriction banner is present describing the user's access to the merge strategies
     * sections
     */
    public boolean hasRestrictionBanner() {
        return elementFinder.find(By.className("locked-settings-banner")).isPresent();
    }

    /**
     * Checks if the merge strategies config form is enabled.
     *
     * @return if the merge strategies config form is enabled
     */
    public boolean isMergeConfigFormEnabled() {
        // Enabled state is judged only by the absence of a disabled attribute on the save button.
        return mergeConfig.find(By.className("save-button")).getAttribute("disabled") == null;
    }

    /**
     * Sets the value of Inherit Settings Toggle .
     *
     * @param setting Whether to use the project settings or a separately-defined set of settings
     */
    public void setInherited(InheritSetting setting) {
        getElementForInherited(setting).click();
    }

    private PageElement getElementForInherited(InheritSetting setting) {
        switch (setting) {
            case CUSTOM:
                // CUSTOM maps to the radio with value REPOSITORY and INHERIT to PROJECT.
                return mergeConfig.find(By.cssSelector("input[name='inherit-settings'][value='REPOSITORY']"));
            case INHERIT:
                return mergeConfig.find(By.cssSelector("input[name='inherit-settings'][value='PROJECT']"));
            default:
                // Reached only if a constant is added to InheritSetting without a mapping here. A
                // null setting fails at the switch with a NullPointerException.
                throw new IllegalArgumentException("Unhandled InheritSetting value: " + setting);
        }
    }


    public enum InheritSetting {
        CUSTOM, INHERIT
    }
}

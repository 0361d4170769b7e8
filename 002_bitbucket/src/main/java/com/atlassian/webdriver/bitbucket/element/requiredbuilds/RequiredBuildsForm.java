/*
 * Drives a required-builds form for browser tests, with every element looked up inside the
 * container passed to the constructor. It clicks save and cancel, and reads the selected build
 * keys from the labels of the multi-value chips. It picks a build key by typing a search and
 * clicking the matching menu option. It also exposes the destination and exemption ref selectors
 * as bound RepositoryRefMatcherSelector page objects.
 */
package com.atlassian.webdriver.bitbucket.element.requiredbuilds;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.element.refmatcher.RefMatcherSelector;
import com.atlassian.webdriver.bitbucket.element.refmatcher.RepositoryRefMatcherSelector;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

public class RequiredBuildsForm extends AbstractElementPageObject {

    private final PageElement buildKeysSelector = find(By.className("build-keys-selector"));
    private final PageElement cancelButton;
    private final PageElement destinationRefSelector = find(By.cssSelector("[data-testid='destination-ref-selector']"));
    private final PageElement exemptionRefSelector = find(By.cssSelector("[data-testid='exemption-ref-selector']"));
    private final PageElement saveButton = find(By.cssSelector("[data-testid='save-button']"));

    public RequiredBuildsForm(@Nonnull PageElement container) {
        super(container);
        cancelButton = find(By.cssSelector("[data-testid='cancel-button']"));
    }

    public void clickCancel() {
        cancelButton.click();
    }

    public void clickSave() {
        saveButton.click();
    }

    /**
     * Yields the label text of each selected chip in page order, or an empty list when no key is
     * selected.
     */
    public List<String> getBuildKeys() {
        return buildKeysSelector.findAll(By.className("build-parent-keys-selector__multi-value")).stream()
                .map(multiVal -> multiVal.find(By.className("build-parent-keys-selector__multi-value__label")))
                .map(PageElement::getText)
                .collect(Collectors.toList());
    }

    /**
     * Each call binds a fresh page object over the same container element.
     */
    public RefMatcherSelector getDestinationRefSelector() {
        return pageBinder.bind(RepositoryRefMatcherSelector.class, destinationRefSelector);
    }

    public RefMatcherSelector getExemptionRefSelector() {
        return pageBinder.bind(RepositoryRefMatcherSelector.class, exemptionRefSelector);
    }

    /**
     * Clicking opens the menu before typing. For example, selectBuildKey("ci", "ci-build") types
     * "ci" and clicks the option matching [data-test-value='ci-build'].
     */
    public void selectBuildKey(String search, String buildKey) {
        buildKeysSelector.click();
        PageElement input = buildKeysSelector.find(By.tagName("input"));
        input.type(search);
        // Waits for the loading notice to disappear so the search results are in the menu before
        // the option is looked up.
        Poller.waitUntilFalse(buildKeysSelector.find(By.className("build-parent-keys-selector__menu-notice--loading")).timed().isPresent());
        String dataTestValue = String.format("[data-test-value='%s']", buildKey);
        buildKeysSelector.find(By.cssSelector(dataTestValue)).click();
    }

    /**
     * Uses the key itself as the search text.
     */
    public void selectBuildKey(String buildKey) {
        selectBuildKey(buildKey, buildKey);
    }
}

/*
 * Drives and reads the ref matcher radio group inside a container, with one radio per kind plus a
 * branch selector, a pattern input and a branch model dropdown. The select methods click a radio
 * and then fill its matching input. getRefMatcher reports the first selected radio, checked in a
 * fixed order, as a RefMatcherEntry.
 */
package com.atlassian.webdriver.bitbucket.element.requiredbuilds;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.element.refmatcher.RefMatcherEntry;
import com.atlassian.webdriver.bitbucket.element.refmatcher.RefMatcherEntryType;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

public class RefMatcherSelector extends AbstractElementPageObject {
    private final PageElement branchModelSelector = find(By.className("branch-model-selector"));
    private final PageElement branchSelector = find(By.className("branch-selector"));
    private final PageElement patternInput = find(By.cssSelector("[data-testid='enter-branch-pattern']"));
    private final PageElement selectAllBranches = find(By.cssSelector("[data-testid='select-all-branches--radio-input']"));
    private final PageElement selectBranchName =
            find(By.cssSelector("[data-testid='select-branch-name--radio-input']"));
    private final PageElement selectBranchPattern =
            find(By.cssSelector("[data-testid='select-branch-pattern--radio-input']"));
    private final PageElement selectBranchingModel =
            find(By.cssSelector("[data-testid='select-branching-model--radio-input']"));
    private final PageElement selectNone = find(By.cssSelector("[data-testid='select-none--radio-input']"));

    public RefMatcherSelector(@Nonnull final PageElement container) {
        super(container);
    }

    public RefMatcherEntry getRefMatcher() {
        // All-branches is the only radio checked for presence before isSelected, so a form without
        // it falls through to the other radios; ANY_BRANCH and NONE carry an empty pattern.
        if (selectAllBranches.isPresent() && selectAllBranches.isSelected()) {
            return new RefMatcherEntry(RefMatcherEntryType.ANY_BRANCH, "");
        } else if (selectBranchName.isSelected()) {
            // The chosen branch is read from the selector's single-value display, not from its
            // text input.
            String branch = branchSelector.find(By.className("filterable-tabs__single-value")).getText();
            return new RefMatcherEntry(RefMatcherEntryType.BRANCH_NAME, branch);
        } else if (selectBranchPattern.isSelected()) {
            String pattern = patternInput.getValue();
            return new RefMatcherEntry(RefMatcherEntryType.BRANCH_PATTERN, pattern);
        } else if (selectBranchingModel.isSelected()) {
            // Reports the BRANCH_MODEL kind with the model name shown in the selector.
            String branchModel = branchModelSelector.find(By.cssSelector(".model-name")).getText();
            return new RefMatcherEntry(RefMatcherEntryType.BRANCH_MODEL, branchModel);
        } else {
            return new RefMatcherEntry(RefMatcherEntryType.NONE, "");
        }
    }

    public void selectAllBranches() {
        selectAllBranches.click();
    }

    public void selectNone() {
        selectNone.click();
    }

    public void selectBranch(String branchName) {
        selectBranchName.click();
        PageElement input = branchSelector.find(By.tagName("input"));
        input.type(branchName);
        // Enter is sent only once no indicator circle remains in the selector, so the key acts on
        // the options left after typing; if the circle persists, the poller's timeout ends the
        // wait with a failure.
        Poller.waitUntilFalse(branchSelector.find(By.cssSelector(".filterable-tabs__indicators circle")).timed().isPresent());
        input.type(Keys.ENTER);
    }

    public void selectBranchPattern(String pattern) {
        selectBranchPattern.click();
        patternInput.type(pattern);
    }

    public void selectBranchingModel(String branchModel) {
        selectBranchingModel.click();
        // Clicking the selector opens its option list; options are matched by exact model-name
        // text, the first match is clicked, and an AssertionError naming the model is thrown when
        // none matches.
        branchModelSelector.click();
        branchModelSelector.findAll(By.className("branch-model-selector__option")).stream()
                .map(option -> option.find(By.className("model-name")))
                .filter(option -> branchModel.equals(option.getText()))
                .findFirst()
                .orElseThrow(() -> new AssertionError("There is no branch model with model-name " + branchModel))
                .click();
    }
}

/*
 * Drives a group of radio options that choose which branches something applies to, and reads the
 * current choice back as a RefMatcherEntry. The constructor locates every control in the container
 * once. The select methods click a radio and fill in the matching input. Subclasses decide how a
 * single branch is chosen, using the protected selectBranchName and branchSelector.
 */
package com.atlassian.webdriver.bitbucket.element.refmatcher;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import jakarta.annotation.Nonnull;

import org.openqa.selenium.By;

public abstract class RefMatcherSelector extends AbstractElementPageObject {

    private final PageElement selectAllBranches;
    protected final PageElement selectBranchName;
    private final PageElement selectBranchPattern;
    private final PageElement selectBranchingModel;
    private final PageElement selectNone;
    private final PageElement branchModelSelector;
    private final PageElement patternInput;
    protected final PageElement branchSelector;

    public RefMatcherSelector(@Nonnull final PageElement container) {
        super(container);
        branchModelSelector = find(By.className("branch-model-selector"));
        branchSelector = find(By.className("branch-selector"));
        patternInput = find(By.cssSelector("[data-testid='enter-branch-pattern']"));

        selectAllBranches = find(By.cssSelector("[data-testid='select-all-branches--radio-input']"));
        selectBranchName = find(By.cssSelector("[data-testid='select-branch-name--radio-input']"));
        selectBranchPattern = find(By.cssSelector("[data-testid='select-branch-pattern--radio-input']"));
        selectBranchingModel = find(By.cssSelector("[data-testid='select-branching-model--radio-input']"));
        selectNone = find(By.cssSelector("[data-testid='select-none--radio-input']"));
    }

    /**
     * The radios are tested in a fixed order: all branches, name, pattern, then model. The first
     * selected radio wins, and NONE with an empty string is returned when none is selected. Only
     * the all-branches radio is tested for presence, so a form without it falls through to the
     * other radios.
     */
    public RefMatcherEntry getRefMatcher() {
        if (selectAllBranches.isPresent() && selectAllBranches.isSelected()) {
            return new RefMatcherEntry(RefMatcherEntryType.ANY_BRANCH, "");
        } else if (selectBranchName.isSelected()) {
            // The branch name is the text of the selector's single-value element.
            String branch = branchSelector.find(By.className("filterable-tabs__single-value")).getText();
            return new RefMatcherEntry(RefMatcherEntryType.BRANCH_NAME, branch);
        } else if (selectBranchPattern.isSelected()) {
            String pattern = patternInput.getValue();
            return new RefMatcherEntry(RefMatcherEntryType.BRANCH_PATTERN, pattern);
        } else if (selectBranchingModel.isSelected()) {
            String branchModel = branchModelSelector.find(By.cssSelector(".model-name")).getText();
            // Reported as BRANCH_MODEL with the model's name, a type that RefMatcherListDisplay
            // never produces.
            return new RefMatcherEntry(RefMatcherEntryType.BRANCH_MODEL, branchModel);
        } else {
            return new RefMatcherEntry(RefMatcherEntryType.NONE, "");
        }
    }

    public void selectAllBranches() {
        selectAllBranches.click();
    }

    public abstract void selectBranch(final String branchName);

    public void selectBranchPattern(final String branchPattern) {
        // Selects the pattern radio first and then types the pattern into its input.
        selectBranchPattern.click();
        patternInput.type(branchPattern);
    }

    public void selectBranchingModel(final String branchModelName) {
        selectBranchingModel.click();

        // Clicking the selector shows its options. Each option's model-name text is compared
        // exactly with the argument, and the first match is clicked. If no option matches, an
        // AssertionError naming the model is thrown.
        branchModelSelector.click();
        branchModelSelector
                .findAll(By.className("branch-model-selector__option")).stream()
                .map(option -> option.find(By.className("model-name")))
                .filter (option -> branchModelName.equals(option.getText()))
                .findFirst()
                .orElseThrow(() -> new AssertionError("There is no branch model with model-name " + branchModelName))
                .click();
    }

    public void selectNone() {
        selectNone.click();
    }
}

/*
 * Reads a displayed branch matcher entry back into a RefMatcherEntry made of its type, its pattern
 * text and an active flag. The constructor locates the four child elements once, and getRefMatch
 * combines them.
 */
package com.atlassian.webdriver.bitbucket.element.refmatcher;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import jakarta.annotation.Nonnull;

import org.openqa.selenium.By;

public class RefMatcherListDisplay extends AbstractElementPageObject {
    private final PageElement branchIcon;
    private final PageElement pattern;
    private final PageElement refMatch;
    private final PageElement inactiveLozenge;

    public RefMatcherListDisplay(@Nonnull final PageElement container) {
        super(container);
        pattern = find(By.className("pattern"));
        refMatch = find(By.className("ref-match"));
        branchIcon = find(By.className("ref-lozenge-icon"));
        inactiveLozenge = find(By.className("inactive-lozenge"));
    }

    public RefMatcherEntry getRefMatch() {
        return new RefMatcherEntry(getRefType(), getRefPattern(), isActive());
    }

    private boolean isActive() {
        // An entry counts as active when the inactive lozenge is absent.
        return !inactiveLozenge.isPresent();
    }

    private String getRefPattern() {
        return pattern.getText();
    }

    /**
     * Maps the ref-match element's data-test-value to a type. BRANCHING_MODEL becomes
     * BRANCH_MODEL_BRANCH when a branch icon is shown and BRANCH_MODEL_CATEGORY when it is not.
     * Any value not listed here gives NONE. This method never returns BRANCH_MODEL.
     */
    private RefMatcherEntryType getRefType() {
        String dataTestValue = refMatch.getAttribute("data-test-value");
        if ("BRANCH".equals(dataTestValue)) {
            return RefMatcherEntryType.BRANCH_NAME;
        } else if ("PATTERN".equals(dataTestValue)) {
            return RefMatcherEntryType.BRANCH_PATTERN;
        } else if ("BRANCHING_MODEL".equals(dataTestValue)) {
            return branchIcon.isPresent() ? RefMatcherEntryType.BRANCH_MODEL_BRANCH : RefMatcherEntryType.BRANCH_MODEL_CATEGORY;
        } else if ("ANY_REF".equals(dataTestValue)) {
            return RefMatcherEntryType.ANY_BRANCH;
        } else {
            return RefMatcherEntryType.NONE;
        }
    }
}

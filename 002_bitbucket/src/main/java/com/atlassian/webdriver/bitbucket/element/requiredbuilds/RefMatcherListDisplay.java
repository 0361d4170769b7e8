/*
 * Reads one displayed ref matcher inside a given container and turns it into a RefMatcherEntry.
 * The kind comes from the data-test-value attribute of the ref-match element, the text from the
 * pattern element, and the active flag from whether an inactive lozenge is absent.
 */
package com.atlassian.webdriver.bitbucket.element.requiredbuilds;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.element.refmatcher.RefMatcherEntry;
import com.atlassian.webdriver.bitbucket.element.refmatcher.RefMatcherEntryType;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

public class RefMatcherListDisplay extends AbstractElementPageObject {
    private final PageElement branchIcon;
    private final PageElement inactiveLozenge;
    /**
     * Field initialisers run after the super constructor stores the container, so these lookups
     * are scoped to it just like the ones assigned in the constructor body.
     */
    private final PageElement pattern = find(By.className("pattern"));
    private final PageElement refMatch = find(By.className("ref-match"));

    public RefMatcherListDisplay(@Nonnull final PageElement container) {
        super(container);
        branchIcon = find(By.className("ref-lozenge-icon"));
        inactiveLozenge = find(By.className("inactive-lozenge"));
    }

    public RefMatcherEntry getRefMatch() {
        return new RefMatcherEntry(getRefType(), getRefPattern(), isActive());
    }

    private boolean isActive() {
        return !inactiveLozenge.isPresent();
    }

    private String getRefPattern() {
        return pattern.getText();
    }

    private RefMatcherEntryType getRefType() {
        final String dataTestValue = refMatch.getAttribute("data-test-value");
        if ("BRANCH".equals(dataTestValue)) {
            return RefMatcherEntryType.BRANCH_NAME;
        }
        if ("PATTERN".equals(dataTestValue)) {
            return RefMatcherEntryType.BRANCH_PATTERN;
        }
        if ("BRANCHING_MODEL".equals(dataTestValue)) {
            // BRANCHING_MODEL splits in two: with the ref lozenge icon present it is a
            // branch-model branch, otherwise a branch-model category.
            return branchIcon.isPresent() ? RefMatcherEntryType.BRANCH_MODEL_BRANCH :
                    RefMatcherEntryType.BRANCH_MODEL_CATEGORY;
        }
        if ("ANY_REF".equals(dataTestValue)) {
            return RefMatcherEntryType.ANY_BRANCH;
        }
        // Any other value is treated as NONE
        return RefMatcherEntryType.NONE;
    }
}

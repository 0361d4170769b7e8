/*
 * Page object for the source and target repository and branch pickers, plus the commit badge and
 * build status icon for each side. Every picker element is bound by id through @ElementBy, and
 * each getter hands a trigger element, the id of its dialog and the matching "-field" element to
 * the injected PageBinder to bind a SearchableSelector. Commit badges and build icons are located
 * by CSS selectors scoped to the source or the target side.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.webdriver.bitbucket.BuildStatusIcon;

import jakarta.annotation.Nonnull;
import jakarta.inject.Inject;

import org.openqa.selenium.By;

public class SourceTargetSelector {

    /**
     * The binder builds every page object this class returns.
     */
    @Inject
    private PageBinder pageBinder;
    @Inject
    private PageElementFinder elementFinder;

    /**
     * Each selector trigger has a companion element whose id adds "-field"; the two are always
     * passed to SearchableSelector together.
     */
    @ElementBy(id = "sourceRepo")
    private PageElement sourceRepoSelector;
    @ElementBy(id = "sourceRepo-field")
    private PageElement sourceRepoField;

    @ElementBy(id = "sourceBranch")
    private PageElement sourceBranchSelector;
    @ElementBy(id = "sourceBranch-field")
    private PageElement sourceBranchField;


    @ElementBy(id = "targetRepo")
    private PageElement targetRepoSelector;
    @ElementBy(id = "targetRepo-field")
    private PageElement targetRepoField;

    @ElementBy(id = "targetBranch")
    private PageElement targetBranchSelector;
    @ElementBy(id = "targetBranch-field")
    private PageElement targetBranchField;

    public SearchableSelector getSourceRepositorySelector() {
        // Each call binds a new SearchableSelector, pairing the trigger with the id of the dialog
        // it opens and its field.
        return pageBinder.bind(SearchableSelector.class, sourceRepoSelector, By.id("sourceRepoDialog"), sourceRepoField);
    }

    public SearchableSelector getSourceBranchSelector() {
        return pageBinder.bind(SearchableSelector.class, sourceBranchSelector, By.id("sourceBranchDialog"), sourceBranchField);
    }

    public SearchableSelector getTargetRepositorySelector() {
        return pageBinder.bind(SearchableSelector.class, targetRepoSelector, By.id("targetRepoDialog"), targetRepoField);
    }

    public SearchableSelector getTargetBranchSelector() {
        return pageBinder.bind(SearchableSelector.class, targetBranchSelector, By.id("targetBranchDialog"), targetBranchField);
    }

    public CommitBadge getSourceChangsetBadge() {
        // Scoping by .source-selector picks the detailed badge on the source side only; the target
        // getter uses .target-selector.
        return pageBinder.bind(CommitBadge.class, By.cssSelector(".source-selector .commit-badge-detailed"));
    }

    public CommitBadge getTargetChangsetBadge() {
        return pageBinder.bind(CommitBadge.class, By.cssSelector(".target-selector .commit-badge-detailed"));
    }

    /**
     * Reads the author, commit id and date as text from child elements inside one badge.
     */
    public static class CommitBadge extends LegacyElementPageObject {
        public CommitBadge(@Nonnull PageElement pageElement) {
            super(pageElement);
        }

        public CommitBadge(By locator) {
            super(locator);
        }

        public String getAuthor() {
            return find(By.className("commit-author")).getText();
        }

        /**
         * Returns the text of the commitid element, so the "id" here is the displayed commit id.
         */
        @Override
        public String getId() {
            return find(By.className("commitid")).getText();
        }

        public String getDate() {
            return find(By.tagName("time")).getText();
        }
    }

    public BuildStatusIcon getSourceBuildIcon() {
        return getBuildStatusIcon("source");
    }

    public BuildStatusIcon getTargetBuildIcon() {
        return getBuildStatusIcon("target");
    }

    /**
     * The side is spliced into an element id, so "source" looks up "#build-status-source-selector
     * .build-icon" page-wide through the finder.
     */
    private BuildStatusIcon getBuildStatusIcon(String side) {
        final PageElement icon = elementFinder.find(By.cssSelector("#build-status-" + side + "-selector .build-icon"));
        return pageBinder.bind(BuildStatusIcon.class, icon);
    }
}

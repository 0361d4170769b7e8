/*
 * Models a repository table whose name column holds both a project link and a repository link. The
 * table hands LabelRepositoryRow to RepositoryTable as its row type. Each row overrides how the
 * repository link is found and adds an accessor for the project name.
 */
package com.atlassian.webdriver.bitbucket.element.label;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.element.LinkElement;
import com.atlassian.webdriver.bitbucket.element.RepositoryTable;

import jakarta.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * Lists repositories. Provides accessors to the contents of the table.
 */
public class LabelRepositoryTable extends RepositoryTable<LabelRepositoryTable.LabelRepositoryRow> {

    public LabelRepositoryTable(final By locator, final TimeoutType timeoutType) {
        super(locator, timeoutType);
    }

    public LabelRepositoryTable(@Nonnull final PageElement container) {
        // The row class is passed so the base table builds its rows as this subtype.
        super(container, LabelRepositoryRow.class);
    }

    public static class LabelRepositoryRow extends RepositoryTable.RepositoryRow {

        public LabelRepositoryRow(final By locator, final TimeoutType timeoutType) {
            super(locator, timeoutType);
        }

        public LabelRepositoryRow(final WebDriverLocatable locatable, final TimeoutType timeoutType) {
            super(locatable, timeoutType);
        }

        /**
         * Both links sit inside the name column and are told apart only by the .project-name and
         * .repository-name wrappers.
         */
        protected LinkElement getProjectLink() {
            return getNameColumn().find(By.cssSelector(".project-name a"), LinkElement.class);
        }

        public String getProjectName() {
            return getProjectLink().getText();
        }

        /**
         * Overrides the base lookup so the repository link is the one under .repository-name, not
         * the project link in the same column.
         */
        @Override
        protected LinkElement getRepositoryLink() {
            return getNameColumn().find(By.cssSelector(".repository-name a"), LinkElement.class);
        }
    }
}

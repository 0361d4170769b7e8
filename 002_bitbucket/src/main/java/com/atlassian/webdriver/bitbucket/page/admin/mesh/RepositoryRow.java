/*
 * Wraps one migration table row and reads the repository name from its repo-name cell.
 */
package com.atlassian.webdriver.bitbucket.page.admin.mesh;

import com.atlassian.pageobjects.elements.PageElement;

import org.openqa.selenium.By;

public class RepositoryRow {

    private final PageElement element;

    public RepositoryRow(final PageElement element) {
        this.element = element;
    }

    public String getRepositoryName() {
        // The cell is looked up on each call rather than cached.
        return element.find(By.className("repo-name")).getText();
    }
}

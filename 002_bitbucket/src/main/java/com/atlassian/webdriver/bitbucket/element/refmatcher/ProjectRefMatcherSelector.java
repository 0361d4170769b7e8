package com.atlassian.webdriver.bitbucket.element.refmatcher;

import com.atlassian.pageobjects.elements.PageElement;

import jakarta.annotation.Nonnull;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

/**
 * The ref matcher selector of a project's settings. A project has no one repository to search, so
 * its branch field offers the branches of the project's repositories, all given with the page.
 */
public class ProjectRefMatcherSelector extends RefMatcherSelector
{
    public ProjectRefMatcherSelector(@Nonnull PageElement container)
    {
        super(container);
    }

    /**
     * Types the name into the branch field and picks the branch it names with Enter.
     */
    @Override
    public void selectBranch(String branchName)
    {
        selectBranchName.click();
        branchSelector.find(By.tagName("input")).type(branchName, Keys.ENTER);
    }
}

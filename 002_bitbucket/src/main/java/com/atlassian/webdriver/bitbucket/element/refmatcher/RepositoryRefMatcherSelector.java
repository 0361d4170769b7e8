package com.atlassian.webdriver.bitbucket.element.refmatcher;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import jakarta.annotation.Nonnull;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

/**
 * The ref matcher selector of a repository's settings, whose branch field searches the
 * repository's branches.
 */
public class RepositoryRefMatcherSelector extends RefMatcherSelector
{
    public RepositoryRefMatcherSelector(@Nonnull PageElement container)
    {
        super(container);
    }

    /**
     * Types the name into the branch field and picks the branch it finds with Enter, once the
     * search has finished.
     */
    @Override
    public void selectBranch(String branchName)
    {
        selectBranchName.click();
        PageElement search = branchSelector.find(By.tagName("input"));
        search.type(branchName);
        Poller.waitUntilFalse(branchSelector.find(By.cssSelector(".filterable-tabs__indicators circle")).timed().isPresent());
        search.type(Keys.ENTER);
    }
}

package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.element.AUIDropdown2;
import com.atlassian.webdriver.bitbucket.element.SearchableSelector;

import org.openqa.selenium.By;

/**
 * Base for repository pages that show a revision selector and a branch-actions dropdown;
 * subclasses supply the project key and slug. Each accessor binds a new selector or dropdown
 * around the injected trigger elements. goCreateBranchFrom opens the actions menu, clicks the
 * "Create branch from here" button and binds a BranchCreationPage with no URL parameters.
 */
public abstract class BranchLayoutPage extends BaseRepositoryPage
{
    @ElementBy(id = "repository-layout-revision-selector")
    private PageElement branchSelectorTrigger;

    @ElementBy(id = "branch-actions")
    private PageElement branchActionsTrigger;

    public BranchLayoutPage(String projectKey, String slug)
    {
        super(projectKey, slug);
    }

    public SearchableSelector getBranchSelector()
    {
        return pageBinder.bind(SearchableSelector.class,
                branchSelectorTrigger,
                By.id("inline-dialog-repository-layout-revision-selector-dialog"));
    }

    public PageElement getBranchAction(String itemName)
    {
        // The menu is opened on every call before the item is looked up by name.
        return getBranchActions().open().findItem(itemName);
    }

    public AUIDropdown2 getBranchActions()
    {
        return pageBinder.bind(AUIDropdown2.class, branchActionsTrigger);
    }

    public BranchCreationPage goCreateBranchFrom()
    {
        getBranchActions()
                .open()
                .findItemByText("Create branch from here", "button")
                .click();
        return pageBinder.bind(BranchCreationPage.class);
    }

    public TimedQuery<String> getError()
    {
        // Returned as a timed query so callers can wait for the error text to appear.
        return elementFinder.find(By.className("branch-layout-error")).timed().getText();
    }

    public AUIDropdown2 openBranchActionsMenu()
    {
        return getBranchActions().open();
    }
}

package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.page.branches.BranchListPage;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.atlassian.webdriver.bitbucket.util.Locators;

import java.util.List;
import java.util.stream.Collectors;

import org.openqa.selenium.By;

/**
 * The branches of a repository on its branch list: a row per branch with its name in
 * {@code .branch-name}, the focused row marked {@code .focused}, and the filter above them. The
 * list's {@code data-last-updated} grows each time it shows its rows anew.
 */
public class BranchList
{
    private final BranchListPage page;
    private final PageElement list;
    private final PageElement filterInput;
    private final Long lastUpdated;

    /**
     * @param lastUpdated the list's {@code data-last-updated} before the page was shown; null for any
     */
    public BranchList(BranchListPage page, PageElement list, PageElement filterInput, Long lastUpdated)
    {
        this.page = page;
        this.list = list;
        this.filterInput = filterInput;
        this.lastUpdated = lastUpdated;
    }

    @WaitUntil
    public void waitUntilLoaded()
    {
        ElementUtils.waitUntilUpdated(list, lastUpdated);
    }

    /**
     * Focuses the filter with its shortcut, types the text into it in place of what it held and
     * waits until the list shows the branches that match.
     */
    public BranchList filter(String text)
    {
        page.focusFilter();
        ElementUtils.waitUntilUpdated(list, () -> filterInput.clear().type(text));
        return this;
    }

    /**
     * @return the names of the branches shown, in their order
     */
    public List<String> getBranchNames()
    {
        return list.findAll(Locators.tableRow()).stream()
                .map(row -> row.find(By.className("branch-name")).getText())
                .collect(Collectors.toList());
    }

    /**
     * @return the name of the focused branch, or null when none is
     */
    public String getFocusedBranchName()
    {
        PageElement focused = list.find(By.cssSelector("tbody > tr.focused .branch-name"));
        return focused.isPresent() ? focused.getText() : null;
    }
}

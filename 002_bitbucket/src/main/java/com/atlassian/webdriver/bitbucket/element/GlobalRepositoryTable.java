package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import org.openqa.selenium.By;

/**
 * The table of repositories from all projects: a row per repository, its link first in the row's
 * first cell.
 */
public class GlobalRepositoryTable extends RepositoryTable<RepositoryTable.RepositoryRow>
{
    public GlobalRepositoryTable(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
    }
}

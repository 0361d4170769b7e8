package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.util.Locators;

import java.util.List;

import org.openqa.selenium.By;

/**
 * The table of projects: a row per project, its name linked in {@code .project-name a} and its key
 * in {@code .project-key}.
 */
public class ProjectTable extends LegacyElementPageObject
{
    public ProjectTable(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
    }

    public List<ProjectRow> getProjects()
    {
        return findAll(Locators.tableRow(), ProjectRow.class);
    }

    /**
     * @return the first row whose name is exactly the one given, or null
     */
    public ProjectRow findProjectByName(String projectName)
    {
        for (ProjectRow row : getProjects())
        {
            if (row.getProjectName().equals(projectName))
            {
                return row;
            }
        }
        return null;
    }

    public static class ProjectRow extends LegacyElementPageObject
    {
        public ProjectRow(WebDriverLocatable locatable, TimeoutType timeoutType)
        {
            super(locatable, timeoutType);
        }

        public String getProjectName()
        {
            return find(By.cssSelector(".project-name a")).getText();
        }

        public String getProjectKey()
        {
            return find(By.className("project-key")).getText();
        }
    }
}

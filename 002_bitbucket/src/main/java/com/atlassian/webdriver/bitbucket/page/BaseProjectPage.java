/*
 * Base page object for project-scoped pages that have a project sidebar. The project key passed to
 * the constructor is reused to bind the destination page after each sidebar click. doWait adds a
 * wait for the footer on top of the parent's wait.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.ProjectSidebarNav;

import org.openqa.selenium.By;

public abstract class BaseProjectPage extends BaseSidebarPage {
    private final String key;

    @ElementBy(cssSelector = "#content > .aui-sidebar", pageElementClass = ProjectSidebarNav.class)
    private ProjectSidebarNav sidebarNav;

    public BaseProjectPage(String key) {
        this.key = key;
    }

    @Override
    public void doWait() {
        super.doWait();
        // Waits for the footer to be present, which marks the page as rendered, using the default
        // timeout.
        Poller.waitUntilTrue(elementFinder.find(By.className("footer-body")).timed().isPresent());
    }

    public String getProjectKey() {
        return key;
    }

    public String getProjectName() {
        return elementFinder
                .find(By.cssSelector("#content"))
                .getAttribute("data-projectname");
    }

    public ProjectSidebarNav getSidebarNav() {
        return sidebarNav;
    }

    public ProjectEditSettingsPage goToEditSettingsPage() {
        sidebarNav.clickSettingsItem();
        // The same key is passed to the bound page so that it targets the same project.
        return pageBinder.bind(ProjectEditSettingsPage.class, key);
    }

    public ProjectOverviewPage goToOverviewPage() {
        sidebarNav.clickRepositoriesItem();
        return pageBinder.bind(ProjectOverviewPage.class, key);
    }
}

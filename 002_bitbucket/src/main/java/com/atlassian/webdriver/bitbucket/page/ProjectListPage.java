/*
 * Page object for the project list at "/projects", which counts as loaded only after the base wait
 * and the footer both appear. It offers the create-project link, the filterable project table and
 * two navigation links. Each navigation method clicks, then binds and returns the next page
 * object. searchFilter returns the same page so calls can chain.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.AuiMessage;
import com.atlassian.webdriver.bitbucket.element.ProjectTable;
import com.atlassian.webdriver.bitbucket.page.admin.AdminHomePage;

import java.util.List;

import org.hamcrest.CoreMatchers;
import org.openqa.selenium.By;

/**
 * Project list page.
 */
public class ProjectListPage extends BitbucketPage {

    @ElementBy(className = "create-project-link")
    private PageElement createProjectLink;

    public PageElement getFeatureDiscovery() {
        return featureDiscovery;
    }

    @ElementBy(id = "feature-discovery-dashboard")
    private PageElement featureDiscovery;

    @ElementBy(linkText = "Projects")
    private PageElement linkProjects;

    @ElementBy(linkText = "Administration")
    private PageElement linkAdmin;

    @ElementBy(cssSelector = ".filterable-project-table-wrapper table", pageElementClass = ProjectTable.class)
    private ProjectTable projectTable;

    @Override
    public String getUrl() {
        return "/projects";
    }

    /**
     * True only while the create link is in the DOM, so callers can check it before
     * goToCreateProjectPage, whose click depends on that link.
     */
    public boolean canCreateProject() {
        return createProjectLink.isPresent();
    }

    public ProjectCreatePage goToCreateProjectPage() {
        createProjectLink.click();
        return pageBinder.bind(ProjectCreatePage.class);
    }

    public ProjectTable getProjectTable() {
        return projectTable;
    }

    public ProjectTable.ProjectRow findProjectByName(final String projectName) {
        return projectTable.findProjectByName(projectName);
    }

    public List<AuiMessage> getMessages() {
        return body.findAll(By.className("aui-message"), AuiMessage.class);
    }

    @Override
    public void doWait() {
        super.doWait();
        // The page counts as loaded only once an element with class footer-body exists, on top of
        // the wait inherited from the parent page.
        Poller.waitUntilTrue(elementFinder.find(By.className("footer-body")).timed().isPresent());
    }

    public ProjectListPage clickProjects() {
        linkProjects.click();
        return pageBinder.bind(ProjectListPage.class);
    }

    public AdminHomePage clickAdmin() {
        linkAdmin.click();
        return pageBinder.bind(AdminHomePage.class);
    }

    public ProjectListPage searchFilter(final String filter) {
        // The input is found afresh on each call and polled until it is visible and enabled, so
        // typing cannot start before the table's search box is ready.
        final PageElement input = elementFinder.find(By.cssSelector("[data-testid='infinite-table-search-input']"));
        Poller.waitUntilTrue(input.timed().isVisible());
        Poller.waitUntilTrue(input.timed().isEnabled());
        input.type(filter);
        // Blocks until the input's value equals the filter; if the field already held other text,
        // the value never matches and the poll times out.
        Poller.waitUntil(input.timed().getValue(), CoreMatchers.equalTo(filter));
        return this;
    }

}

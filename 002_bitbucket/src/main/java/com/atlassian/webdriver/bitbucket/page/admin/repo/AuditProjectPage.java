/*
 * Binds the audit log scoped to one project, whose id, key and name are fixed at construction and
 * formatted into the URL. Adds a repository filter on top of the shared filters, typed to this
 * page so chained calls keep its methods.
 */
package com.atlassian.webdriver.bitbucket.page.admin.repo;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

/**
 * PageObject for Audit logs at {@code ".../plugins/servlet/audit/resource/PROJECT,<projectId>?meta.projectKey=<key>&meta.projectName=<name>"}.
 */
public class AuditProjectPage extends AuditPage {
    @ElementBy(xpath = "//div[contains(@class,'REPOSITORY-select__control')]/..")
    private PageElement repositoryFilter;

    private final int projectId;
    private final String projectKey;
    private final String projectName;

    public AuditProjectPage(int projectId, String projectKey, String projectName) {
        this.projectId = projectId;
        this.projectKey = projectKey;
        this.projectName = projectName;
    }

    @Override
    public String getUrl() {
        // Values are inserted as given; for id 3, key "PRJ" and name "Proj" the URL is
        // "/plugins/servlet/audit/resource/PROJECT,3?meta.projectKey=PRJ&meta.projectName=Proj".
        return String.format("/plugins/servlet/audit/resource/PROJECT,%d?meta.projectKey=%s&meta.projectName=%s",
                projectId, projectKey, projectName);
    }

    public AuditFilter<AuditProjectPage> getRepositoryFilter() {
        // The parent of the REPOSITORY select control is wrapped, as with the other filters.
        return pageBinder.bind(AuditFilter.class, this, repositoryFilter);
    }
}

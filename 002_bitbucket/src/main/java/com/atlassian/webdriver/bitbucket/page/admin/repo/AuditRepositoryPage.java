/*
 * Binds the audit log scoped to one repository; the five values given to the constructor are kept
 * only to build its URL, and every other behaviour comes from AuditPage.
 */
package com.atlassian.webdriver.bitbucket.page.admin.repo;

/**
 * PageObject for Audit logs at {@code ".../plugins/servlet/audit/resource/REPOSITORY,<repoId>?meta.projectKey=<key>&meta.repositorySlug=<slug>&meta.projectName=<project>&meta.repositoryName=<repo>"}.
 */
public class AuditRepositoryPage extends AuditPage {
    private final int repositoryId;
    private String projectKey;
    private String projectName;
    private String repositoryName;
    private String repositorySlug;

    /**
     * The argument order differs from the URL order: key, id, slug, project name, repository name.
     */
    public AuditRepositoryPage(String projectKey, int repositoryId, String repositorySlug, String projectName, String repositoryName) {
        this.repositoryId = repositoryId;
        this.projectKey = projectKey;
        this.repositorySlug = repositorySlug;
        this.projectName = projectName;
        this.repositoryName = repositoryName;
    }

    @Override
    public String getUrl() {
        // For key "PRJ", id 7, slug "repo", project "Proj" and repository "Repo" this gives
        // "/plugins/servlet/audit/resource/REPOSITORY,7?meta.projectKey=PRJ&meta.repositorySlug=repo&meta.projectName=Proj&meta.repositoryName=Repo".
        return String.format("/plugins/servlet/audit/resource/REPOSITORY,%d?meta.projectKey=%s&meta.repositorySlug=%s&meta.projectName=%s&meta.repositoryName=%s",
                repositoryId, projectKey, repositorySlug, projectName, repositoryName);
    }
}

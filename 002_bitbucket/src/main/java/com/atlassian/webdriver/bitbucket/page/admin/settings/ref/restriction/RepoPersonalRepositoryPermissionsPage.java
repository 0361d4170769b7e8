/*
 * Branch permissions page for a personal repository; it builds the same URL shape as the
 * repository page from key, slug and optional branch.
 */
package com.atlassian.webdriver.bitbucket.page.admin.settings.ref.restriction;

public class RepoPersonalRepositoryPermissionsPage extends AbstractBranchPermissionsPage {

    public RepoPersonalRepositoryPermissionsPage(String projectKey, String slug) {
        super(projectKey, slug);
    }

    public RepoPersonalRepositoryPermissionsPage(String projectKey, String slug, String branch) {
        super(projectKey, slug, branch);
    }

    @Override
    public String getUrl() {
        // For example, "PRJ" and "repo" with a null branch give
        // "/plugins/servlet/branch-permissions/PRJ/repo"; a branch adds "?at=" plus its name.
        String url = String.format("/plugins/servlet/branch-permissions/%s/%s", projectKey, slug);
        if (branch != null) {
            url += "?at=" + branch;
        }
        return url;
    }
}

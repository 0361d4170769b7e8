/*
 * Repository-scope branch permissions page, addressed by project key and repository slug, with an
 * optional branch.
 */
package com.atlassian.webdriver.bitbucket.page.admin.settings.ref.restriction;

public class RepoBranchPermissionsPage extends AbstractBranchPermissionsPage {

    public RepoBranchPermissionsPage(String projectKey, String slug) {
        super(projectKey, slug);
    }

    public RepoBranchPermissionsPage(String projectKey, String slug, String branch) {
        super(projectKey, slug, branch);
    }

    @Override
    public String getUrl() {
        // For example, "PRJ", "repo" and branch "feature" give
        // "/plugins/servlet/branch-permissions/PRJ/repo?at=feature"; with a null branch the query
        // is left off.
        String url = String.format("/plugins/servlet/branch-permissions/%s/%s", projectKey, slug);
        if (branch != null) {
            url += "?at=" + branch;
        }
        return url;
    }
}

/*
 * Project-scope branch permissions page, addressed by project key only.
 */
package com.atlassian.webdriver.bitbucket.page.admin.settings.ref.restriction;

public class ProjectBranchPermissionsPage extends AbstractBranchPermissionsPage {

    public ProjectBranchPermissionsPage(String projectKey) {
        super(projectKey);
    }

    @Override
    public String getUrl() {
        // For example, key "PRJ" with no branch gives "/plugins/servlet/branch-permissions/PRJ".
        String url = String.format("/plugins/servlet/branch-permissions/%s", projectKey);
        if (branch != null) {
            url += "?at=" + branch;
        }
        return url;
    }
}

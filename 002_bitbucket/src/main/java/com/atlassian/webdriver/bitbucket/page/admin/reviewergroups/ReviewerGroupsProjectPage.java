/*
 * Reviewer groups page for one project; for example, key "PRJ" gives
 * /projects/PRJ/settings/reviewer-groups.
 */
package com.atlassian.webdriver.bitbucket.page.admin.reviewergroups;

public class ReviewerGroupsProjectPage extends AbstractReviewerGroupsPage {

    private final String projectKey;

    public ReviewerGroupsProjectPage(String projectKey) {
        this.projectKey = projectKey;
    }

    @Override
    public String getUrl() {
        return String.format("/projects/%s/settings/reviewer-groups", projectKey);
    }
}

/*
 * Page object for the Code Insights overview dialog. It binds the selected report and menu items,
 * and forwards project key, slug and pull request id from the owning pull request page. Reports
 * bound here receive the dialog itself so their annotations can reach those values.
 */
package com.atlassian.webdriver.bitbucket.element.codeinsights;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.Dialog2;
import com.atlassian.webdriver.bitbucket.page.PullRequestPage;

import org.openqa.selenium.By;

public class CodeInsightsOverviewDialog extends Dialog2 {
    private final PullRequestPage parent;

    public CodeInsightsOverviewDialog(By locator, PullRequestPage parent) {
        super(locator);
        this.parent = parent;
    }

    public String getProjectKey() {
        return parent.getProjectKey();
    }

    public long getPullRequestId() {
        return parent.getPullRequestId();
    }

    public PageElement getReportList() {
        return find(By.className("list"));
    }

    public CodeInsightsOverviewReportMenuItem getSelectedMenuItem() {
        return pageBinder.bind(CodeInsightsOverviewReportMenuItem.class,
                find(By.cssSelector(".selected .report-menu-item")));
    }

    public CodeInsightsOverviewReport getSelectedReport() {
        // Passes this dialog as the report's parent, which is how annotations later get the pull
        // request coordinates.
        return pageBinder.bind(CodeInsightsOverviewReport.class, find(By.className("detail")), this);
    }

    public String getSlug() {
        return parent.getSlug();
    }

    /**
     * The index is zero-based over the list items. An index outside the list throws from List.get
     * before anything is clicked.
     */
    public CodeInsightsOverviewReportMenuItem selectReport(int index) {
        PageElement el = findAll(By.cssSelector(".list li")).get(index);
        el.click();
        // The menu item is bound to the clicked list item itself.
        return pageBinder.bind(CodeInsightsOverviewReportMenuItem.class, el);
    }
}

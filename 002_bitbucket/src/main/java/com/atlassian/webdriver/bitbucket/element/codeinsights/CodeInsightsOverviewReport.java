/*
 * Page object for the detail pane of the selected report. It reads the title, details text and
 * custom data, and turns table rows into annotation objects. Pull request coordinates are taken
 * from the parent dialog.
 */
package com.atlassian.webdriver.bitbucket.element.codeinsights;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * Represents a report in the Code Insights overview dialog.
 */
public class CodeInsightsOverviewReport extends AbstractElementPageObject {
    private final CodeInsightsOverviewDialog parent;

    public CodeInsightsOverviewReport(@Nonnull PageElement container, @Nonnull CodeInsightsOverviewDialog parent) {
        super(container);
        this.parent = parent;
    }

    public List<CodeInsightsOverviewAnnotation> getAnnotations() {
        PageElement tableBody = find(By.className("report-annotation-table")).find(By.tagName("tbody"));
        // Waits for the table body to become visible before reading rows, so rows are not
        // collected from a table that is still loading.
        Poller.waitUntilTrue(tableBody.timed().isVisible());
        return tableBody.findAll(By.tagName("tr"))
                .stream()
                .map(row -> pageBinder.bind(CodeInsightsOverviewAnnotation.class, row, this))
                .collect(Collectors.toList());
    }

    public Map<String, PageElement> getCustomData() {
        PageElement pageElement = find(By.className("report-custom-data"));
        List<PageElement> dt = pageElement.findAll(By.tagName("dt"));
        List<PageElement> dd = pageElement.findAll(By.tagName("dd"));
        // Pairs the i-th dt with the i-th dd. For example, dt texts ["Coverage", "Bugs"] map to
        // the first and second dd elements. A repeated dt text makes toMap throw
        // IllegalStateException, and fewer dd than dt elements throws IndexOutOfBoundsException.
        return IntStream.range(0, dt.size()).boxed()
                .collect(Collectors.toMap(i -> dt.get(i).getText(), dd::get));
    }

    public String getDetails() {
        return find(By.tagName("p")).getText();
    }

    public String getProjectKey() {
        return parent.getProjectKey();
    }

    public long getPullRequestId() {
        return parent.getPullRequestId();
    }

    public String getSlug() {
        return parent.getSlug();
    }

    public String getTitle() {
        return find(By.tagName("h1")).getText();
    }

    public boolean hasAnnotations() {
        // Waits up to the default timeout, so false is returned only after that wait expires.
        return find(By.className("report-annotation-table")).timed().isPresent().byDefaultTimeout();
    }
}

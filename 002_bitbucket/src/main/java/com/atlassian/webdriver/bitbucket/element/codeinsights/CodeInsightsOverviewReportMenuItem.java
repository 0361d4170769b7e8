/*
 * Page object for one report entry in the overview dialog's menu. It reads the title, logo source,
 * whether the default icon is shown, and the pass or fail lozenge.
 */
package com.atlassian.webdriver.bitbucket.element.codeinsights;

import com.atlassian.bitbucket.codeinsights.report.InsightResult;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * Represents a report menu item in the Code Insights overview dialog.
 */
public class CodeInsightsOverviewReportMenuItem extends AbstractElementPageObject {
    public CodeInsightsOverviewReportMenuItem(@Nonnull PageElement container) {
        super(container);
    }

    public String getLogoUrl() {
        return find(By.tagName("img")).getAttribute("src");
    }

    public InsightResult getResult() {
        String text = getResultElement().getText();
        // Only the exact lozenge texts "PASSED" and "FAILED" map to a result.
        if ("PASSED".equals(text)) {
            return InsightResult.PASS;
        }
        if ("FAILED".equals(text)) {
            return InsightResult.FAIL;
        }
        // Any other text, including empty text, fails as an assertion naming the text found.
        throw new AssertionError("Expected result to be one of [PASSED, FAILED] but it was " + text);
    }

    public String getTitle() {
        return find(By.className("title")).getText();
    }

    public boolean hasDefaultLogo() {
        // True if at least one default-icon element exists, without waiting for one to appear.
        return findAll(By.className("aui-iconfont-addon")).iterator().hasNext();
    }

    public boolean hasResult() {
        return getResultElement().isPresent();
    }

    /**
     * The same lozenge element backs both hasResult and getResult.
     */
    private PageElement getResultElement() {
        return find(By.className("aui-lozenge"));
    }
}

/*
 * Wraps one row of a report's annotation table and reads its file name, optional line number,
 * message, severity and deep link. Its navigate method reads the file and line, follows the link,
 * and binds the resulting diff page. The parent report's project key, slug and pull request id
 * feed that binding.
 */
package com.atlassian.webdriver.bitbucket.element.codeinsights;

import com.atlassian.bitbucket.codeinsights.annotation.AnnotationSeverity;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.page.PullRequestEffectiveDiffPage;

import java.util.Iterator;
import java.util.Optional;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * Represents a Code Insights annotation in a report's annotation table in the overview dialog.
 */
public class CodeInsightsOverviewAnnotation extends AbstractElementPageObject {
    /**
     * Supplies the project key, slug and pull request id used by navigate.
     */
    private final CodeInsightsOverviewReport parent;

    public CodeInsightsOverviewAnnotation(@Nonnull PageElement container, CodeInsightsOverviewReport parent) {
        super(container);
        this.parent = parent;
    }

    public String getDeepLinkUrl() {
        return getDeepLink().getText();
    }

    public String getDeepLinkHref() {
        return getDeepLink().getAttribute("href");
    }

    public String getFileName() {
        return find(By.className("file-name")).getText();
    }

    public Optional<Integer> getLineNumber() {
        Iterator<PageElement> lineNumberElement = findAll(By.className("line-number")).iterator();
        // Rows without a line-number element are file-level, so this yields empty instead of
        // failing.
        if (!lineNumberElement.hasNext()) {
            return Optional.empty();
        }
        // Text such as "42" gives Optional.of(42). Non-numeric text throws NumberFormatException.
        return Optional.of(Integer.valueOf(lineNumberElement.next().getText()));
    }

    public String getMessage() {
        return find(By.className("message-column")).find(By.tagName("span")).getText();
    }

    /**
     * Takes the span's first CSS class and strips "severity-", so a class "severity-X" becomes the
     * constant name X. The span must carry a class, otherwise get throws NoSuchElementException.
     */
    public AnnotationSeverity getSeverity() {
        //noinspection OptionalGetWithoutIsPresent
        return AnnotationSeverity.valueOf(find(By.className("severity-column"))
                .find(By.tagName("span"))
                .getCssClasses()
                .stream()
                .map(className -> className.replace("severity-", ""))
                .findFirst()
                .get());
    }

    public boolean hasDeepLinkUrl() {
        // True when the file column contains at least one anchor. Rows without a link have none.
        return !find(By.className("file-column")).findAll(By.tagName("a")).isEmpty();
    }

    public PullRequestEffectiveDiffPage navigate() {
        // The file name and line number are read before the click, which leaves the dialog's page
        // for the diff page.
        String fileName = getFileName();
        Optional<Integer> lineNumber = getLineNumber();

        getDeepLink().click();

        return pageBinder.bind(PullRequestEffectiveDiffPage.class,
                parent.getProjectKey(),
                parent.getSlug(),
                parent.getPullRequestId(),
                fileName,
                lineNumber.orElse(null));
    }

    /**
     * Both the link text and the href come from this first anchor in the file column.
     */
    private PageElement getDeepLink() {
        return find(By.className("file-column")).find(By.tagName("a"));
    }
}

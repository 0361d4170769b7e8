/*
 * Drives the admin list of secret scanning rules. It waits for rule rows to appear, wraps each row
 * element as a SecretScanningRuleRow, and offers sort, search, scroll and create actions. Sort and
 * search change the table, so they rebind a fresh list page before returning. clickCreate moves to
 * the create form instead. Lookups by name scan only the rows already in the DOM, so further pages
 * must be loaded first through scrollToNextPage.
 */
package com.atlassian.webdriver.bitbucket.page.secretscanning;

import com.atlassian.bitbucket.async.AsyncTestUtils;
import com.atlassian.bitbucket.async.WaitCondition;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.AbstractTimedCondition;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.page.admin.BitbucketAdminPage;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.hamcrest.Description;
import org.openqa.selenium.By;

/**
 * Represents the page used to manage secret scanning rules
 */
public class SecretScanningListPage extends BitbucketAdminPage {
    @ElementBy(cssSelector = "[data-testid=\"create-secret-scanning-rule\"]")
    private PageElement createButton;
    @ElementBy(cssSelector = ".secret-scanning-table table")
    private PageElement table;
    @ElementBy(cssSelector = ".secret-scanning-search input")
    private PageElement searchInput;
    @ElementBy(className = "secret-scanning-sort-button")
    private PageElement sortButton;

    public SecretScanningListPage() {
    }

    public SecretScanningListPage(String webSudoPassword) {
        super(webSudoPassword);
    }

    @Override
    public String getUrl() {
        return "/admin/secret-scanning";
    }

    /**
     * Passes once the list shows its rows, however few (at least one).
     */
    public void waitUntilLoaded() {
        waitUntilLoaded(1);
    }

    /**
     * Polls until at least minExpectedElements rows with class secret-scanning-row are present.
     * The count is re-read on each poll, so rows that arrive later still satisfy it. A value of 0
     * holds on the first poll.
     */
    public void waitUntilLoaded(int minExpectedElements) {
        Poller.waitUntilTrue(new AbstractTimedCondition(table.timed().isVisible()) {
            @Override
            protected Boolean currentValue() {
                return elementFinder.findAll(By.className("secret-scanning-row")).size() >= minExpectedElements;
            }
        });
    }

    /**
     * Waits on the running total of rows, not the size of one page. For example, after a first
     * page of 25 rows, a caller expecting 25 more passes 50.
     */
    public void scrollToNextPage(int minExpectedElements) {
        scrollToBottom();
        waitUntilLoaded(minExpectedElements);
    }

    /**
     * Matches the name text exactly and returns the first hit. An absent name throws
     * IllegalArgumentException rather than returning null.
     */
    public SecretScanningRuleRow getRule(String ruleName) {
        return getRules().stream()
                .filter(rule -> ruleName.equals(rule.getName()))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No rule with name " + ruleName));
    }

    /**
     * Binds the rows found at call time, so the list is a snapshot. Rows shown after a later sort
     * or search need a new call.
     */
    public List<SecretScanningRuleRow> getRules() {
        return elementFinder.findAll(By.className("secret-scanning-row"))
                .stream()
                .map(ElementUtils.bind(pageBinder, SecretScanningRuleRow.class, elementFinder))
                .collect(Collectors.toList());
    }

    /**
     * Waits for the list to show its rows again, then rebinds so callers get freshly bound elements.
     */
    public SecretScanningListPage sortByRuleName() {
        sortButton.click();
        // Waits only for at least one row to be present; it does not check that the order changed.
        waitUntilLoaded();
        return pageBinder.bind(SecretScanningListPage.class);
    }

    public SecretScanningCreatePage clickCreate() {
        createButton.click();
        return pageBinder.bind(SecretScanningCreatePage.class);
    }

    public SecretScanningListPage search(String filter) {
        // Captures the table text before typing so the wait below can tell that the filter took
        // effect.
        String before = table.getText();
        searchInput.clear();
        searchInput.type(filter);
        AsyncTestUtils.waitFor(new WaitCondition() {
            @Override
            public boolean test() throws Exception {
                // Passes once the table text differs from the captured text. A filter that leaves
                // the text unchanged fails after the 2000 ms limit.
                return !before.equals(table.getText());
            }

            @Override
            public void describeFailure(Description description) throws Exception {
                description.appendText("The content of the table should change");
            }
        }, 2000L);
        // Rebinds after the change so the returned page works on the filtered table.
        return pageBinder.bind(SecretScanningListPage.class);
    }

}

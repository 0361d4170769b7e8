/*
 * Page object for the full code search results at /plugins/servlet/search. Binding waits until the
 * search-results container is visible. getCodeResults then binds one CodeSearchResult per
 * li.code-search-result entry, and each one reads the file name link and repository text inside
 * its own entry.
 */
package com.atlassian.webdriver.bitbucket.page.search;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.page.BitbucketPage;
import com.google.inject.Inject;

import java.util.List;
import java.util.stream.Collectors;

import org.openqa.selenium.By;

public class SearchResultsPage extends BitbucketPage {

    @Inject
    private PageBinder pageBinder;

    @ElementBy(className = "search-results")
    private PageElement searchResults;

    @Override
    public String getUrl() {
        return "/plugins/servlet/search";
    }

    /**
     * Reads the entries present when called. It returns an empty list if the container holds no
     * code entries yet, because only the container's visibility was awaited.
     */
    public List<CodeSearchResult> getCodeResults() {
        return searchResults.findAll(By.cssSelector("li.code-search-result")).stream()
                .map(element -> pageBinder.bind(CodeSearchResult.class, element))
                .collect(Collectors.toList());
    }

    @WaitUntil
    public void ready() {
        // Runs on bind and waits only for the container, not for individual results.
        Poller.waitUntilTrue(searchResults.timed().isVisible());
    }

    public static class CodeSearchResult {
        protected PageElement fileNameLink;

        protected PageElement repositoryLink;

        /**
         * Both lookups are scoped to the given entry, so each result reads its own file name and
         * repository rather than the first ones on the page.
         */
        public CodeSearchResult(final PageElement container) {
            fileNameLink = container.find(By.cssSelector("a.code-search-filename"));
            repositoryLink = container.find(By.cssSelector("div.code-search-repository"));
        }

        public String getFileName() {
            return fileNameLink.getText();
        }

        public String getRepoName() {
            return repositoryLink.getText();
        }
    }
}

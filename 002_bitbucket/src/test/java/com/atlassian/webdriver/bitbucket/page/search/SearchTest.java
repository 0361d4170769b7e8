/*
 * Browser tests of the header quick search. Before each test, one project with two repositories
 * and three files is seeded into the store, the system admin logs in, and the header's quick
 * search is kept for the test. The tests cover repository suggestions and opening one by keyboard
 * focus, reading each code search hit, and a term with no hits.
 */
package com.atlassian.webdriver.bitbucket.page.search;

import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;
import com.atlassian.webdriver.bitbucket.page.search.QuickSearch.QuickSearchResultList;
import com.atlassian.webdriver.bitbucket.page.search.QuickSearch.RepositoryItem;
import com.atlassian.webdriver.bitbucket.page.search.SearchResultsPage.CodeSearchResult;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchTest extends BrowserTestBase
{
    /**
     * Replaced in seedAndLogIn before every test, so each test works on the page of a fresh login.
     */
    private QuickSearch quickSearch;

    @Before
    public void seedAndLogIn()
    {
        Store.Project project = store().addProject("SRCH", "Searched", "");
        // This file holds the lowercase "haystack" that the code search test expects to find
        // first.
        project.addRepository("Needle One").addFile("src/Main.java", "class Main { int haystack; }");
        Store.Repository two = project.addRepository("Needle Two");
        // The term appears here only in upper case, yet codeSearchReadsEachResult expects
        // README.md as a hit. notes.txt has no match, which keeps the expected hit count at two.
        two.addFile("README.md", "No HAYSTACK here");
        two.addFile("notes.txt", "nothing");
        quickSearch = product.visit(BitbucketLoginPage.class).loginAsSysAdmin(SearchEnabledProjectListPage.class)
                .getHeader().getQuickSearch();
    }

    @Test
    public void quickSearchSuggestsRepositoriesAndOpensTheFocusedOne()
    {
        QuickSearchResultList results = quickSearch.quickSearch("needle");
        results.waitForRepositoryResults();
        assertEquals(List.of(new RepositoryItem("SRCH", "needle-one"), new RepositoryItem("SRCH", "needle-two")),
                results.getRepositoryResults());

        // The asserted URL ends in needle-two, so two focusNext calls must land on the second
        // suggestion before selectFocused opens it.
        results.focusNext().focusNext().selectFocused();
        assertTrue(product.getTester().getDriver().getCurrentUrl().endsWith("/projects/SRCH/repos/needle-two/browse"));
    }

    @Test
    public void codeSearchReadsEachResult()
    {
        List<CodeSearchResult> results = quickSearch.quickCodeSearch("haystack").getCodeResults();
        // The expected order puts the Needle One file before the Needle Two file, and the
        // repository names below follow the same order.
        assertEquals(List.of("src/Main.java", "README.md"),
                results.stream().map(CodeSearchResult::getFileName).collect(Collectors.toList()));
        assertEquals(List.of("Needle One", "Needle Two"),
                results.stream().map(CodeSearchResult::getRepoName).collect(Collectors.toList()));
    }

    @Test
    public void aTermThatMatchesNothingShowsNoResults()
    {
        // A term with no matches must give an empty list, not an error.
        assertEquals(List.of(), quickSearch.quickCodeSearch("absent-term").getCodeResults());
    }
}

/*
 * Drives a searchable selector dialog that has a filter field, an optional set of tabs and a list
 * of results. Every result lookup goes through getResultsList(), which uses the active tab's list
 * when tabs are present. Each select method scrolls the item into view, hovers over it with the
 * injected actions, clicks it and then waits for the dialog to become invisible; tab switches wait
 * until the clicked tab reports aria-selected="true".
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementActions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.atlassian.webdriver.utils.by.ByDataAttribute;
import com.google.common.base.Preconditions;

import jakarta.inject.Inject;

import java.util.Objects;

import org.openqa.selenium.By;

public class SearchableSelectorDialog {
    @Inject
    protected PageElementActions actions;

    private final PageElement dialog;

    public SearchableSelectorDialog(PageElement dialog) {
        this.dialog = Objects.requireNonNull(dialog, "dialog");
    }

    public SearchableSelectorDialog filterBy(String filterText) {
        final PageElement filterInput = dialog.find(By.className("filter"));
        // A dialog without a filter input throws IllegalStateException here instead of typing into
        // nothing.
        Preconditions.checkState(filterInput.isPresent(), "Searchable selector is not filterable");
        ElementUtils.waitUntilUpdated(getResultsList(), () -> filterInput.type(filterText));
        return this;
    }

    public TimedCondition isLoadingPage() {
        return dialog.find(By.className("spinner-wrapper")).timed().isVisible();
    }

    public TimedCondition isOpen() {
        return dialog.timed().isVisible();
    }

    public boolean hasTabs() {
        return dialog.find(By.className("tabs-menu")).isPresent();
    }

    public int numberOfResults() {
        return getResultsList().findAll(By.className("result")).size();
    }

    public PageElement getResultsList() {
        // With tabs, each pane can hold its own results list, so the ".active-pane" prefix picks
        // the visible one; on the Tags tab, for example, it returns the tag results.
        String resultListSelector = hasTabs() ? ".active-pane .results-list" : ".results-list";

        return dialog.find(By.cssSelector(resultListSelector));
    }


    public void selectItemByName(String itemName) {
        // partialLinkText matches the first link whose text contains itemName, so "main" can
        // select "main-old"; use selectItemByExactName when the full text must match.
        PageElement pageElement = getResultsList().find(By.partialLinkText(itemName));
        selectDropdownElement(pageElement);
        Poller.waitUntilFalse(dialog.timed().isVisible());
    }

    public void selectItemByExactName(String itemName) {
        PageElement pageElement = getResultsList().find(By.linkText(itemName));
        selectDropdownElement(pageElement);
        Poller.waitUntilFalse(dialog.timed().isVisible());
    }

    public void selectItemById(String dataId) {
        // Matches the result by its data-id attribute, so it does not depend on the text that is
        // displayed.
        PageElement item = getResultsList().find(ByDataAttribute.byData("id", dataId));
        selectDropdownElement(item);
        Poller.waitUntilFalse(dialog.timed().isVisible());
    }

    public SearchableSelectorDialog selectBranches() {
        return selectTab("Branches");
    }

    public SearchableSelectorDialog selectTags() {
        return selectTab("Tags");
    }

    public SearchableSelectorDialog selectCommits() {
        return selectTab("Commits");
    }

    private SearchableSelectorDialog selectTab(String linkText){
        // The tab is found by its visible link text, so the names passed in by the three public
        // methods must match the labels exactly.
        PageElement tab = dialog.find(By.linkText(linkText)).click();
        Poller.waitUntilTrue(tab.timed().hasAttribute("aria-selected", "true"));
        return this;
    }

    private void selectDropdownElement(PageElement element) {
        ElementUtils.scrollIntoView(element);
        // The pointer is moved onto the item before clicking it, after scrolling it into view
        // first.
        actions.moveToElement(element).perform();
        element.click();
    }
}

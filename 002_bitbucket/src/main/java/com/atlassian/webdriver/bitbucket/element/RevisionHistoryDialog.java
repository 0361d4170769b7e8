package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import java.util.List;
import java.util.NoSuchElementException;

import org.openqa.selenium.By;

/**
 * The revisions of the file shown, newest first, in the inline dialog of
 * {@code #revision-history-selector}: each {@code .results-list li} names its commit in
 * {@code .commitid}, and the list loads more as it is scrolled.
 */
public class RevisionHistoryDialog extends InfiniteScrollDialog<WebDriverElement>
{
    public RevisionHistoryDialog()
    {
        super(By.id("revision-history-selector"), By.id("inline-dialog-revision-history-selector-dialog"));
    }

    /**
     * Opens the dialog when it is closed, then finds the loaded revision whose commit id is the
     * name.
     */
    @Override
    protected WebDriverElement findItem(String name)
    {
        if (!isVisible())
        {
            open();
        }
        return getItems().stream()
                .filter(item -> name.equals(item.find(By.className("commitid")).getText()))
                .findFirst()
                .orElseThrow(() -> new NoSuchElementException("No revision " + name + " in the revision history"));
    }

    @Override
    protected List<WebDriverElement> getItems()
    {
        return findAll(By.cssSelector(".results-list li"), WebDriverElement.class);
    }

    @Override
    public void loadNextPage()
    {
        PageElement resultsList = find(By.className("results-list"));
        ElementUtils.waitUntilUpdated(resultsList, () -> ElementUtils.scrollContainer(resultsList));
    }

    @Override
    public void waitUntilPageLoaded()
    {
        Poller.waitUntilTrue(find(By.className("results-list")).timed().isVisible());
        Poller.waitUntilFalse(find(By.className("spinner")).timed().isVisible());
    }
}

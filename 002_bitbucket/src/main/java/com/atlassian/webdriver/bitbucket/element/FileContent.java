package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.google.common.base.Supplier;

import javax.inject.Inject;

import org.openqa.selenium.By;

/**
 * The content of one file as the page shows it, {@code .file-content}: a {@code .content-view}
 * whose lines are rendered once it holds {@code .fully-loaded}.
 */
public abstract class FileContent extends LegacyElementPageObject
{
    @Inject
    protected PageElementFinder elementFinder;

    public FileContent(PageElement container)
    {
        super(container);
    }

    public FileContent(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
    }

    public FileContent(By locator, WebDriverLocatable parent, TimeoutType timeoutType)
    {
        super(locator, parent, timeoutType);
    }

    /**
     * Waits until the file's content view is on the page.
     */
    public void waitUntilPageLoaded()
    {
        Poller.waitUntilTrue(timed().isPresent());
        Poller.waitUntilTrue(getContentView().timed().isPresent());
    }

    /**
     * Waits until the lines of the file are rendered.
     */
    public void waitUntilFileContentLoaded()
    {
        waitUntilPageLoaded();
        Poller.waitUntilTrue(find(By.className("fully-loaded"), TimeoutType.COMPONENT_LOAD).timed().isPresent());
    }

    protected PageElement getContentView()
    {
        return find(By.className("content-view"));
    }

    /**
     * Gets a value from the content once its lines are rendered.
     */
    protected <T> T waitForSourceContainer(Supplier<T> supplier)
    {
        waitUntilFileContentLoaded();
        return supplier.get();
    }

    /**
     * One line of the file.
     */
    public abstract static class Line extends LegacyElementPageObject
    {
        public Line(By locator, TimeoutType timeoutType)
        {
            super(locator, timeoutType);
        }

        public Line(WebDriverLocatable locatable, TimeoutType timeoutType)
        {
            super(locatable, timeoutType);
        }

        /**
         * @return whether the line was added
         */
        public abstract boolean isAdd();

        /**
         * @return whether the line was removed
         */
        public abstract boolean isDelete();

        /**
         * @return the text of the line
         */
        public abstract String getSourceText();
    }
}

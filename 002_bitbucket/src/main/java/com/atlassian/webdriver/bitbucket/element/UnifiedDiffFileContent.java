/*
 * Page object for a unified diff. It waits for the content view to carry the unified-diff class
 * before running the inherited load wait. Diff lines and skipped-section separators are looked up
 * inside waitForSourceContainer.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.google.common.base.Function;
import com.google.common.base.Supplier;
import com.google.common.collect.Lists;

import java.util.List;

import org.openqa.selenium.By;

public class UnifiedDiffFileContent extends DiffFileContent {

    public UnifiedDiffFileContent(By locator, TimeoutType timeoutType) {
        super(locator, timeoutType);
    }

    /**
     * Has no members; getSeparators uses it only to count ".skipped-container" elements.
     */
    public static class DiffSeparator {
    }

    public List<Line> getDiffLines() {
        return waitForSourceContainer(new Supplier<List<Line>>() {
            @Override
            public List<Line> get() {
                return findAll(By.className("line"), Line.class);
            }
        });
    }

    public List<DiffSeparator> getSeparators() {
        return waitForSourceContainer(new Supplier<List<DiffSeparator>>() {
            @Override
            public List<DiffSeparator> get() {
                // Lists.transform returns a lazy view whose size equals the number of skipped
                // containers found; a DiffSeparator is bound each time an item is read.
                return Lists.transform(findAll(By.className("skipped-container")), new Function<PageElement, DiffSeparator>() {
                    @Override
                    public DiffSeparator apply(PageElement input) {
                        return pageBinder.bind(DiffSeparator.class);
                    }
                });
            }
        });
    }

    @Override
    public void waitUntilFileContentLoaded() {
        // Same pattern as the side-by-side view: confirm the layout class, then run the inherited
        // load wait.
        Poller.waitUntilTrue(getContentView().timed().hasClass("unified-diff"));
        super.waitUntilFileContentLoaded();
    }
}

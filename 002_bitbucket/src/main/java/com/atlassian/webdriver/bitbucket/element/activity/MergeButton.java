/*
 * Merge button on a pull request toolbar whose click yields the merge confirmation dialog supplied
 * by the caller. It reuses the toolbar button's click and state logic and changes only how the
 * enabled state is read.
 */
package com.atlassian.webdriver.bitbucket.element.activity;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.element.PullRequestMergeConfirmDialog;
import com.atlassian.webdriver.bitbucket.page.BitbucketPage;
import com.atlassian.webdriver.bitbucket.page.PullRequestPage;
import com.google.common.base.Supplier;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * Represents the merge button on a PR.
 *
 * @param <E> The pull request type.
 */
@Deprecated
public class MergeButton<E extends PullRequestPage> extends ToolbarButton<PullRequestMergeConfirmDialog<E>> {
    /**
     * Both constructors pass straight through to the toolbar button, and the supplier is what the
     * button's click methods return.
     */
    public MergeButton(@Nonnull final PageElement container, @Nonnull final BitbucketPage currentPage,
                       @Nonnull final Supplier<PullRequestMergeConfirmDialog<E>> returnElement) {
        super(container, currentPage, returnElement);
    }

    public MergeButton(final By locator, final TimeoutType timeoutType, final BitbucketPage currentPage,
                       final Supplier<PullRequestMergeConfirmDialog<E>> returnElement) {
        super(locator, timeoutType, currentPage, returnElement);
    }

    /**
     * Blocks up to the slow-page-load timeout until no spinner is inside the button. If a spinner
     * stays, the poller fails instead of this returning false.
     */
    @Override
    public boolean isEnabled() {
        // Wait for any spinner in the button to go away before checking its state
        Poller.waitUntilFalse(find(By.cssSelector("aui-spinner")).withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isPresent());

        // Runs only after the spinner wait, so the inherited aria-disabled check sees the settled
        // state.
        return super.isEnabled();
    }
}

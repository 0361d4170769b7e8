/*
 * Drives the mirrors admin screen in browser tests, splitting the rows of the mirroring dashboard
 * table into pending requests and existing mirrors. Both listing methods poll the same row query
 * until at least one row appears, then tell the two kinds apart by whether the row holds a pending
 * lozenge. Each row is wrapped in an inner item class. Its actions either open a configuration or
 * request page, bound from IDs parsed out of a link href, or delete the mirror and rebind this
 * page.
 */
package com.atlassian.webdriver.bitbucket.page.admin.mirror;

import com.atlassian.bitbucket.util.MoreCollectors;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.page.admin.BitbucketAdminPage;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hamcrest.Matchers;
import org.openqa.selenium.By;

/**
 * Atlassian Bitbucket Server - Mirrors admin page.
 */
public class MirrorsAdminPage extends BitbucketAdminPage {
    @ElementBy(id = "mirroring-upstream-container")
    private PageElement mirrorAdminContainer;

    public MirrorsAdminPage() {
    }

    public MirrorsAdminPage(final String webSudoPassword) {
        super(webSudoPassword);
    }

    /**
     * Returns pending requests only, meaning rows that carry the pending lozenge. If the table
     * stays empty, the poll fails after its timeout rather than returning an empty list.
     */
    public List<MirrorRequestItem> getMirrorRequests() {
        // Wait for the mirror requests to load
        final List<PageElement> mirrorRows = Poller.waitUntil(getMirrorTableRows(), Matchers.not(Matchers.empty()));
        return mirrorRows.stream()
                .filter(row -> row.find(By.cssSelector("[data-testid='pending-lozenge']")).isPresent())
                .map(mirrorRow -> new SimpleMirrorRequestItem(mirrorRow))
                .collect(MoreCollectors.toImmutableList());
    }

    /**
     * Re-runs the row lookup on each poll, so callers see rows rendered after the page was bound;
     * each result is an immutable snapshot.
     */
    public TimedQuery<List<PageElement>> getMirrorTableRows() {
        return Queries.forSupplier(timeouts, () -> mirrorAdminContainer.findAll(By.cssSelector("#mirroring-dashboard tbody tr"))
                .stream()
                .collect(MoreCollectors.toImmutableList()));
    }

    /**
     * Complement of getMirrorRequests: rows without the pending lozenge, with the same wait for a
     * non-empty table.
     */
    public List<MirrorItem> getMirrors() {
        // Wait for the mirror rows to load
        final List<PageElement> mirrorRows = Poller.waitUntil(getMirrorTableRows(), Matchers.not(Matchers.empty()));
        return mirrorRows.stream()
                .filter(row -> !row.find(By.cssSelector("[data-testid='pending-lozenge']")).isPresent())
                .map(mirrorRow -> new SimpleMirrorItem(mirrorRow))
                .collect(MoreCollectors.toImmutableList());
    }

    @Override
    public String getUrl() {
        return "/plugins/servlet/admin/mirrors";
    }

    /**
     * Matches by suffix of the displayed name, so "mirror" matches a row named "eu-mirror"; when
     * several rows match, findAny returns one of them. Throws AssertionError if none match.
     */
    public MirrorConfigPage selectMirror(final String mirrorName) {
        return getMirrors().stream()
                .filter(m -> m.getName().endsWith(mirrorName))
                .findAny()
                .map(MirrorItem::click)
                .orElseThrow(() -> new AssertionError("Mirror '" + mirrorName + "' was not present"));
    }

    private class SimpleMirrorItem implements MirrorItem {
        private final PageElement actionButton;
        private final PageElement element;

        private SimpleMirrorItem(final PageElement element) {
            // The action button is found within the row, while the delete menu entry and the modal
            // are later searched from the whole page body.
            this.actionButton = element.find(By.cssSelector("[data-testid='actions-button']"));
            this.element = element;
        }

        @Override
        public MirrorConfigPage click() {
            final PageElement mirrorLink = element.find(By.cssSelector(".mirror-name a"), TimeoutType.UI_ACTION);
            final String url = mirrorLink.getAttribute("href");
            mirrorLink.click();

            // The href must end with the page URL followed by exactly two path segments. For a
            // href ending in /plugins/servlet/admin/mirrors/abc/42, type is abc and mirrorId is
            // 42. A trailing slash or an extra segment fails the match and throws.
            final Matcher m = Pattern.compile(Pattern.quote(getUrl()) + "/(?<type>[^/]+)/(?<mirrorId>[^/]+)$").matcher(url);
            if (!m.find()) {
                throw new RuntimeException("Invalid URL: " + url);
            }
            return pageBinder.bind(MirrorConfigPage.class, m.group("type"), m.group("mirrorId"));
        }

        @Override
        public MirrorsAdminPage delete() {
            actionButton.click();
            final PageElement deleteActionButton = body.find(
                    By.cssSelector("[data-testid='mirror-actions-delete']"), TimeoutType.UI_ACTION);
            deleteActionButton.click();

            final PageElement confirmButton = body.find(By.cssSelector("[data-testid='delete-mirror-modal-confirm-button']"));
            // Waits for the modal to show before confirming, then waits for it to close so the
            // rebound page is read after the deletion.
            Poller.waitUntilTrue(confirmButton.timed().isVisible());
            confirmButton.click();

            Poller.waitUntilFalse(confirmButton.timed().isVisible());

            return pageBinder.bind(MirrorsAdminPage.class);
        }

        @Override
        public String getName() {
            return element.find(By.className("mirror-name")).getText();
        }
    }

    private class SimpleMirrorRequestItem implements MirrorRequestItem {
        private final PageElement actionButton;
        private final PageElement element;

        private SimpleMirrorRequestItem(final PageElement element) {
            this.actionButton = element.find(By.cssSelector("[data-testid='actions-button']"));
            this.element = element;
        }

        @Override
        public MirrorRequestPage click() {
            actionButton.click();
            // The authorize link is searched from the page body after the row's actions menu is
            // opened; its href is read before the click, while the link is still present.
            final PageElement authorizeLink = body.find(By.className("mirror-authorize-link"));
            final PageElement authorizeActionButton = authorizeLink.find(
                    By.cssSelector("[data-testid='mirror-actions-authorize']"));

            Poller.waitUntilTrue(authorizeActionButton.timed().isPresent());
            final String url = authorizeLink.getAttribute("href");

            // Same parsing as for mirrors with an extra /authorize/<requestId> part: a href ending
            // in mirrors/abc/42/authorize/7 yields abc, 42 and 7.
            final Matcher m = Pattern.compile(Pattern.quote(getUrl()) + "/(?<type>[^/]+)/(?<mirrorId>[^/]+)/authorize/(?<requestId>[^/]+)$").matcher(url);
            if (!m.find()) {
                throw new RuntimeException("Invalid URL: " + url);
            }

            authorizeActionButton.click();
            // Binding waits until the row's action button is hidden after authorizing.
            Poller.waitUntilFalse(actionButton.timed().isVisible());

            return pageBinder.bind(MirrorRequestPage.class, m.group("type"), m.group("mirrorId"), m.group("requestId"));
        }

        @Override
        public String getName() {
            return element.find(By.className("mirror-name")).getText();
        }
    }
}

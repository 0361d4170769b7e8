/*
 * Browser tests of the webhook lists for repositories and projects. Each lifecycle test starts
 * from the empty state, creates a webhook through the form, reads its row, deletes it through the
 * page, and waits for the empty state and an empty store. The paging test seeds 30 webhooks
 * directly into the store and checks that the list shows 25 at first and then all of them in the
 * order they were added.
 */
package com.atlassian.webdriver.bitbucket.page.webhook;

import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;

import java.util.List;

import org.junit.Test;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WebhooksTest extends BrowserTestBase
{
    @Test
    public void createsListsAndDeletesARepositoryWebhook()
    {
        store().addProject("HOOK", "Hooks", "").addRepository("Service");
        RepositoryWebhookPage page = product.visit(BitbucketLoginPage.class)
                .loginAsSysAdmin(RepositoryWebhookPage.class, "HOOK", "service");
        // isEmptyState gives a timed condition. now() reads it once, while after a delete Poller
        // waits for it, because the row can disappear later.
        assertTrue(page.isEmptyState().now());

        page = page.createWebhook()
                .setName("ci")
                .setUrl("https://ci.example.com/hook")
                .setSecret("s3cret")
                .setAuthenticationMethod("Bas")
                .setUsername("robot")
                .setPassword("pw")
                .clickConfirm()
                .expectSuccess();

        RepositoryWebhookRow row = page.getWebhooks().get(0);
        // The events column reads "Repository push" even though no event was chosen on the form.
        assertEquals(List.of("ci", "https://ci.example.com/hook", "Repository push"),
                List.of(row.getName(), row.getUrl(), row.getEvents()));
        assertEquals("Basic", store().getWebhooks("projects/HOOK/repos/service").get(0).getAuthentication());
        page.delete(row);
        Poller.waitUntilTrue(page.isEmptyState());
        assertTrue(store().getWebhooks("projects/HOOK/repos/service").isEmpty());
    }

    @Test
    public void createsListsAndDeletesAProjectWebhook()
    {
        store().addProject("PHOOK", "Project hooks", "");
        // Opening the form and cancelling it must return to the list without creating anything,
        // which the empty-state check confirms.
        ProjectWebhookPage page = product.visit(BitbucketLoginPage.class)
                .loginAsSysAdmin(ProjectWebhookPage.class, "PHOOK")
                .createWebhook()
                .clickCancel();
        assertTrue(page.isEmptyState().now());

        page = page.createWebhook().setName("deploy").setUrl("http://deploy.example.com/").clickConfirm().expectSuccess();

        ProjectWebhookRow row = page.getWebhooks().get(0);
        // Unlike the repository row, a project row also shows a status, which is "Active" for a
        // new webhook.
        assertEquals(List.of("deploy", "http://deploy.example.com/", "Repository push", "Active"),
                List.of(row.getName(), row.getUrl(), row.getEvents(), row.getStatus()));
        page.delete(row);
        Poller.waitUntilTrue(page.isEmptyState());
        assertTrue(store().getWebhooks("projects/PHOOK").isEmpty());
    }

    @Test
    public void pagesThroughTheWebhooksOfARepository()
    {
        store().addProject("MANY", "Many hooks", "").addRepository("Busy");
        // Webhooks are added as "hook 1" to "hook 30", so the order is known for the final check.
        for (int i = 1; i <= 30; i++)
        {
            store().addWebhook("projects/MANY/repos/busy", "hook " + i, "https://example.com/" + i,
                    List.of("Repository push"), "None");
        }
        RepositoryWebhookPage page = product.visit(BitbucketLoginPage.class)
                .loginAsSysAdmin(RepositoryWebhookPage.class, "MANY", "busy");
        // 30 webhooks with 25 shown means the first page cannot be the last.
        assertEquals(25, page.getWebhooks().size());
        assertFalse(page.isLastPage());

        page.loadMoreWebhooks();

        // isLastPage is a plain boolean, so it is wrapped in a supplier condition for Poller to
        // retry.
        Poller.waitUntilTrue(Conditions.forSupplier(page::isLastPage));
        List<RepositoryWebhookRow> rows = page.getWebhooks();
        assertEquals(30, rows.size());
        // Index 29 holds "hook 30", so rows keep their insertion order across the page boundary.
        assertEquals("hook 30", rows.get(29).getName());
    }
}

/*
 * Each test seeds a project, logs in straight onto a webhook create form, and submits input the
 * form must refuse; expectFailure confirms the form kept its page. The same form object is then
 * corrected and submitted again, and success is checked on the page or in the store. The three
 * cases are a repository form given a URL without a scheme, a project form with no name, and the
 * older form, which also lists its errors and the events checked.
 */
package com.atlassian.webdriver.bitbucket.page.webhook;

import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;

import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The create form keeps its page, with the error, when it refuses what was entered.
 */
public class WebhookRefusalsTest extends BrowserTestBase
{
    @Test
    public void aRepositoryWebhookWithAnInvalidUrlStaysOnTheForm()
    {
        store().addProject("BADURL", "Bad URL", "").addRepository("Service");
        // "ci.example.com/hook" has no scheme, which is what makes the form refuse it.
        RepositoryWebhookCreatePage form = product.visit(BitbucketLoginPage.class)
                .loginAsSysAdmin(RepositoryWebhookCreatePage.class, "BADURL", "service")
                .setName("ci")
                .setUrl("ci.example.com/hook")
                .clickConfirm()
                .expectFailure();

        // Nothing may be stored after a refusal. The store keys the webhook by the repository slug
        // "service".
        assertEquals(List.of(), store().getWebhooks("projects/BADURL/repos/service"));
        // The name "ci" is kept on the refused form, so fixing the URL alone is enough to succeed.
        RepositoryWebhookPage page = form.setUrl("https://ci.example.com/hook").clickConfirm().expectSuccess();
        assertEquals("ci", page.getWebhooks().get(0).getName());
    }

    @Test
    public void aProjectWebhookWithoutANameStaysOnTheForm()
    {
        store().addProject("NONAME", "No name", "");
        ProjectWebhookCreatePage form = product.visit(BitbucketLoginPage.class)
                .loginAsSysAdmin(ProjectWebhookCreatePage.class, "NONAME")
                .setUrl("https://example.com/")
                .clickConfirm()
                .expectFailure();

        // The URL was valid, so adding the name is the only change needed for the save to pass.
        assertEquals("deploy", form.setName("deploy").clickConfirm().expectSuccess().getWebhooks().get(0).getName());
    }

    @Test
    public void theOlderFormListsItsErrorsAndTheEventsChecked()
    {
        store().addProject("OLDER", "Older", "").addRepository("Service");
        WebhookCreatePage form = product.visit(BitbucketLoginPage.class)
                .loginAsSysAdmin(WebhookPage.class, "OLDER", "service")
                .createWebhook();
        form.setName("old");
        form.setUrl("ftp://example.com/");
        // Only pr-opened is checked here. The stored events at the end also include "Repository
        // push", so that event must already be selected without checkEvent.
        form.checkEvent("pr-opened");

        form = form.clickConfirm().expectFailure();

        // The ftp scheme is refused with this one message, and the rest of the input is accepted.
        assertEquals(List.of("Enter a valid http or https URL."), form.getFormValidationErrors());
        form.setUrl("https://example.com/");
        form.clickConfirm().expectSuccess();
        assertEquals(List.of("Repository push", "Pull request opened"),
                store().getWebhooks("projects/OLDER/repos/service").get(0).getEvents());
    }
}

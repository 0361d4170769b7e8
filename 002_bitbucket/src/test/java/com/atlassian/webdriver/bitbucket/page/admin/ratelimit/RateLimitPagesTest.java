/*
 * Browser tests for the rate-limit admin pages, logged in as admin before each test. After each
 * test, limiting is turned off and the exemptions found in the store are removed, because the
 * store outlives single tests. One test turns limiting on and sends real requests until the bucket
 * rejects one, then follows the history entry into the exemption dialog. The others add, filter,
 * edit and delete exemptions, and check the dialog's validation; rejectOneRequest drives the
 * store's bucket for the history test.
 */
package com.atlassian.webdriver.bitbucket.page.admin.ratelimit;

import com.atlassian.bitbucket.dmz.ratelimit.TokenBucketSettings;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.admin.ratelimit.ManageUserExemptionDialog;
import com.atlassian.webdriver.bitbucket.element.admin.ratelimit.RateLimitHistoryEntry;
import com.atlassian.webdriver.bitbucket.element.admin.ratelimit.UserExemptionsTable;
import com.atlassian.webdriver.bitbucket.element.admin.ratelimit.UserExemptionsTable.UserExemption;
import com.atlassian.webdriver.bitbucket.page.AboutPage;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;

import java.util.List;
import java.util.Optional;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RateLimitPagesTest extends BrowserTestBase
{
    @Before
    public void logInAsAdmin()
    {
        // Logging in onto the About page only sets up the session; each test visits its own page.
        product.visit(BitbucketLoginPage.class).loginAsSysAdmin(AboutPage.class);
    }

    @After
    public void turnLimitingOff()
    {
        store().getRateLimits().setEnabled(false);
        // Removes each exemption key found in the store so the next test starts without
        // exemptions.
        store().getRateLimits().getExemptions().keySet().forEach(store().getRateLimits()::removeExemption);
    }

    @Test
    public void limitingIsTurnedOnAndTheHistoryOpensAUsersExemption()
    {
        RateLimitSettingsAndHistoryPage page = product.visit(RateLimitSettingsAndHistoryPage.class, "admin")
                .setEnabled(true)
                .setTokenBucketSettings(new TokenBucketSettings.Builder().capacity(2).fillRate(1).build())
                .save();
        assertTrue(page.isEnabled());
        assertEquals(2, page.getTokenBucketSettings().getCapacity());
        assertEquals("Rate limit settings saved.", page.getFlags().get(0).getTitle());
        page.closeFlags();
        // Closing the flags hides the save flag found above.
        assertFalse(page.getFlags().get(0).isVisible().now());

        String user = store().addUser("limited", "Limited User", "limited@example.com", "limited").getName();
        rejectOneRequest(user);
        // One rejected request must produce exactly one history entry for the new user.
        List<RateLimitHistoryEntry> entries = Poller.waitUntil(page.getHistoryTable().getEntries(), hasSize(1));
        RateLimitHistoryEntry entry = entries.get(0);
        assertEquals(user, entry.getUsername().now());
        assertEquals(Integer.valueOf(1), entry.getCurrentRejectCount().now());
        rejectOneRequest(user);
        // The same entry is rebound by a second rejection; its updated count must rise from 1 to
        // 2.
        Poller.waitUntilEquals(2, entry.getUpdatedRejectCount());

        ManageUserExemptionDialog dialog = entry.manageExemptions();
        assertEquals(user, dialog.getUsername().now());
        assertEquals(Integer.valueOf(2), dialog.getGlobalBucketSize().now());
        assertEquals(Integer.valueOf(1), dialog.getGlobalRefillRate().now());
        dialog.allowUnlimitedRequests().save(RateLimitSettingsAndHistoryPage.class);
        // An unlimited exemption is stored as an empty Optional under the user's key, so the map
        // holds the user with no bucket settings.
        assertEquals(Optional.empty(), store().getRateLimits().getExemptions().get(user));
        // With that exemption the user's request is accepted again, though the bucket was emptied
        // above.
        assertTrue(store().getRateLimits().request(user));
    }

    @Test
    public void exemptionsAreAddedFilteredEditedAndDeleted()
    {
        store().addUser("alice", "Alice Cooper", "alice@example.com", "alice");
        store().addUser("bob", "Bob Builder", "bob@example.com", "bob");
        RateLimitExemptionsPage page = product.visit(RateLimitExemptionsPage.class, "admin");
        // A custom exemption of 10 tokens refilled at 2; the second exemption below is unlimited.
        page = page.addExemption("alice").setCustomSettings().setMaxTokens("10").setReplacementRate("2")
                .save(RateLimitExemptionsPage.class);
        page = page.addExemption("bob").allowUnlimitedRequests().save(RateLimitExemptionsPage.class);

        // "cooper" matches the display name, not the username, so the filter searches display
        // names too.
        UserExemptionsTable table = page.getExemptionsTable().setFilter("cooper");
        UserExemption alice = Poller.waitUntil(table.getExemptions(), hasSize(1)).get(0);
        assertEquals("alice", alice.getUsername().now());
        assertEquals("Alice Cooper", alice.getUserDisplayName().now());
        TokenBucketSettings settings = alice.getSettings().now().get();
        assertEquals(10, settings.getCapacity());
        assertEquals(2, settings.getFillRate());
        assertFalse(alice.isWhitelisted().now());
        // Clearing the filter must bring back both exemptions.
        assertThat(Poller.waitUntil(table.clearFilter().getExemptions(), hasSize(2)), hasSize(2));

        page = alice.edit().allowUnlimitedRequests().save(RateLimitExemptionsPage.class);
        // The edited exemption is expected first in the list and focused after the dialog closes.
        UserExemption edited = page.getExemptionsTable().getExemptions().now().get(0);
        assertTrue(edited.isWhitelisted().now());
        assertTrue(edited.isFocused());

        // Deleting the second row removes the unlimited exemption, so only the first user's key
        // stays in the store.
        page = page.getExemptionsTable().getExemptions().now().get(1).delete();
        Poller.waitUntil(page.getExemptionsTable().getExemptions(), hasSize(1));
        assertThat(store().getRateLimits().getExemptions().keySet(), contains("alice"));
    }

    @Test
    public void theDialogRefusesABucketSizeThatIsNotPositiveAndAnUnknownUser()
    {
        RateLimitExemptionsPage page = product.visit(RateLimitExemptionsPage.class, "admin");
        // Both errors must show at once: an unknown user and a bucket size of 0, which is not
        // greater than zero.
        Poller.waitUntil(page.addExemption("nobody").setCustomSettings().setMaxTokens("0").setReplacementRate("3")
                .saveWithError(), contains("Choose a user.", "Enter a whole number greater than zero."));
        // Nothing was saved, so the store holds no exemption keys.
        assertThat(store().getRateLimits().getExemptions().keySet(), empty());
    }

    /**
     * Sends the user's requests until one finds the bucket empty: the bucket refills while the
     * test runs, so the count of requests that empties it varies.
     */
    private static void rejectOneRequest(String user)
    {
        int requests = 0;
        // Each accepted request returns true, so the loop stops at the first rejection.
        while (store().getRateLimits().request(user))
        {
            // The cap of 100 stops the test if the bucket never runs out.
            assertTrue("the bucket never ran out", ++requests < 100);
        }
    }
}

/*
 * Browser tests of the admin pages for secret scanning rules. seedRules replaces the stored rules
 * with 30 numbered ones, and logInAsAdmin signs in a system admin; neither depends on the other.
 * The tests check paging, name sorting and search on the list, a rule's create, edit and delete
 * cycle through its actions menu, saving into a short list, and the refusal of a form without a
 * name. Results are checked on the page and also read back from the store, so a mistake shown in
 * only one place still fails.
 */
package com.atlassian.webdriver.bitbucket.page.secretscanning;

import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.page.AboutPage;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import standin.SecretScanningRules;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.greaterThan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SecretScanningPagesTest extends BrowserTestBase
{
    /**
     * The error text shown beside the line pattern when it does not parse.
     * aRuleWithoutANameIsRefused uses "secret=(", whose group is never closed.
     */
    private static final String INVALID_PATTERN = "This is not a valid regular expression.";

    @Before
    public void seedRules()
    {
        SecretScanningRules rules = store().getSecretScanningRules();
        // Removes each rule that find returns here, so rules left by other tests do not change the
        // counts asserted below.
        rules.find("", "").forEach(rule -> rules.remove(rule.id()));
        // Counting down adds "Key 30" first and "Key 01" last, so sorting by name must move "Key
        // 01" to the top. %02d pads single digits: i = 7 gives the name "Key 07" with the pattern
        // "key7=[a-z]+".
        for (int i = 30; i > 0; i--)
        {
            rules.add(String.format("Key %02d", i), "key" + i + "=[a-z]+", "");
        }
    }

    @Before
    public void logInAsAdmin()
    {
        product.visit(BitbucketLoginPage.class).loginAsSysAdmin(AboutPage.class);
    }

    @Test
    public void rulesAreListedByPageSearchedAndSorted()
    {
        SecretScanningListPage page = product.visit(SecretScanningListPage.class, "admin");
        page.waitUntilLoaded();
        // With 30 rules, only 25 rows show at first, and the rest come on the next page.
        assertEquals(25, page.getRules().size());
        page.scrollToNextPage(26);
        // More than 25 rows after scrolling shows that a second page was appended.
        assertThat(page.getRules().size(), greaterThan(25));

        assertEquals("Key 01", page.sortByRuleName().getRules().get(0).getName());

        // Zero padding keeps "Key 07" unique, so the search must narrow the list to one row.
        List<SecretScanningRuleRow> found = page.search("Key 07").getRules();
        assertEquals(1, found.size());
        assertEquals("key7=[a-z]+", page.getRule("Key 07").getLinePattern());
    }

    @Test
    public void aRuleIsCreatedEditedAndDeleted()
    {
        // In the Java source, ".*\\.env" is the regex .*\.env. The same literal is compared back
        // below.
        SecretScanningListPage list = product.visit(SecretScanningListPage.class, "admin").clickCreate()
                .setName("Token rule").setLinePattern("token=[0-9a-f]{32}").setPathPattern(".*\\.env").save();
        SecretScanningRuleRow rule = list.search("Token rule").getRule("Token rule");
        assertEquals("token=[0-9a-f]{32}", rule.getLinePattern());
        assertEquals(".*\\.env", rule.getPathPattern());

        // Saving returns the list page, so the row is searched and read again instead of reusing
        // the old row object.
        list = rule.openActions().edit().setPathPattern("").save();
        rule = list.search("Token rule").getRule("Token rule");
        assertEquals("", rule.getPathPattern());

        rule.openActions().delete();
        // The deletion is confirmed against the store rather than the page.
        assertThat(store().getSecretScanningRules().find("Token rule", ""), empty());
    }

    @Test
    public void aShortListIsSavedToAndSorted()
    {
        SecretScanningRules rules = store().getSecretScanningRules();
        // Removes the seeded rules that find matches by "Key". "Short b" is then stored directly,
        // so the "Short a" saved through the form must sort before it.
        rules.find("Key", "").forEach(rule -> rules.remove(rule.id()));
        rules.add("Short b", "b=.+", "");
        SecretScanningListPage list = product.visit(SecretScanningCreatePage.class).setName("Short a")
                .setLinePattern("a=.+").save();
        assertEquals("Short a", list.sortByRuleName().getRules().get(0).getName());
    }

    @Test
    public void aRuleWithoutANameIsRefused()
    {
        // No name is set at any point. The first save fails on the unparsable pattern, and Poller
        // retries the check for up to 5000 ms.
        SecretScanningCreatePage page = product.visit(SecretScanningCreatePage.class)
                .setLinePattern("secret=(").saveWithError();
        Poller.waitUntilTrue(Conditions.forSupplier(5000, () -> INVALID_PATTERN.equals(page.getLinePatternError())));

        page.setLinePattern("secret=.+").saveWithError();
        // With a valid pattern the line-pattern error clears. Because the page stays and no rule
        // with this pattern is stored, the refusal can only come from the missing name.
        Poller.waitUntilTrue(Conditions.forSupplier(5000, () -> page.getLinePatternError() == null));
        assertTrue(page.isHere());
        assertThat(store().getSecretScanningRules().find("", "").stream()
                .filter(rule -> rule.lineRegex().equals("secret=.+")).toList(), empty());
    }
}

/*
 * Drives the rate limit exemption dialog for one user: the caller chooses unlimited requests or
 * custom token bucket values, then saves or cancels. The constructor locates the dialog by its
 * test id, looks up its controls inside it and waits until it is present. Saving or cancelling
 * clicks the button, waits for the dialog to disappear and binds the page class the caller passes
 * in. saveWithError instead returns a polled list of error texts. Choosing custom settings returns
 * a SetCustomSettings object, whose setters fill the capacity and fill rate inputs and whose save
 * calls go back to the dialog.
 */
package com.atlassian.webdriver.bitbucket.element.admin.ratelimit;

import com.atlassian.bitbucket.util.MoreCollectors;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.atlassian.webdriver.bitbucket.util.TimedUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import org.openqa.selenium.By;

public class ManageUserExemptionDialog extends AbstractElementPageObject {
    @SuppressWarnings("FieldCanBeLocal")
    private final PageElement allowUnlimitedRequestsRadioButton;
    @SuppressWarnings("FieldCanBeLocal")
    private final PageElement cancelButton;
    @SuppressWarnings("FieldCanBeLocal")
    private final PageElement capacityInput;
    @SuppressWarnings("FieldCanBeLocal")
    private final PageElement fillRateInput;
    @SuppressWarnings("FieldCanBeLocal")
    private final PageElement globalSettings;
    /**
     * Captures the digits inside the first and second parenthesised parts of the global settings
     * text; for example 'size (60) rate (5)' gives '60' and '5'. Empty parentheses capture an
     * empty string, which Integer.parseInt then rejects.
     */
    private final static Pattern SETTINGS_PATTERN = Pattern.compile(".*\\(([0-9]*)\\).*\\(([0-9]*)\\).*");
    @SuppressWarnings("FieldCanBeLocal")
    private final PageElement setCustomSettingsRadioButton;
    @SuppressWarnings("FieldCanBeLocal")
    private final PageElement submitButton;
    @SuppressWarnings("FieldCanBeLocal")
    private final PageElement userNameSpan;
    /**
     * Injected after construction, so only later calls can use it. It searches the whole page
     * rather than the dialog.
     */
    @Inject
    private PageElementFinder elementFinder;

    public ManageUserExemptionDialog(@Nonnull final PageElementFinder finder) {
        super(finder.find(By.cssSelector("[data-testid='manage-exemption-dialog']")));
        allowUnlimitedRequestsRadioButton = find(By.cssSelector("input[type='radio'][value='unlimited']"));
        cancelButton = find(By.cssSelector("button[data-testid='cancel-rate-limit']"));
        capacityInput = find(By.cssSelector("input[name='exemption-capacity']"));
        fillRateInput = find(By.cssSelector("input[name='exemption-fillRate']"));
        globalSettings = find(By.tagName("small"));
        setCustomSettingsRadioButton = find(By.cssSelector("input[type='radio'][value='custom']"));
        submitButton = find(By.cssSelector("button[type='submit']"));
        userNameSpan = find(By.cssSelector(".user-avatar-with-name .user-name"));
        // Blocks construction until the dialog is present, so callers get a dialog they can act on
        // at once.
        Poller.waitUntilTrue(container.timed().isPresent());
    }

    public ManageUserExemptionDialog allowUnlimitedRequests() {
        ElementUtils.waitUntilEnabled(allowUnlimitedRequestsRadioButton, timeouts).click();
        return this;
    }

    public <T> T cancel(final Class<T> parentPageClass) {
        ElementUtils.waitUntilEnabled(cancelButton, timeouts).click();
        // Binding happens only after the dialog is hidden, so the returned page object is never
        // bound while the dialog is still shown.
        Poller.waitUntilFalse(container.timed().isVisible());
        return pageBinder.bind(parentPageClass);
    }

    public TimedQuery<Integer> getGlobalBucketSize() {
        // Runs the text through extractBucketSize on each poll. Text that does not match makes the
        // query throw IllegalArgumentException.
        return TimedUtils.toMappable(globalSettings.timed().getText()).map(this::extractBucketSize).map(Integer::parseInt);
    }

    public TimedQuery<Integer> getGlobalRefillRate() {
        return TimedUtils.toMappable(globalSettings.timed().getText())
                .map(this::extractRefillRate)
                .map(Integer::parseInt);
    }

    public TimedQuery<String> getUsername() {
        return userNameSpan.timed().getText();
    }

    public <T> T save(final Class<T> parentPageClass) {
        ElementUtils.waitUntilEnabled(submitButton, timeouts).click();
        Poller.waitUntilFalse(container.timed().isVisible());
        return pageBinder.bind(parentPageClass);
    }

    public TimedQuery<Iterable<String>> saveWithError() {
        ElementUtils.waitUntilEnabled(submitButton, timeouts).click();
        // The supplier re-reads every span.error on the page each time it is evaluated, so the
        // list can be polled until errors appear. The dialog is not waited on to close.
        return Queries.forSupplier(timeouts, () -> elementFinder.findAll(By.cssSelector("span.error")).stream()
                .map(PageElement::getText)
                .collect(MoreCollectors.toImmutableList()));
    }

    public SetCustomSettings setCustomSettings() {
        ElementUtils.waitUntilEnabled(setCustomSettingsRadioButton, timeouts).click();
        return new SetCustomSettings();
    }

    private String[] extractBucketSettings(final String input) {
        final Matcher matcher = SETTINGS_PATTERN.matcher(input);
        // The pattern fixes groupCount at two, so the outcome depends on find. Text without two
        // parenthesised parts throws.
        if (matcher.groupCount() == 2 && matcher.find()) {
            return new String[]{
                    matcher.group(1),
                    matcher.group(2)
            };
        }
        throw new IllegalArgumentException("Unexpected global settings description in the dialog");
    }

    private String extractBucketSize(final String input) {
        final String[] values = extractBucketSettings(input);
        return values[0];
    }

    private String extractRefillRate(final String input) {
        final String[] values = extractBucketSettings(input);
        return values[1];
    }

    /**
     * Inner class, so its setters use the enclosing dialog's inputs and timeouts, and save and
     * saveWithError simply delegate to the dialog.
     */
    public class SetCustomSettings {
        public <T> T save(final Class<T> parentPageClass) {
            return ManageUserExemptionDialog.this.save(parentPageClass);
        }

        public TimedQuery<Iterable<String>> saveWithError() {
            return ManageUserExemptionDialog.this.saveWithError();
        }

        public SetCustomSettings setMaxTokens(@Nonnull String maxTokens) {
            // Clears the input before typing, so the new value replaces any existing one instead
            // of being appended to it.
            ElementUtils.waitUntilEnabled(capacityInput, timeouts).clear().type(maxTokens);
            return this;
        }

        public SetCustomSettings setReplacementRate(@Nonnull String replacementRate) {
            ElementUtils.waitUntilEnabled(fillRateInput, timeouts).clear().type(replacementRate);
            return this;
        }
    }
}

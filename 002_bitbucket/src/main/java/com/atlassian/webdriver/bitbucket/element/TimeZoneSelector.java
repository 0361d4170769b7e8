package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;

import java.time.ZoneId;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Select2 time zone picker. Option values are zone IDs, and the default option has a blank value.
 */
public class TimeZoneSelector extends IdSelect2<TimeZoneSelector, TimeZoneOption> {
    public static final String ID = "s2id_timezone";

    public TimeZoneSelector(@Nonnull final PageElement container) {
        super(container, TimeZoneOption.class);
    }

    /**
     * Clears the Time zone selection.
     *
     * @return this object for fluent calls
     */
    public TimeZoneSelector clearTimeZone() {
        // Typing "Default" filters the list down so the default option can be found. If it isn't
        // found, the selection is left unchanged without error.
        openOptions();
        clearFilter();
        type("Default");
        final TimeZoneOption option = findOption(tzOption -> tzOption.getCssClasses().contains("default-option"));
        if (option != null) {
            selectOption(option);
        }
        return self();
    }

    /**
     * Returns the ID of the currently selected time zone. Empty for the default time zone
     *
     * @return an optional value
     */
    public Optional<ZoneId> getTimeZone() {
        // A blank or whitespace-only value gives empty. Any other value goes to ZoneId.of, which
        // throws DateTimeException for an invalid ID.
        return Optional.ofNullable(StringUtils.stripToNull(getSelectedOption().getValue()))
                .map(ZoneId::of);
    }

    /**
     * Types the text to filter the available time zones.
     *
     * @param value text to enter
     * @return this for chaining
     */
    public TimeZoneSelector filter(String value) {
        openOptions().type(value);
        return self();
    }

    /**
     * Finds and selects the option with the given ID.
     *
     * @param zoneId the ID of the timezone to select
     * @return this for chaining
     */
    public TimeZoneSelector setTimeZone(@Nonnull ZoneId zoneId) {
        // If no option matches, this silently does nothing.
        final TimeZoneOption option = findOption(zoneId);
        if (option != null) {
            selectOption(option);
        }
        return self();
    }

    /**
     * Finds the option with the given ID.
     *
     * @param zoneId the ID of the {@link TimeZoneOption} to find
     * @return the option or {@code null} if there was no option with the specified ID
     */
    @Nullable
    private TimeZoneOption findOption(@Nonnull ZoneId zoneId) {
        // Matches the ID string exactly. "Europe/Paris" matches only an option whose value is
        // "Europe/Paris", not another ID for the same zone.
        return findOption(option -> zoneId.getId().equals(option.getValue()));
    }

    private TimeZoneOption getSelectedOption() {
        // Assumes at least one option is selected. Otherwise next() throws NoSuchElementException.
        return getSelectedOptions().now().iterator().next();
    }
}

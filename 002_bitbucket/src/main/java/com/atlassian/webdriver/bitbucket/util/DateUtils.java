/*
 * Builds expected date strings and Hamcrest matchers for asserting how a UI renders server
 * timestamps. Input timestamps are parsed with a numeric-offset ISO-like pattern into
 * ZonedDateTime. Each FormatType then either reformats that instant with a display pattern in a
 * chosen zone (DateTimeFormatType) or compares instants directly (InstantFormatType). Display
 * formatters take the JVM's zone at construction, and withTimeZone yields a copy for another zone
 * rather than changing the shared constants.
 */
package com.atlassian.webdriver.bitbucket.util;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Optional;

import javax.annotation.Nonnull;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeDiagnosingMatcher;

/**
 * Utilities for testing code that formats dates
 */
public class DateUtils {

    /**
     * These constants are built once, so their zone is ZoneId.systemDefault() as it stood when the
     * class was loaded; a later change to the default zone only takes effect through withTimeZone.
     */
    public static final FormatType DATE_TIME = new DateTimeFormatType("dd MMM - hh:mm a");
    public static final FormatType FULL = new DateTimeFormatType("dd MMMM yyyy hh:mm a");
    public static final FormatType LONG = new DateTimeFormatType("dd MMMM yyyy");
    public static final FormatType SHORT = new DateTimeFormatType("dd MMM yyyy");
    public static final FormatType TIME_ONLY = new DateTimeFormatType("hh:mm a");
    /**
     * Matches by instant and ignores any zone passed to withTimeZone.
     */
    public static final FormatType TIME_STAMP = new InstantFormatType();

    /**
     * The server and test patterns are the same text, so both parsers accept exactly the same
     * input; Z expects a numeric offset such as +0000 or -0800.
     */
    private static final DateTimeFormatter SERVER_TIMESTAMP_PATTERN = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    private static final DateTimeFormatter TEST_TIMESTAMP_PATTERN = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    /**
     * Throws DateTimeParseException when the text does not fit the pattern; the resulting zone is
     * the fixed offset read from the text.
     */
    @Nonnull
    public static ZonedDateTime parseServerTimestamp(@Nonnull String in) {
        return SERVER_TIMESTAMP_PATTERN.parse(in, ZonedDateTime::from);
    }

    @Nonnull
    public static ZonedDateTime parseTestTimestamp(@Nonnull String in) {
        return TEST_TIMESTAMP_PATTERN.parse(in, ZonedDateTime::from);
    }

    /**
     * There is one implementation per display style: callers pick a constant, optionally rezone
     * it, then either format a timestamp string for comparison or obtain a matcher.
     */
    public interface FormatType {
        /**
         * Takes a timestamp in the parse pattern and returns it as this style would display it.
         */
        String formatTimestamp(@Nonnull String timestamp);

        /**
         * We want to format the time in the same format as the server, but in the local system time zone and based on
         * our chosen DateTimeFormatter. The format is based on the {@link FormatType} chosen, while the time zone
         * is always the local system time zone ({@link ZoneId#systemDefault()}). The exception is when a particular
         * timezone has been supplied through the {@link #withTimeZone(ZoneId)} method, in which case that
         * timezone will be used.
         *
         * @param expectedTimestamp the server timestamp to format for comparison. Must not be {@code null}.
         * @return a Hamcrest matcher, never {@code null}.
         */
        @Nonnull
        Matcher<String> matchesTimestamp(@Nonnull String expectedTimestamp);

        /**
         * Same as the String overload but for an already-parsed time; the String overloads parse
         * and delegate here.
         */
        @Nonnull
        Matcher<String> matchesTimestamp(@Nonnull ZonedDateTime expectedTimestamp);

        /**
         * Returns a FormatType for the given zone; an implementation may return the same instance.
         */
        @Nonnull
        FormatType withTimeZone(@Nonnull ZoneId timeZone);

        @Nonnull
        FormatType withTimeZone(@Nonnull Optional<? extends ZoneId> timeZone);
    }

    private static class InstantFormatType implements FormatType {
        @Override
        public String formatTimestamp(@Nonnull String timestamp) {
            // Round-trips through the server pattern, so the output keeps the offset that was in
            // the input.
            return SERVER_TIMESTAMP_PATTERN.format(parseServerTimestamp(timestamp));
        }

        @Override
        @Nonnull
        public Matcher<String> matchesTimestamp(@Nonnull String expectedTimestamp) {
            return matchesTimestamp(parseTestTimestamp(expectedTimestamp));
        }

        @Override
        @Nonnull
        public Matcher<String> matchesTimestamp(@Nonnull final ZonedDateTime expectedTimestamp) {
            return new TypeSafeDiagnosingMatcher<String>() {
                private String toString(ZonedDateTime time) {
                    // Renders "pattern text [epoch millis]" so failure output shows both the
                    // readable form and the exact instant.
                    return String.format("%s [%d]", format(time), time.toInstant().toEpochMilli());
                }

                @Override
                protected boolean matchesSafely(String item, Description mismatchDescription) {
                    try {
                        // The actual text must itself be in the server pattern; anything else
                        // lands in the catch, and the raw text is reported.
                        final ZonedDateTime actual = parse(item);
                        // Compares instants rather than ZonedDateTime equality, so 10:00:00+0000
                        // and 12:00:00+0200 on the same day match even though their offsets
                        // differ.
                        if (expectedTimestamp.toInstant().equals(actual.toInstant())) {
                            return true;
                        }
                        mismatchDescription.appendValue(toString(actual));
                        return false;
                    } catch (DateTimeParseException e) {
                        mismatchDescription.appendValue(item);
                        return false;
                    }
                }

                @Override
                public void describeTo(Description description) {
                    description.appendValue(toString(expectedTimestamp));
                }
            };
        }

        @Override
        @Nonnull
        public FormatType withTimeZone(@Nonnull ZoneId timeZone) {
            // An instant carries no zone, so every zone request returns this unchanged.
            return this;
        }

        @Override
        @Nonnull
        public FormatType withTimeZone(@Nonnull Optional<? extends ZoneId> timeZone) {
            return this;
        }

        private static String format(final ZonedDateTime data) {
            return SERVER_TIMESTAMP_PATTERN.format(data);
        }

        private static ZonedDateTime parse(final String data) {
            return SERVER_TIMESTAMP_PATTERN.parse(data, ZonedDateTime::from);
        }
    }

    private static class DateTimeFormatType implements FormatType {
        private final DateTimeFormatter formatter;
        private final ZoneId timeZone;

        private DateTimeFormatType(String pattern) {
            // Captures the system zone at construction time.
            this(DateTimeFormatter.ofPattern(pattern), ZoneId.systemDefault());
        }

        private DateTimeFormatType(DateTimeFormatter formatter, ZoneId timeZone) {
            this.formatter = formatter;
            this.timeZone = timeZone;
        }

        @Override
        public String formatTimestamp(@Nonnull String timestamp) {
            // Converts to this type's zone before formatting; for example, 13:45:00+0000 with
            // TIME_ONLY in a +02:00 zone yields 03:45 PM.
            return formatter.format(parseTestTimestamp(timestamp).withZoneSameInstant(timeZone));
        }

        /**
         * See {@link FormatType#matchesTimestamp(String)}.
         */
        @Nonnull
        @Override
        public Matcher<String> matchesTimestamp(@Nonnull String expectedTimestamp) {
            return matchesTimestamp(parseTestTimestamp(expectedTimestamp));
        }

        @Override
        @Nonnull
        public Matcher<String> matchesTimestamp(@Nonnull ZonedDateTime expectedTimestamp) {
            // The expected text is computed once, when the matcher is created, after moving to
            // this zone and dropping seconds and smaller units.
            final String expectedTime = formatter.format(expectedTimestamp.withZoneSameInstant(timeZone)
                                                                          .truncatedTo(ChronoUnit.MINUTES));

            return new TypeSafeDiagnosingMatcher<String>() {
                @Override
                protected boolean matchesSafely(String item, Description mismatchDescription) {
                    // Case is ignored so AM/PM markers compare equal in whatever case the page
                    // renders them.
                    if (item.equalsIgnoreCase(expectedTime)) {
                        return true;
                    }
                    mismatchDescription.appendValue(item);
                    return false;
                }

                @Override
                public void describeTo(Description description) {
                    description.appendValue(expectedTime);
                }
            };
        }

        @Override
        @Nonnull
        public FormatType withTimeZone(@Nonnull ZoneId timeZone) {
            // An equal zone returns the same instance; otherwise the formatter is shared with a
            // new instance.
            if (this.timeZone.equals(timeZone)) {
                return this;
            }
            return new DateTimeFormatType(formatter, timeZone);
        }

        @Override
        @Nonnull
        public FormatType withTimeZone(@Nonnull Optional<? extends ZoneId> timeZone) {
            if (timeZone.isPresent()) {
                return withTimeZone(timeZone.get());
            }
            // An empty Optional resets to the current system zone rather than keeping this
            // instance's zone.
            return withTimeZone(ZoneId.systemDefault());
        }
    }
}

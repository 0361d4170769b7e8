package com.atlassian.webdriver.bitbucket.hamcrest;

import com.atlassian.webdriver.bitbucket.element.IdOption;
import com.atlassian.webdriver.bitbucket.element.UserOption;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.hamcrest.FeatureMatcher;
import org.hamcrest.Matcher;
import org.hamcrest.Matchers;

/**
 * Matchers for {@link IdOption} and {@link UserOption} instances.
 *
 */
public class OptionMatchers
{
    /**
     * The throw also blocks reflective instantiation of this holder of static factories.
     */
    private OptionMatchers()
    {
        throw new UnsupportedOperationException("Do not instantiate " + getClass().getSimpleName());
    }

    /**
     * Matches an {@link IdOption} with the given ID.
     *
     * @param expectedId the expected ID, may be null
     * @return a non-null matcher instance
     */
    @Nonnull
    public static Matcher<IdOption> withId( @Nullable final String expectedId )
    {
        // Matchers.is with a null expected value matches only a null ID, so null is accepted here,
        // unlike in withUsername.
        return withIdThat( Matchers.is( expectedId ) );
    }

    /**
     * Matches an {@link IdOption} with an ID matching the given matcher.
     *
     * @param idMatcher a matcher for matching the ID, cannot be null
     * @return a non-null matcher instance
     */
    @Nonnull
    public static Matcher<IdOption> withIdThat( @Nonnull final Matcher<String> idMatcher )
    {
        // Checked when the matcher is built, so a null fails here rather than later inside an
        // assertion.
        Objects.requireNonNull( idMatcher, "idMatcher" );
        // Hamcrest prints these labels, e.g. "ID that is "a"" as the expectation and "id was "b""
        // as the mismatch.
        return new FeatureMatcher<IdOption, String>( idMatcher, "ID that", "id" )
        {
            @Override
            protected String featureValueOf( final IdOption actual )
            {
                return actual.getId();
            }
        };
    }

    /**
     * Matches a {@link UserOption} with the given username.
     *
     * @param expectedUsername the expected username, cannot be null
     * @return a non-null matcher instance
     */
    @Nonnull
    public static Matcher<UserOption> withUsername( @Nonnull final String expectedUsername )
    {
        // Unlike withId, a null expected username is rejected before any matcher is built.
        Objects.requireNonNull( expectedUsername, "expectedUsername" );
        return withUsernameThat( Matchers.is( expectedUsername ) );
    }

    /**
     * Matches a {@link UserOption} with a username matching the given matcher.
     *
     * @param usernameMatcher a matcher for matching the username, cannot be null
     * @return a non-null matcher instance
     */
    @Nonnull
    public static Matcher<UserOption> withUsernameThat( @Nonnull final Matcher<String> usernameMatcher )
    {
        Objects.requireNonNull( usernameMatcher, "usernameMatcher" );
        // Failure output reads e.g. "username that is "bob"" with mismatch "username was "alice"".
        return new FeatureMatcher<UserOption, String>( usernameMatcher, "username that", "username" )
        {
            @Override
            protected String featureValueOf( final UserOption actual )
            {
                return actual.getUsername();
            }
        };
    }
}

package com.atlassian.webdriver.bitbucket.matchers;

import com.atlassian.webdriver.bitbucket.element.RecentReposDropdown;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.hamcrest.FeatureMatcher;
import org.hamcrest.Matcher;
import org.hamcrest.Matchers;

/**
 * Matchers for verifying repositories on the {@link RecentReposDropdown} element.
 */
public class RecentRepositoriesMatchers {

    private RecentRepositoriesMatchers() {
        throw new UnsupportedOperationException("Do not instantiate " + getClass().getSimpleName());
    }

    /**
     * Matcher for a recent repository
     *
     * @param expectedProjectKey     the expected project key; can be null
     * @param expectedRepositorySlug the expected repository slug; can be null
     * @return a matcher on a recent repository
     */
    @Nonnull
    public static Matcher<RecentReposDropdown.RecentRepo> recentRepository(@Nullable final String expectedProjectKey,
                                                       @Nullable final String expectedRepositorySlug) {
        // Both must hold. A null argument is not a wildcard: it matches only a repository whose
        // value is null.
        return Matchers.allOf(withProjectKey(expectedProjectKey),
                     withRepositorySlug(expectedRepositorySlug));
    }

    @Nonnull
    public static Matcher<RecentReposDropdown.RecentRepo> withProjectKey(@Nullable final String expectedProjectKey) {
        // Failure reads e.g. "project key is "PRJ"" with mismatch "projectKey was "OTHER"".
        return new FeatureMatcher<RecentReposDropdown.RecentRepo, String>(Matchers.is(expectedProjectKey), "project key", "projectKey") {
            @Override
            protected String featureValueOf(final RecentReposDropdown.RecentRepo actual) {
                return actual.getProjectKey();
            }
        };
    }

    @Nonnull
    public static Matcher<RecentReposDropdown.RecentRepo> withRepositorySlug(@Nullable final String expectedRepositorySlug) {
        // The value is read from getRepoSlug, while the mismatch label says "repositorySlug".
        return new FeatureMatcher<RecentReposDropdown.RecentRepo, String>(Matchers.is(expectedRepositorySlug), "repository slug", "repositorySlug") {
            @Override
            protected String featureValueOf(final RecentReposDropdown.RecentRepo actual) {
                return actual.getRepoSlug();
            }
        };
    }
}

/*
 * Builds Hamcrest matchers for audit-log rows on the audit page. Each public factory returns an
 * anonymous TypeSafeMatcher that reads one property of an AuditPage.AuditRow and compares it to
 * the expected string, ignoring case. Affected objects are checked by wrapping the private
 * per-object text matcher in hasItem, so a row matches when any one of its objects fits.
 * TypeSafeMatcher rejects null items before matchesSafely runs, so the getters are only called on
 * actual rows.
 */
package com.atlassian.webdriver.bitbucket.matchers;

import com.atlassian.webdriver.bitbucket.page.admin.repo.AuditPage;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.hamcrest.TypeSafeMatcher;

public class AuditRowMatchers
{

    /**
     * Throws on every call, reflective ones included, so the class can only be used through its
     * static factories.
     */
    private AuditRowMatchers()
    {
        throw new UnsupportedOperationException(getClass().getName()
                + " is a utility class and should not be instantiated");
    }

    public static Matcher<AuditPage.AuditRow> withAffectedObject(final String affectedObject)
    {
        return new TypeSafeMatcher<AuditPage.AuditRow>()
        {
            // Built once per returned matcher and shared by describeTo and matchesSafely, so the
            // failure text describes exactly the check performed. hasItem succeeds on the first
            // affected object whose text fits, and fails on an empty list.
            private final Matcher<Iterable<? super AuditPage.AffectedObject>> affectedObjectsMatcher = Matchers
                    .hasItem(AuditRowMatchers.withText(affectedObject));

            @Override
            protected void describeMismatchSafely(AuditPage.AuditRow item, Description mismatchDescription)
            {
                // Reports the whole row through its string form rather than only its
                // affected-object list.
                mismatchDescription.appendValue(item);
            }

            @Override
            public void describeTo(Description description)
            {
                description.appendText("with affected objects : ");
                affectedObjectsMatcher.describeTo(description);
            }

            @Override
            protected boolean matchesSafely(AuditPage.AuditRow item)
            {
                return affectedObjectsMatcher.matches(item.getAffectedObjects());
            }
        };
    }

    public static Matcher<AuditPage.AuditRow> withAuthor(final String author)
    {
        return new TypeSafeMatcher<AuditPage.AuditRow>()
        {
            @Override
            protected void describeMismatchSafely(AuditPage.AuditRow item, Description mismatchDescription)
            {
                mismatchDescription.appendValue(item);
            }

            @Override
            public void describeTo(Description description)
            {
                description.appendText("with author : " + author);

            }

            @Override
            protected boolean matchesSafely(AuditPage.AuditRow item)
            {
                // Compares ignoring case, so an expected author of "Admin" matches a row whose
                // username is "admin". A null expected author never matches, because
                // equalsIgnoreCase returns false for null.
                return item.getUsername().equalsIgnoreCase(author);
            }
        };
    }

    /**
     * Like withSummary, this matcher does not override describeMismatchSafely, so failures use
     * TypeSafeMatcher's default mismatch text for the row.
     */
    public static Matcher<AuditPage.AuditRow> withCategory(final String category)
    {
        return new TypeSafeMatcher<AuditPage.AuditRow>()
        {
            @Override
            public void describeTo(Description description)
            {
                description.appendText("with category : " + category);

            }

            @Override
            protected boolean matchesSafely(AuditPage.AuditRow item)
            {
                return item.getCategory().equalsIgnoreCase(category);
            }
        };
    }

    public static Matcher<AuditPage.AuditRow> withSummary(final String summary)
    {
        return new TypeSafeMatcher<AuditPage.AuditRow>()
        {
            @Override
            public void describeTo(Description description)
            {
                description.appendText("with summary : " + summary);
            }

            @Override
            protected boolean matchesSafely(AuditPage.AuditRow item)
            {
                return item.getSummary().equalsIgnoreCase(summary);
            }
        };
    }

    private static Matcher<AuditPage.AffectedObject> withText(final String text)
    {
        return new TypeSafeMatcher<AuditPage.AffectedObject>()
        {

            @Override
            protected boolean matchesSafely(AuditPage.AffectedObject item)
            {
                // Whole-text equality ignoring case; a partial text such as a prefix does not
                // match.
                return item.getText().equalsIgnoreCase(text);
            }

            @Override
            protected void describeMismatchSafely(AuditPage.AffectedObject item, Description mismatchDescription)
            {
                mismatchDescription.appendValue(item);
            }

            @Override
            public void describeTo(Description description)
            {
                description.appendText("Affected object : " + text);
            }
        };
    }
}

/*
 * Wraps a row of the applinks table and adds a Hamcrest matcher that picks out the row of one
 * application link, reusing the base row's id check rather than reading the row itself.
 */
package com.atlassian.webdriver.applinks.component.v3;

import com.atlassian.applinks.api.ApplicationId;
import com.atlassian.pageobjects.elements.PageElement;

import javax.annotation.Nonnull;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;

/**
 * A row of the v3 applinks table ({@code #agent-table}).
 */
public class ApplicationLinkTableRow extends ApplinkRow
{
    public ApplicationLinkTableRow(@Nonnull PageElement tr)
    {
        super(tr);
    }

    public static Matcher<ApplicationLinkTableRow> hasApplink(@Nonnull final ApplicationId id)
    {
        return new TypeSafeMatcher<ApplicationLinkTableRow>()
        {
            @Override
            protected boolean matchesSafely(ApplicationLinkTableRow row)
            {
                // Delegates to the Guava predicate, which compares the id's string form with the
                // row's data-application-id attribute.
                return hasApplinkWithId(id).apply(row);
            }

            @Override
            public void describeTo(Description description)
            {
                description.appendText("row of application link ").appendValue(id);
            }
        };
    }
}

/*
 * Supplies a Hamcrest matcher that checks a drop-down item's data-action value by equality, so a
 * failed assertion describes the item by its action rather than by its element.
 */
package com.atlassian.webdriver.applinks.component;

import org.hamcrest.FeatureMatcher;
import org.hamcrest.Matcher;
import org.hamcrest.Matchers;

/**
 * Matchers for {@link DropDownItem}.
 */
public final class DropDownItemMatchers
{
    private DropDownItemMatchers()
    {
        // Throws even when reached through reflection, since the class only holds static
        // factories.
        throw new AssertionError("Do not instantiate " + getClass().getSimpleName());
    }

    public static Matcher<DropDownItem> hasAction(final String action)
    {
        return new FeatureMatcher<DropDownItem, String>(Matchers.equalTo(action), "drop-down item with action", "action")
        {
            @Override
            protected String featureValueOf(DropDownItem item)
            {
                return item.getAction();
            }
        };
    }
}

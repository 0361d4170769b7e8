// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements.testing;

import com.atlassian.pageobjects.elements.PageElement;

import org.hamcrest.FeatureMatcher;
import org.hamcrest.Matcher;
import org.hamcrest.Matchers;

public final class PageElementMatchers
{
    private PageElementMatchers()
    {
    }

    public static Matcher<PageElement> withText(String text)
    {
        return new FeatureMatcher<PageElement, String>(Matchers.equalTo(text), "element with text", "text")
        {
            @Override
            protected String featureValueOf(PageElement element)
            {
                return element.getText();
            }
        };
    }
}

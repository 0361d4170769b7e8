// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements;

import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;

import org.openqa.selenium.Point;

/**
 * The waiting side of a {@link PageElement}: each member is read again until it holds or the
 * element's timeout ends. Values of an element that is not there read as null.
 */
public interface TimedElement
{
    TimedCondition isPresent();

    TimedCondition isVisible();

    TimedCondition isEnabled();

    TimedCondition isSelected();

    TimedCondition hasClass(String className);

    TimedCondition hasText(String text);

    TimedCondition hasAttribute(String name, String value);

    TimedQuery<String> getText();

    TimedQuery<String> getValue();

    TimedQuery<String> getAttribute(String name);

    TimedQuery<Point> getLocation();
}

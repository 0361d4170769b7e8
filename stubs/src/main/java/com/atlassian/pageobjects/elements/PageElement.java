// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements;

import com.atlassian.pageobjects.elements.search.PageElementSearch;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import java.util.Set;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebElement;

/**
 * An element of the page. Its plain methods act now and throw when the element is not there,
 * except the {@code is*} checks, which answer false; {@link #timed()} waits.
 */
public interface PageElement extends PageElementFinder
{
    boolean isPresent();

    boolean isVisible();

    boolean isEnabled();

    boolean isSelected();

    boolean hasClass(String className);

    /**
     * @return the element's classes, in the order of its {@code class} attribute
     */
    Set<String> getCssClasses();

    boolean hasAttribute(String name, String value);

    String getText();

    String getTagName();

    String getValue();

    String getAttribute(String name);

    String getId();

    Point getLocation();

    Dimension getSize();

    PageElement click();

    PageElement type(CharSequence... keys);

    PageElement select();

    PageElement toggle();

    PageElement clear();

    TimedElement timed();

    /**
     * @return a search that starts at this element
     */
    PageElementSearch search();

    PageElementJavascript javascript();

    PageElement withTimeout(TimeoutType timeoutType);

    WebElement asWebElement();
}

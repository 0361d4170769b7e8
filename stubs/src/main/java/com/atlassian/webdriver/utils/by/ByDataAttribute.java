// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.webdriver.utils.by;

import org.openqa.selenium.By;

/**
 * Locators by HTML5 data attributes.
 */
public final class ByDataAttribute
{
    private ByDataAttribute()
    {
    }

    /**
     * @return elements whose {@code data-<name>} attribute equals the value
     */
    public static By byData(String name, String value)
    {
        return By.cssSelector("[data-" + name + "='" + value.replace("'", "\\'") + "']");
    }

    /**
     * @return elements that have a {@code data-<name>} attribute
     */
    public static By byData(String name)
    {
        return By.cssSelector("[data-" + name + "]");
    }
}

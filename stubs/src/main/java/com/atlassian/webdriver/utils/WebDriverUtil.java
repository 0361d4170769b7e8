// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.webdriver.utils;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WrapsDriver;

public final class WebDriverUtil
{
    private WebDriverUtil()
    {
    }

    /**
     * @return the driver, or the driver it wraps, as the given type
     * @throws ClassCastException when neither is one
     */
    public static <T> T as(WebDriver driver, Class<T> type)
    {
        if (type.isInstance(driver))
        {
            return type.cast(driver);
        }
        if (driver instanceof WrapsDriver)
        {
            return as(((WrapsDriver) driver).getWrappedDriver(), type);
        }
        throw new ClassCastException(driver.getClass().getName() + " is no " + type.getName());
    }
}

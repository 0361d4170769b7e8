// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.webdriver;

import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

/**
 * The browser session the tester drives: a WebDriver that also runs scripts.
 */
public class AtlassianWebDriver extends ChromeDriver
{
    public AtlassianWebDriver(ChromeDriverService service, ChromeOptions options)
    {
        super(service, options);
    }
}

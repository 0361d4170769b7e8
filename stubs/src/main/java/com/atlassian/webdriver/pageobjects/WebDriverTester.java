// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.webdriver.pageobjects;

import com.atlassian.webdriver.AtlassianWebDriver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

/**
 * Starts headless Chromium through ChromeDriver. The settings {@code webdriver.chrome.binary}
 * and {@code webdriver.chrome.driver} name the programs ({@code /usr/bin/chromium} and
 * {@code /usr/bin/chromedriver} by default).
 */
public class WebDriverTester
{
    private final AtlassianWebDriver driver;

    public WebDriverTester()
    {
        ChromeOptions options = new ChromeOptions();
        options.setBinary(System.getProperty("webdriver.chrome.binary", "/usr/bin/chromium"));
        try
        {
            options.addArguments("--headless=new", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage",
                    "--disable-quic", "--no-first-run", "--disable-background-networking",
                    "--disable-component-update", "--disable-sync", "--window-size=1400,1000",
                    "--user-data-dir=" + Files.createTempDirectory("chromium").toString());
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        ChromeDriverService service = new ChromeDriverService.Builder()
                .usingDriverExecutable(new File(System.getProperty("webdriver.chrome.driver", "/usr/bin/chromedriver")))
                .build();
        driver = new AtlassianWebDriver(service, options);
    }

    public AtlassianWebDriver getDriver()
    {
        return driver;
    }
}

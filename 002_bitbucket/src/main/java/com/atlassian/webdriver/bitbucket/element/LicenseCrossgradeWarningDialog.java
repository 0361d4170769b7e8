/*
 * Page object for the crossgrade warning dialog and the app list page that its Show apps button
 * opens in a new window. showApps records the current window handle, opens the new window,
 * switches the driver to it and hands the original handle to AppListPage. closeWindow on that page
 * closes the window, switches back to the recorded handle and binds the dialog again, so the two
 * must be used in that order.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.pageobjects.elements.timeout.Timeouts;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

import javax.inject.Inject;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

@SuppressWarnings({ "UnusedDeclaration", "FieldCanBeLocal" })
public class LicenseCrossgradeWarningDialog extends Dialog2
{
    @ElementBy (cssSelector = "button.show-apps")
    private PageElement showAppsButton;

    public LicenseCrossgradeWarningDialog()
    {
        super(By.id("apps-crossgrade-warning-dialog"));
    }

    // These overrides give this dialog's cancel link and main action button locators.
    @Override
    By getCancelLinkLocator()
    {
        return By.cssSelector("a.cancel");
    }

    @Override
    By getMainActionLocator()
    {
        return By.name("confirmWarning");
    }

    /**
     * Clicks on the "Show apps" button, which opens a new browser window, and switches the driver to that new window.
     *
     * @return the page object for the opened page.
     */
    public AppListPage showApps()
    {
        final String currentWindow = driver.getWindowHandle();
        showAppsButton.click();

        // Takes the last handle as the new window and asserts it differs from the original,
        // failing the test if no new window appeared.
        final String newWindow = Iterables.getLast(driver.getWindowHandles());
        Assert.assertThat("Expected a new browser window", newWindow, Matchers.not(currentWindow));

        driver.switchTo().window(newWindow);

        // The origin handle is passed as a constructor argument so the app page can switch back
        // later.
        return pageBinder.bind(AppListPage.class, currentWindow);
    }

    public static class AppListPage {

        private final String originWindow;

        @ElementBy(cssSelector = "h2")
        private PageElement header;

        @ElementBy(cssSelector = "ul#app-list li")
        private Iterable<PageElement> appListItems;

        @Inject
        private WebDriver driver;

        @Inject
        private PageBinder pageBinder;

        @Inject
        private Timeouts timeouts;

        public AppListPage(final String originWindow)
        {
            this.originWindow = originWindow;
        }

        public TimedQuery<String> getHeaderText()
        {
            return header.timed().getText();
        }

        public TimedQuery<List<String>> getAppListItemsTexts()
        {
            // The supplier rebuilds the list on each poll, so the query sees items added after
            // binding.
            return Queries.forSupplier(timeouts, () ->
                    Lists.newArrayList(Iterables.transform(appListItems, element -> element.getText())),
                    TimeoutType.DEFAULT);
        }

        /**
         * Closes the current window and switches back to the original page that opened the current one.
         *
         * @return A {@code LicenseCrossgradeWarningDialog} reference to the original dialog, that opened the current
         * page.
         */
        public LicenseCrossgradeWarningDialog closeWindow()
        {
            // Closing first leaves the driver with no current window until it switches back to
            // originWindow.
            driver.close();
            driver.switchTo().window(originWindow);
            return pageBinder.bind(LicenseCrossgradeWarningDialog.class);
        }

    }
}

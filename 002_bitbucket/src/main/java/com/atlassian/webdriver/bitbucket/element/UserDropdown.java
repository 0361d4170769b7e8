/*
 * Page object for a user dropdown. The current username is read through BitbucketTestedProduct
 * using the driver as a JavascriptExecutor, and login state is derived from it. Clicking the
 * trigger binds the opened aui-dropdown2 menu as UserDropdownItems.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.webdriver.bitbucket.BitbucketTestedProduct;
import com.atlassian.webdriver.utils.WebDriverUtil;

import jakarta.annotation.Nonnull;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;

public class UserDropdown extends LegacyElementPageObject {

    public UserDropdown(@Nonnull PageElement element) {
        super(element);
    }

    public UserDropdown(By locator, WebDriverLocatable parent) {
        super(locator, parent);
    }

    public String getCurrentUsername() {
        // The username comes from script run in the page, not from the dropdown's own elements.
        return BitbucketTestedProduct.getCurrentUserName(WebDriverUtil.as(driver, JavascriptExecutor.class));
    }

    public boolean isLoggedIn() {
        // A null username is taken to mean no user is logged in.
        return getCurrentUsername() != null;
    }

    public UserDropdownItems clickTrigger() {
        find(By.className("user-dropdown-trigger")).click();
        // The menu is searched within this dropdown element after the click.
        return find(By.className("aui-dropdown2"), UserDropdownItems.class);
    }

}

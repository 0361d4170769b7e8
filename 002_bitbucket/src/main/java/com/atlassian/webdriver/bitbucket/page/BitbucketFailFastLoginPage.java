package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.DelayedBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.google.common.base.Supplier;

import org.hamcrest.Matchers;
import org.openqa.selenium.By;

/**
 * A login page which waits until either the login form or the project list page is shown.
 */
public class BitbucketFailFastLoginPage extends BitbucketLoginPage {
    @Override
    @WaitUntil
    public void doWait() {
        // Inside the anonymous Supplier below, "this" is the Supplier, so keep a reference to the
        // page.
        final BitbucketLoginPage loginPage = this;
        // Delayed so the project list page is not waited for; it is only used to check whether the
        // browser is already on it.
        final DelayedBinder<ProjectListPage> projectListPage = pageBinder.delayedBind(ProjectListPage.class);
        // Polls until either the login form or the project list shows. Times out if neither does,
        // so a wrong page fails fast rather than stalling in the parent wait.
        Poller.waitUntil(Queries.forSupplier(timeouts, new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                // check if we are on login page
                if (AbstractPage.isOnPage(driver, loginPage) && elementFinder.find(By.name("j_username")).isPresent()) {
                    // we are on login page, no loading
                    BitbucketFailFastLoginPage.super.doWait();
                    // The parent wait runs only once the login form is known to be there.
                    return true;
                }
                // check if we are on the page we expect after login
                if (AbstractPage.isOnPage(driver, projectListPage.get())) {
                    return true;
                }
                // neither login page or project list, wait some more
                return false;
            }
        }), Matchers.is(true));
    }
}

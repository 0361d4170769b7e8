/*
 * Binds Bitbucket's own page objects to the framework's generic login, home and admin home page
 * types, and reads the signed-in user's name from the browser. The instance method gets a
 * JavascriptExecutor from the tester's driver and hands it to the static method, which runs a
 * script against the page state.
 */
package com.atlassian.webdriver.bitbucket;

import com.atlassian.pageobjects.Defaults;
import com.atlassian.pageobjects.ProductInstance;
import com.atlassian.pageobjects.TestedProductFactory;
import com.atlassian.pageobjects.page.AdminHomePage;
import com.atlassian.pageobjects.page.HomePage;
import com.atlassian.pageobjects.page.LoginPage;
import com.atlassian.webdriver.bitbucket.page.BitbucketHomePage;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;
import com.atlassian.webdriver.pageobjects.WebDriverTester;
import com.atlassian.webdriver.utils.WebDriverUtil;

import jakarta.annotation.Nonnull;

import org.openqa.selenium.JavascriptExecutor;

/**
 * Entry point to the Page Object framework for Bitbucket
 */
@Defaults (
	instanceId = "bitbucket",
	contextPath = "/bitbucket",
	httpPort = 7990
)
public class BitbucketTestedProduct extends AbstractBitbucketTestedProduct
{
	public BitbucketTestedProduct (TestedProductFactory.TesterFactory<WebDriverTester> testerFactory, @Nonnull ProductInstance productInstance)
	{
		super(testerFactory, productInstance);
	}

	@Override
	protected void overridePages ()
	{
		// After these overrides, binding a generic page type returns the Bitbucket implementation.
		pageBinder.override(LoginPage.class, BitbucketLoginPage.class);
		pageBinder.override(HomePage.class, BitbucketHomePage.class);
		// Fully qualified because the imported AdminHomePage name is already taken by the generic
		// type.
		pageBinder.override(AdminHomePage.class, com.atlassian.webdriver.bitbucket.page.admin.AdminHomePage.class);
	}

	public static String getCurrentUserName (final JavascriptExecutor javascriptExecutor)
	{
		// The && stops early when getCurrentUser() gives a falsy value, so getName() is only
		// called when a user object exists.
		Object currentUserName = javascriptExecutor.executeScript(
			"return require('bitbucket/internal/model/page-state').getCurrentUser() && " +
				"require('bitbucket/internal/model/page-state').getCurrentUser().getName()"
		);
		// Any non-null script result is turned into a String, and null passes through as null.
		return currentUserName != null ? currentUserName.toString() : null;
	}

	public String getCurrentUserName ()
	{
		JavascriptExecutor javascriptExecutor = WebDriverUtil.as(webDriverTester.getDriver(), JavascriptExecutor.class);
		return getCurrentUserName(javascriptExecutor);
	}
}

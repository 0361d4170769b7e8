package com.atlassian.webdriver.bitbucket.page.mirror;

import com.atlassian.pageobjects.Defaults;
import com.atlassian.pageobjects.ProductInstance;
import com.atlassian.pageobjects.TestedProductFactory;
import com.atlassian.pageobjects.page.HomePage;
import com.atlassian.webdriver.bitbucket.AbstractBitbucketTestedProduct;
import com.atlassian.webdriver.pageobjects.WebDriverTester;

import jakarta.annotation.Nonnull;

/**
 * Entry point to the Page Object framework for a mirror of the server. A mirror has no header of
 * its own; its home page is the notification page it redirects to.
 */
@Defaults (
	instanceId = "bitbucket-mirror",
	contextPath = "/bitbucket",
	httpPort = 7991
)
public class BitbucketMirrorTestedProduct extends AbstractBitbucketTestedProduct
{
	public BitbucketMirrorTestedProduct (TestedProductFactory.TesterFactory<WebDriverTester> testerFactory, @Nonnull ProductInstance productInstance)
	{
		super(testerFactory, productInstance);
	}

	/**
	 * @return the exception thrown by what a mirror does not have
	 */
	public static RuntimeException unsupported ()
	{
		return new UnsupportedOperationException("Not supported on a mirror");
	}

	@Override
	protected void overridePages ()
	{
		pageBinder.override(HomePage.class, MirrorNotificationPage.class);
	}
}

package example;

import com.atlassian.pageobjects.TestedProductFactory;
import com.atlassian.pageobjects.page.HomePage;
import com.atlassian.webdriver.bitbucket.BitbucketTestedProduct;
import com.atlassian.webdriver.bitbucket.page.AboutPage;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;

import standin.HostServer;

/**
 * Starts the host stand-in and a browser, logs in as a seeded user and prints what the page
 * objects read.
 */
public class Example
{
    public static void main(String[] args)
    {
        HostServer host = HostServer.start(BitbucketTestedProduct.class);
        BitbucketTestedProduct product = TestedProductFactory.create(BitbucketTestedProduct.class);
        try
        {
            System.out.println("Host stand-in at " + host.getBaseUrl());
            product.visit(BitbucketLoginPage.class).loginAsSysAdmin(HomePage.class);
            System.out.println("Logged in as: " + product.getCurrentUserName());

            AboutPage about = product.visit(AboutPage.class);
            System.out.println("Copyright notice shown: " + about.hasCopyrightNotice());
            System.out.println("Libraries: " + about.getLibraries());
        }
        finally
        {
            product.getTester().getDriver().quit();
            System.exit(0);
        }
    }
}

/*
 * Creates one tester per product object and builds the page binder that every page object of the
 * product is bound through. The constructor registers the driver and a session storage that works
 * through JavaScript on that driver, so page objects can have them injected, and only then calls
 * overridePages. visit, getPageBinder and getTester all hand out what the constructor set up.
 */
package com.atlassian.webdriver.bitbucket;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.ProductInstance;
import com.atlassian.pageobjects.TestedProduct;
import com.atlassian.pageobjects.TestedProductFactory;
import com.atlassian.pageobjects.binder.InjectPageBinder;
import com.atlassian.webdriver.AtlassianWebDriver;
import com.atlassian.webdriver.pageobjects.WebDriverTester;

import jakarta.annotation.Nonnull;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.html5.SessionStorage;

/**
 * Starts a browser session for a product and binds what its page objects inject.
 */
public abstract class AbstractBitbucketTestedProduct implements TestedProduct<WebDriverTester>
{
    protected final PageBinder pageBinder;
    protected final WebDriverTester webDriverTester;
    private final ProductInstance productInstance;

    /**
     * overridePages runs inside this constructor, so an override runs before the subclass's own
     * fields are assigned.
     */
    protected AbstractBitbucketTestedProduct(TestedProductFactory.TesterFactory<WebDriverTester> testerFactory,
                                             @Nonnull ProductInstance productInstance)
    {
        this.productInstance = productInstance;
        this.webDriverTester = testerFactory.create();
        AtlassianWebDriver driver = webDriverTester.getDriver();
        InjectPageBinder binder = new InjectPageBinder(productInstance, driver);
        // Each injection of AtlassianWebDriver gets the tester's driver.
        binder.register(AtlassianWebDriver.class, () -> driver);
        // The driver is cast to JavascriptExecutor, and each injection gets a new
        // JavascriptSessionStorage over it.
        binder.register(SessionStorage.class, () -> new JavascriptSessionStorage((JavascriptExecutor) driver));
        this.pageBinder = binder;
        overridePages();
    }

    /**
     * Called once, before anything is bound, so that a product can put its own page objects in
     * place of the framework's generic ones.
     */
    protected void overridePages()
    {
    }

    @Override
    public <P extends Page> P visit(Class<P> pageClass, Object... args)
    {
        // Navigates the browser to the page and binds it with the given arguments.
        return pageBinder.navigateToAndBind(pageClass, args);
    }

    @Override
    public PageBinder getPageBinder()
    {
        return pageBinder;
    }

    @Override
    public ProductInstance getProductInstance()
    {
        return productInstance;
    }

    @Override
    public WebDriverTester getTester()
    {
        return webDriverTester;
    }
}

// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects;

import com.atlassian.webdriver.pageobjects.WebDriverTester;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates a product from its {@link Defaults}: the base URL comes from the setting
 * {@code baseurl.<instanceId>}, else {@code http://localhost:<httpPort><contextPath>}.
 */
public final class TestedProductFactory
{
    private TestedProductFactory()
    {
    }

    public interface TesterFactory<T extends WebDriverTester>
    {
        T create();
    }

    public static <P extends TestedProduct<WebDriverTester>> P create(Class<P> productClass)
    {
        Defaults defaults = productClass.getAnnotation(Defaults.class);
        if (defaults == null)
        {
            throw new IllegalArgumentException(productClass + " has no @Defaults");
        }
        String baseUrl = System.getProperty("baseurl." + defaults.instanceId(),
                "http://localhost:" + defaults.httpPort() + defaults.contextPath());
        ProductInstance instance = new ProductInstance(defaults.instanceId(), baseUrl, defaults.httpPort(),
                defaults.contextPath());
        TesterFactory<WebDriverTester> testerFactory = WebDriverTester::new;
        try
        {
            return productClass.getConstructor(TesterFactory.class, ProductInstance.class)
                    .newInstance(testerFactory, instance);
        }
        catch (InvocationTargetException e)
        {
            throw new RuntimeException(e.getCause());
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalArgumentException(productClass + " has no (TesterFactory, ProductInstance) constructor", e);
        }
    }
}

// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects;

import com.atlassian.webdriver.pageobjects.WebDriverTester;

/**
 * A product under test, driven through a tester.
 */
public interface TestedProduct<T extends WebDriverTester>
{
    <P extends Page> P visit(Class<P> pageClass, Object... args);

    PageBinder getPageBinder();

    ProductInstance getProductInstance();

    T getTester();
}

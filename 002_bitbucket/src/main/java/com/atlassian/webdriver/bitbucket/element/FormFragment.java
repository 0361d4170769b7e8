/*
 * Holds the page a form fragment belongs to; end returns it so fluent calls resume on the page.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.webdriver.bitbucket.page.BitbucketPage;

public class FormFragment<T extends BitbucketPage>
{
    protected final T page;

    public FormFragment(T page)
    {
        this.page = page;
    }

    public T end()
    {
        return page;
    }
}

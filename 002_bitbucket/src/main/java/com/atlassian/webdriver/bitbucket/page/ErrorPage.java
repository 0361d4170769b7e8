/*
 * Page object for an error page at a URL the caller supplies; it reads the HTTP status from the
 * class attribute of the error image.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.ws.rs.core.Response;

import org.openqa.selenium.By;

public class ErrorPage extends BitbucketPage
{
    private final String url;

    private static final String ERROR_DIV_SELECTOR = "div.error-image";
    @ElementBy(cssSelector = ERROR_DIV_SELECTOR)
    PageElement errorDiv;

    public ErrorPage(String url)
    {
        this.url = url;
    }

    @Override
    public String getUrl()
    {
        return url;
    }

    public Response.Status getError()
    {
        final String divClass = errorDiv.getAttribute("class");

        // Returns the first Response.Status whose numeric code appears anywhere in the class
        // string; for example, a class containing "404" gives NOT_FOUND. If nothing matches, it
        // fails with AssertionError.
        for (Response.Status status : Response.Status.values())
        {
            if (divClass.contains(Integer.toString(status.getStatusCode())))
            {
                return status;
            }
        }

        throw new AssertionError("Unable to find error status code on page.");
    }

    @Override
    public void doWait()
    {
        super.doWait();

        // Waits for the error image to be visible after the base wait, so getError can read its
        // class.
        Poller.waitUntilTrue(elementFinder.find(By.cssSelector(ERROR_DIV_SELECTOR)).timed().isVisible());
    }
}

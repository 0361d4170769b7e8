// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects;

/**
 * A page that can be navigated to by its URL, relative to the product's base URL.
 */
public interface Page
{
    String getUrl();
}

// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.component;

import com.atlassian.pageobjects.Page;

/**
 * The header of a product's pages.
 */
public interface Header
{
    boolean isLoggedIn();

    <M extends Page> M logout(Class<M> nextPage);

    WebSudoBanner getWebSudoBanner();
}

// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.page;

import com.atlassian.pageobjects.Page;

public interface LoginPage extends Page
{
    <M extends Page> M login(String username, String password, Class<M> nextPage);

    <M extends Page> M loginAsSysAdmin(Class<M> nextPage);
}

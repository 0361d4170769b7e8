// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.page;

import com.atlassian.pageobjects.Page;

public interface AdminHomePage extends Page
{
}

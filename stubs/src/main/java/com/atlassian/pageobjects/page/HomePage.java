// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.page;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.component.Header;

public interface HomePage<H extends Header> extends Page
{
    H getHeader();
}

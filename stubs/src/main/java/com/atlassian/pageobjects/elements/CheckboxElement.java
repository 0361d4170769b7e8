// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements;

/**
 * A checkbox input.
 */
public interface CheckboxElement extends PageElement
{
    CheckboxElement check();

    CheckboxElement uncheck();
}

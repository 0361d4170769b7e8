// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Where a product runs when no setting says otherwise.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Defaults
{
    String instanceId();

    String contextPath();

    int httpPort();
}

// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements;

import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field the binder fills with a lazily found element: a {@link PageElement} type, a
 * {@code pageElementClass}, or an {@code Iterable<PageElement>} of all matches.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ElementBy
{
    String id() default "";

    String className() default "";

    String cssSelector() default "";

    String xpath() default "";

    String tagName() default "";

    String name() default "";

    String linkText() default "";

    TimeoutType timeoutType() default TimeoutType.DEFAULT;

    Class<? extends PageElement> pageElementClass() default PageElement.class;
}

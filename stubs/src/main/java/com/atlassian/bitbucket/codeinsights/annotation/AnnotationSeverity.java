// Stand-in for the server's API and test-helper types this library imports: only the members it calls.
package com.atlassian.bitbucket.codeinsights.annotation;

/**
 * How severe a code insights annotation is; the page shows the name of the constant.
 */
public enum AnnotationSeverity
{
    LOW,
    MEDIUM,
    HIGH
}

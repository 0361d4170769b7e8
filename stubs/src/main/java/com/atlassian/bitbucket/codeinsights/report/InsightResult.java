// Stand-in for the server's API and test-helper types this library imports: only the members it calls.
package com.atlassian.bitbucket.codeinsights.report;

/**
 * Whether a code insights report passed or failed.
 */
public enum InsightResult
{
    PASS,
    FAIL
}

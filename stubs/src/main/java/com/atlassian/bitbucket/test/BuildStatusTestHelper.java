// Stand-in for the server's API and test-helper types this library imports: only the members it calls.
package com.atlassian.bitbucket.test;

/**
 * Helps tests with the build statuses of commits.
 */
public final class BuildStatusTestHelper
{
    private BuildStatusTestHelper()
    {
    }

    /**
     * The state of a build.
     */
    public enum State
    {
        SUCCESSFUL,
        FAILED,
        INPROGRESS,
        CANCELLED,
        UNKNOWN
    }
}

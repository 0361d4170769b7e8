// Stand-in for the server's API and test-helper types this library imports: only the members it calls.
package com.atlassian.bitbucket.async;

import org.hamcrest.Description;

/**
 * What {@link AsyncTestUtils#waitFor} waits for, and how it tells why the wait failed.
 */
public interface WaitCondition
{
    boolean test() throws Exception;

    void describeFailure(Description description) throws Exception;
}

// Stand-in for the server's API and test-helper types this library imports: only the members it calls.
package com.atlassian.bitbucket.async;

import org.hamcrest.Description;
import org.hamcrest.StringDescription;

public final class AsyncTestUtils
{
    private static final long INTERVAL_MILLIS = 100L;

    private AsyncTestUtils()
    {
    }

    /**
     * Tests the condition every 100 ms until it holds.
     *
     * @throws AssertionError with the condition's description when it still fails after the timeout
     */
    public static void waitFor(WaitCondition condition, long timeoutMillis)
    {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        try
        {
            while (!condition.test())
            {
                if (System.currentTimeMillis() >= deadline)
                {
                    Description description = new StringDescription();
                    condition.describeFailure(description);
                    throw new AssertionError(description.toString());
                }
                Thread.sleep(INTERVAL_MILLIS);
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new AssertionError("Interrupted while waiting", e);
        }
        catch (RuntimeException | Error e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new AssertionError("The condition failed", e);
        }
    }
}

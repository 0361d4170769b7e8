/*
 * Reruns a task until it finishes without an AssertionError or WebDriverException, up to a given
 * number of attempts, sleeping a fixed delay between failures. The Supplier form returns the first
 * successful value; both forms rethrow the final attempt's error, and other exceptions propagate
 * at once.
 */
package com.atlassian.webdriver.applinks.util;

import java.util.function.Supplier;

import org.openqa.selenium.WebDriverException;

public class RetryUtil {
    public static void retry(Runnable codeToRetry, int attempts, long nextAttemptDelayMillis) {
        for (int i = 0; i < attempts; i++) {
            try {
                codeToRetry.run();
                return;
            } catch (AssertionError | WebDriverException e) {
                // No sleep follows the last failure; with attempts 3, failures at i 0 and 1 sleep,
                // and the failure at i 2 is rethrown.
                if (i < attempts - 1) {
                    if (nextAttemptDelayMillis > 0) {
                        try {
                            Thread.sleep(nextAttemptDelayMillis);
                        } catch (InterruptedException ie) {
                            throw new RuntimeException(ie);
                        }
                    }
                } else {
                    throw e; // rethrow the last error
                }
            }
        }
    }

    public static void retry(Runnable codeToRetry, int attempts) {
        retry(codeToRetry, attempts, 0);
    }

    public static <T> T retry(Supplier<T> codeToRetry, int attempts, long nextAttemptDelayMillis) {
        for (int i = 0; i < attempts; i++) {
            try {
                return codeToRetry.get();
            } catch (AssertionError | WebDriverException e) {
                if (i < attempts - 1) {
                    if (nextAttemptDelayMillis > 0) {
                        try {
                            Thread.sleep(nextAttemptDelayMillis);
                        } catch (InterruptedException ie) {
                            throw new RuntimeException(ie);
                        }
                    }
                } else {
                    throw e; // rethrow the last error
                }
            }
        }
        // Reached only when attempts is zero or negative, since the loop then never runs.
        throw new RuntimeException("RetryUtil.retry: should never reach here");
    }
}

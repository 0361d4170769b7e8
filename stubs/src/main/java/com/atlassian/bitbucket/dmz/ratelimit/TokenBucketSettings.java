// Stand-in for the server's API and test-helper types this library imports: only the members it calls.
package com.atlassian.bitbucket.dmz.ratelimit;

/**
 * A token bucket: it holds up to {@code capacity} request tokens and gets {@code fillRate} new ones
 * each second.
 */
public final class TokenBucketSettings
{
    private final int capacity;
    private final int fillRate;

    private TokenBucketSettings(int capacity, int fillRate)
    {
        this.capacity = capacity;
        this.fillRate = fillRate;
    }

    public int getCapacity()
    {
        return capacity;
    }

    public int getFillRate()
    {
        return fillRate;
    }

    public static final class Builder
    {
        private int capacity;
        private int fillRate;

        public Builder capacity(int value)
        {
            capacity = value;
            return this;
        }

        public Builder fillRate(int value)
        {
            fillRate = value;
            return this;
        }

        /**
         * @throws IllegalArgumentException when the capacity or the fill rate is not positive
         */
        public TokenBucketSettings build()
        {
            if (capacity < 1 || fillRate < 1)
            {
                throw new IllegalArgumentException("The capacity and the fill rate must be positive");
            }
            return new TokenBucketSettings(capacity, fillRate);
        }
    }
}

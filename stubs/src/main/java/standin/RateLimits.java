// Stand-in for the server whose web UI the page objects drive: its rate limiting. Each user's
// requests take tokens from a bucket, the global one or the user's exemption, and a request that
// finds the bucket empty is rejected and counted in the history.
package standin;

import com.atlassian.bitbucket.dmz.ratelimit.TokenBucketSettings;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

public final class RateLimits
{
    private final Map<String, Optional<TokenBucketSettings>> exemptions = new TreeMap<>();
    private final Map<String, Rejections> history = new TreeMap<>();
    private final Map<String, double[]> buckets = new HashMap<>(); // user name to {tokens, at millis}
    private boolean enabled;
    private TokenBucketSettings settings = new TokenBucketSettings.Builder().capacity(60).fillRate(5).build();

    RateLimits()
    {
    }

    public synchronized boolean isEnabled()
    {
        return enabled;
    }

    public synchronized void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * @return the bucket of each user without an exemption
     */
    public synchronized TokenBucketSettings getSettings()
    {
        return settings;
    }

    public synchronized void setSettings(TokenBucketSettings settings)
    {
        this.settings = settings;
        buckets.clear();
    }

    /**
     * @return the users with an exemption, by name: their own bucket, or empty for no limit
     */
    public synchronized Map<String, Optional<TokenBucketSettings>> getExemptions()
    {
        return new TreeMap<>(exemptions);
    }

    /**
     * @param bucket the user's own bucket, or empty for no limit
     */
    public synchronized void setExemption(String user, Optional<TokenBucketSettings> bucket)
    {
        exemptions.put(user, bucket);
        buckets.remove(user);
    }

    public synchronized void removeExemption(String user)
    {
        exemptions.remove(user);
        buckets.remove(user);
    }

    /**
     * @return the users whose requests were rejected, by name
     */
    public synchronized Map<String, Rejections> getHistory()
    {
        return new TreeMap<>(history);
    }

    /**
     * Takes a token for one request of the user: the bucket starts full and gains its fill rate
     * each second, up to its capacity.
     *
     * @return whether the request may go ahead; a rejected one is counted in the history
     */
    public synchronized boolean request(String user)
    {
        Optional<TokenBucketSettings> bucket = exemptions.getOrDefault(user, Optional.of(settings));
        if (!enabled || bucket.isEmpty())
        {
            return true;
        }
        long now = System.currentTimeMillis();
        double[] state = buckets.computeIfAbsent(user, name -> new double[] {bucket.get().getCapacity(), now});
        state[0] = Math.min(bucket.get().getCapacity(), state[0] + (now - state[1]) * bucket.get().getFillRate() / 1000.0);
        state[1] = now;
        if (state[0] >= 1)
        {
            state[0]--;
            return true;
        }
        Rejections before = history.get(user);
        history.put(user, new Rejections(before == null ? 1 : before.count() + 1, Instant.ofEpochMilli(now)));
        return false;
    }

    /**
     * How many requests of a user were rejected, and when the last was.
     */
    public record Rejections(int count, Instant last)
    {
    }
}

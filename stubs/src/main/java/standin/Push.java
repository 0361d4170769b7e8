// Stand-in for the server whose web UI the page objects drive: one push to a repository, as its
// push log shows it.
package standin;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

/**
 * A push moved a branch from one commit to another (all zeros when it created the branch).
 */
public record Push(String user, String branch, String fromHash, String toHash, String trigger, Instant time)
{
    static final String NO_COMMIT = "0".repeat(40);

    Push(String user, String branch, String fromHash, String toHash, String trigger)
    {
        this(user, branch, fromHash, toHash, trigger, Instant.now().truncatedTo(ChronoUnit.SECONDS));
    }
}

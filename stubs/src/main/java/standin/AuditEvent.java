// Stand-in for the server whose web UI the page objects drive: one event of its audit log.
package standin;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Who did what, when, and what it touched: a project, a repository of it and a commit, each of
 * them or none.
 */
public final class AuditEvent
{
    private static final AtomicLong LAST_ID = new AtomicLong();

    private final long id = LAST_ID.incrementAndGet();
    private final Instant time = Instant.now().truncatedTo(ChronoUnit.SECONDS);
    private final String user;
    private final String category;
    private final String summary;
    private final Store.Project project;
    private final Store.Repository repository;
    private final String commitId;

    AuditEvent(String user, String category, String summary, Store.Project project, Store.Repository repository,
            String commitId)
    {
        this.user = user;
        this.category = category;
        this.summary = summary;
        this.project = project;
        this.repository = repository;
        this.commitId = commitId;
    }

    public long getId()
    {
        return id;
    }

    public Instant getTime()
    {
        return time;
    }

    public String getUser()
    {
        return user;
    }

    public String getCategory()
    {
        return category;
    }

    public String getSummary()
    {
        return summary;
    }

    /**
     * @return the project it touched, or null
     */
    public Store.Project getProject()
    {
        return project;
    }

    /**
     * @return the repository it touched, or null
     */
    public Store.Repository getRepository()
    {
        return repository;
    }

    /**
     * @return the commit of the repository it touched, or null
     */
    public String getCommitId()
    {
        return commitId;
    }
}

// Stand-in for the server whose web UI the page objects drive: importing a repository into a
// project from a git clone URL, which here must name a repository this host serves.
package standin;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ImportPages
{
    private static final String IMPORT = "/plugins/servlet/import-repository/([^/]+)";
    private static final Pattern CLONE_URL = Pattern.compile(".*/scm/([^/]+)/([^/]+)\\.git");
    private static final AtomicLong LAST_JOB = new AtomicLong();

    private ImportPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", IMPORT, true, request -> withProject(request, project ->
                Response.page(request, "RepositoryImportLandingPage", "Import repositories",
                        Map.of("projectKey", Html.escape(project.getKey())))));
        host.route("POST", IMPORT, true, request -> withProject(request, project -> importRepository(request,
                project)));
    }

    private static Response withProject(Request request, java.util.function.Function<Store.Project, Response> handler)
    {
        Store.Project project = request.getStore().getProject(request.group(1));
        return project == null ? Response.notFound(request) : handler.apply(project);
    }

    /**
     * Copies the repository the clone URL names, its branches and files, into the project; answers
     * the job's id, or the error of the field that is wrong.
     */
    private static Response importRepository(Request request, Store.Project project)
    {
        String url = request.param("url") == null ? "" : request.param("url").trim();
        Matcher matcher = CLONE_URL.matcher(url);
        Store.Repository source = null;
        if (matcher.matches())
        {
            for (Store.Project owner : request.getStore().getProjects())
            {
                if (owner.getKey().equalsIgnoreCase(matcher.group(1)))
                {
                    source = owner.getRepository(matcher.group(2));
                }
            }
        }
        if (source == null)
        {
            return Response.text("{\"errors\":{\"source.url\":\"" + (url.isEmpty() ? "Enter a clone URL."
                    : "No repository can be cloned from this URL.") + "\"}}");
        }
        if (project.getRepository(source.getSlug()) != null)
        {
            return Response.text("{\"errors\":{\"source.url\":\"The project has a repository of this name.\"}}");
        }
        Store.Repository copy = project.addRepository(source.getName());
        source.getBranches().forEach(copy::addBranch);
        source.getFiles().forEach(copy::addFile);
        return Response.text("{\"jobId\":" + LAST_JOB.incrementAndGet() + "}");
    }
}

// Stand-in for the server whose web UI the page objects drive: importing a repository into a
// project from a git clone URL, which here must name a repository this host serves, or importing
// an owner's repositories from a hosting source, which this host stands in for too: a user of this
// host connects, and the owners are its other projects.
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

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
        host.route("GET", IMPORT, true, request -> ProjectPages.withProject(request, project ->
                Response.page(request, "RepositoryImportLandingPage", "Import repositories",
                        Map.of("projectKey", Html.escape(project.getKey()), "selectStep", selectStep(request,
                                project)))));
        host.route("POST", IMPORT, true, request -> ProjectPages.withProject(request, project -> post(request, project)));
    }

    private static Response post(Request request, Store.Project project)
    {
        String action = request.param("action");
        if ("list".equals(action))
        {
            return repositoryList(request.getStore().getProject(request.param("owner")));
        }
        if ("import".equals(action))
        {
            return importOwned(request, project);
        }
        return "GIT".equals(request.param("source")) ? importRepository(request, project) : connect(request);
    }

    private static String selectStep(Request request, Store.Project project)
    {
        StringBuilder owners = new StringBuilder();
        for (Store.Project owner : request.getStore().getProjects())
        {
            if (owner != project)
            {
                owners.append("<li class=\"select2-result\" data-id=\"").append(Html.escape(owner.getKey()))
                        .append("\">").append(Html.escape(owner.getName())).append("</li>");
            }
        }
        return Pages.fragment("RepositoryImportSelectPage", Map.of("owners", owners.toString()));
    }

    /**
     * Signs in to the source as a user of this host.
     */
    private static Response connect(Request request)
    {
        Store.User user = request.getStore().getUser(request.param("username"));
        if (user == null || !user.isPassword(request.param("password")))
        {
            return Response.text("{\"errors\":{\"credential.password\":\"The username or password is incorrect.\"}}");
        }
        return Response.text("{\"connected\":true}");
    }

    /**
     * @return a checkbox for each repository of the owner, or the error that it has none
     */
    private static Response repositoryList(Store.Project owner)
    {
        List<Store.Repository> repositories = owner == null ? List.of() : owner.getRepositories();
        StringBuilder list = new StringBuilder("<div class=\"error\">")
                .append(repositories.isEmpty() ? "This owner has no repositories." : "").append("</div><ul>");
        for (Store.Repository repository : repositories)
        {
            String id = Html.escape("repository-list-" + repository.getName());
            list.append("<li><input type=\"checkbox\" id=\"").append(id).append("\" value=\"")
                    .append(Html.escape(repository.getSlug())).append("\"><label for=\"").append(id).append("\">")
                    .append(Html.escape(repository.getName())).append("</label></li>");
        }
        return Response.fragment(list.append("</ul>").toString());
    }

    /**
     * Copies all the owner's repositories, or those checked, into the project; none if the project
     * has a repository of the same name as one of them.
     */
    private static Response importOwned(Request request, Store.Project project)
    {
        Store.Project owner = request.getStore().getProject(request.param("owner"));
        if (owner == null)
        {
            return Response.text("{\"errors\":{\"owner\":\"Choose an owner.\"}}");
        }
        List<Store.Repository> repositories = owner.getRepositories().stream()
                .filter(repository -> "true".equals(request.param("all"))
                        || request.params("repository").contains(repository.getSlug()))
                .collect(Collectors.toList());
        if (repositories.isEmpty())
        {
            return Response.text("{\"errors\":{\"repositories\":\"Select the repositories to import.\"}}");
        }
        if (repositories.stream().anyMatch(repository -> project.getRepository(repository.getSlug()) != null))
        {
            return Response.text("{\"errors\":{\"repositories\":\"The project has a repository of this name.\"}}");
        }
        repositories.forEach(repository -> copy(repository, project));
        return Response.text("{\"jobId\":" + LAST_JOB.incrementAndGet() + "}");
    }

    /**
     * Copies the repository the clone URL names, its branches and files, into the project; answers
     * the job's id, or the error of the field that is wrong (only that, when the form is posted to
     * be validated).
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
        if ("true".equals(request.param("validate")))
        {
            return Response.text("{}");
        }
        copy(source, project);
        return Response.text("{\"jobId\":" + LAST_JOB.incrementAndGet() + "}");
    }

    /**
     * Copies the repository's branches and files into a new repository of the project.
     */
    private static void copy(Store.Repository source, Store.Project project)
    {
        Store.Repository copy = project.addRepository(source.getName());
        source.getBranches().forEach(copy::addBranch);
        source.getFiles().forEach(copy::addFile);
    }
}

// Stand-in for the server whose web UI the page objects drive: a repository's pages, browsing its
// files and their source with the readme, editing a file and committing it, the file finder, the
// watch button and the labels, its clone URL, its commits, and the shortcuts of its sidebar.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Routes a repository's browse, commits, file-edit and sidebar-shortcut requests through
 * withRepository. That method finds the project and repository from the first two path groups,
 * counts a GET by a logged-in user as a visit, and answers not found when either is missing.
 * Browsing a path that names a file shows its source, taken from a resolved commit when an at
 * parameter is given, with an editor in edit mode. Any other path lists the folders and files
 * directly below it, a finder over every file beneath it, and the first readme met. An edit adds a
 * commit on the named branch but updates the current files only for the default branch.
 */
final class RepositoryPages
{
    private static final String REPO = "/projects/([^/]+)/repos/([^/]+)";

    private RepositoryPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", REPO + "/browse(?:/(.*))?", true, request -> withRepository(request, repository ->
                browse(request, repository, request.group(3) == null ? "" : request.group(3))));
        host.route("GET", REPO + "/commits", true, request -> withRepository(request, repository ->
        {
            Map<String, String> values = repositoryValues(request, repository);
            values.put("branchLayout", BranchPages.layout(request, repository, request.param("until"), "commits", "until"));
            values.put("commits", CommitPages.rows(request, repository, request.param("until")));
            return Response.page(request, "CommitListPage", repository.getName() + " commits", values);
        }));
        host.route("POST", REPO + "/browse/(.+)", true, request -> withRepository(request, repository ->
                commitEdit(request, repository, request.group(3))));
        host.route("POST", REPO + "/shortcuts", true, request -> withRepository(request, repository ->
        {
            if (!isBlank(request.param("url")))
            {
                repository.addShortcut(request.param("url"), request.param("label"));
            }
            return back(request, repository);
        }));
        host.route("POST", REPO + "/shortcuts/(\\d+)", true, request -> withShortcut(request, (repository, shortcut) ->
        {
            if (!isBlank(request.param("url")))
            {
                shortcut.set(request.param("url"), request.param("label"));
            }
            return back(request, repository);
        }));
        host.route("POST", REPO + "/shortcuts/(\\d+)/delete", true, request -> withShortcut(request,
                (repository, shortcut) ->
                {
                    repository.removeShortcut(shortcut.getId());
                    return back(request, repository);
                }));
    }

    /**
     * Answers with the repository the path names, or not found; a page that a logged-in user gets
     * counts as the user's visit to the repository.
     */
    static Response withRepository(Request request,
            java.util.function.Function<Store.Repository, Response> handler)
    {
        Store.Project project = request.getStore().getProject(request.group(1));
        Store.Repository repository = project == null ? null : project.getRepository(request.group(2));
        if (repository != null && request.getUser() != null && request.getMethod().equals("GET"))
        {
            request.getUser().visit(repository);
        }
        return repository == null ? Response.notFound(request) : handler.apply(repository);
    }

    private static Response withShortcut(Request request,
            java.util.function.BiFunction<Store.Repository, Store.Shortcut, Response> handler)
    {
        return withRepository(request, repository ->
        {
            Store.Shortcut shortcut = repository.getShortcut(Integer.parseInt(request.group(3)));
            return shortcut == null ? Response.notFound(request) : handler.apply(repository, shortcut);
        });
    }

    /**
     * Commits a file's edited content to the branch named (a new one starts at the default branch's
     * head) and shows the file, or the pull request form from that branch into the default one.
     */
    private static Response commitEdit(Request request, Store.Repository repository, String path)
    {
        String branch = request.param("branch") == null || request.param("branch").isBlank() ? repository.getDefaultBranch()
                : request.param("branch").trim();
        Store.Commit parent = repository.getCommit(repository.getBranches().getOrDefault(branch,
                repository.getBranches().get(repository.getDefaultBranch())));
        // A posted textarea ends its lines in CRLF: the content keeps the file's own line endings.
        String old = parent == null ? null : parent.getContent(path);
        String content = request.param("content") == null ? "" : request.param("content")
                .replace("\r\n", old != null && old.contains("\r\n") ? "\r\n" : "\n");
        Store.Commit commit = repository.addCommit(parent == null ? null : parent.getId(), request.getUser().getName(),
                request.param("message") == null ? "" : request.param("message"), Map.of(path, content));
        repository.addBranch(branch, commit.getId());
        if (branch.equals(repository.getDefaultBranch()))
        {
            repository.addFile(path, content);
        }
        return Response.redirect(base(repository) + (request.param("createPr") == null ? "/browse/" + path
                : "/pull-requests?create&fromBranch=" + Html.encode(branch) + "&toBranch=" + Html.encode(repository.getDefaultBranch())));
    }

    /**
     * @return back to the repository page a shortcut form was posted from
     */
    private static Response back(Request request, Store.Repository repository)
    {
        String next = request.param("next");
        return Response.redirect(next != null && next.startsWith(base(repository) + "/") ? next
                : base(repository) + "/browse");
    }

    /**
     * A file's source, or a folder's files with its readme; a path that is neither is not found.
     */
    private static Response browse(Request request, Store.Repository repository, String path)
    {
        Map<String, String> files = repository.getFiles();
        Map<String, String> values = repositoryValues(request, repository);
        values.put("name", Html.escape(path.isEmpty() ? repository.getName() : path.substring(path.lastIndexOf('/') + 1)));
        if (files.containsKey(path))
        {
            Store.Commit at = request.param("at") == null ? null : CommitPages.resolve(repository, request.param("at"));
            values.put("source", Html.escape(at == null || at.getContent(path) == null ? files.get(path) : at.getContent(path)));
            values.put("at", request.param("at") == null ? "" : Html.escape("&at=" + Html.encode(request.param("at"))));
            if ("edit".equals(request.param("mode")))
            {
                values.put("sourceHidden", "hidden");
                values.put("editor", Pages.fragment("EditFileFooter", Map.of("context", request.getHost().getContextPath(),
                        "base", Html.escape(base(repository)), "path", Html.escape(path), "source", values.get("source"),
                        "branch", Html.escape(ComparePages.branch(repository, request.param("at"))))));
            }
            return Response.page(request, "FileSourcePage", path, values);
        }
        String prefix = path.isEmpty() ? "" : path + "/";
        TreeSet<String> folders = new TreeSet<>();
        List<String> children = new ArrayList<>();
        StringBuilder finder = new StringBuilder();
        String readme = "";
        for (Map.Entry<String, String> file : files.entrySet())
        {
            if (!file.getKey().startsWith(prefix))
            {
                continue;
            }
            String below = file.getKey().substring(prefix.length());
            finder.append(row(request, repository, file.getKey(), below, "file"));
            if (below.contains("/"))
            {
                folders.add(below.substring(0, below.indexOf('/')));
                continue;
            }
            children.add(below);
            if (below.toLowerCase().matches("readme(\\..*)?") && readme.isEmpty())
            {
                readme = "<div class=\"filebrowser-readme\"><pre>" + Html.escape(file.getValue()) + "</pre></div>";
            }
        }
        if (!path.isEmpty() && children.isEmpty() && folders.isEmpty())
        {
            return Response.notFound(request);
        }
        StringBuilder rows = new StringBuilder();
        if (!path.isEmpty())
        {
            rows.append(row(request, repository, path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "",
                    "..", "parent"));
        }
        folders.forEach(folder -> rows.append(row(request, repository, prefix + folder, folder, "folder")));
        children.forEach(file -> rows.append(row(request, repository, prefix + file, file, "file")));
        values.put("rows", rows.toString());
        values.put("finderRows", finder.toString());
        values.put("readme", readme);
        values.putAll(WatchPages.watchValues(request, repository));
        values.putAll(RepositoryListPages.labelValues(request, repository));
        values.put("refSync", BranchPages.refSync(request, repository));
        return Response.page(request, "FileBrowserPage", path.isEmpty() ? repository.getName() : path, values);
    }

    /**
     * A row of the browse table: a link to browse the path, named as given.
     */
    private static String row(Request request, Store.Repository repository, String path, String name, String type)
    {
        return "<tr class=\"" + type + "\"><td class=\"item-name\"><a href=\"" + request.getHost().getContextPath()
                + Html.escape(base(repository) + "/browse" + (path.isEmpty() ? "" : "/" + path)) + "\">"
                + Html.escape(name) + "</a></td></tr>\n";
    }

    /**
     * What every page of a repository shows: its project's and its own name on {@code #content},
     * and its sidebar with the shortcuts, their dialogs and the clone dialog.
     */
    static Map<String, String> repositoryValues(Request request, Store.Repository repository)
    {
        String context = request.getHost().getContextPath();
        StringBuilder shortcuts = new StringBuilder();
        for (Store.Shortcut shortcut : repository.getShortcuts())
        {
            Map<String, String> values = new HashMap<>();
            values.put("context", context);
            values.put("base", Html.escape(base(repository)));
            values.put("here", Html.escape(request.getPath()));
            values.put("id", Integer.toString(shortcut.getId()));
            values.put("url", Html.escape(shortcut.getUrl()));
            values.put("label", Html.escape(shortcut.getLabel()));
            shortcuts.append(Pages.fragment("RepositoryShortcut", values));
        }
        Map<String, String> sidebar = new HashMap<>();
        sidebar.put("context", context);
        sidebar.put("base", Html.escape(base(repository)));
        sidebar.put("here", Html.escape(request.getPath()));
        sidebar.put("shortcuts", shortcuts.toString());
        sidebar.put("cloneUrl", Html.escape(request.getHost().getBaseUrl() + "/scm/"
                + repository.getProject().getKey().toLowerCase() + "/" + repository.getSlug() + ".git"));
        Map<String, String> values = new HashMap<>();
        values.put("contentAttributes", "data-projectname=\"" + Html.escape(repository.getProject().getName())
                + "\" data-reponame=\"" + Html.escape(repository.getName()) + "\"");
        values.put("sidebar", Pages.fragment("RepositorySidebarNav", sidebar));
        return values;
    }

    static String base(Store.Repository repository)
    {
        return "/projects/" + repository.getProject().getKey() + "/repos/" + repository.getSlug();
    }

    private static boolean isBlank(String value)
    {
        return value == null || value.trim().isEmpty();
    }
}

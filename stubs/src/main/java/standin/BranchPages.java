// Stand-in for the server whose web UI the page objects drive: creating a branch, the branch list,
// the branch selector and branch actions of the repository pages that have them, and the ref sync
// of a fork.
package standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class BranchPages
{
    private static final String CREATE = "/plugins/servlet/create-branch";
    private static final String HEADS = "refs/heads/";
    private static final String REPO = "/projects/([^/]+)/repos/([^/]+)";

    /**
     * The branch types of the default branching model: name to the prefix of their branches.
     */
    static final Map<String, String> TYPES = new LinkedHashMap<>();

    static
    {
        TYPES.put("Bugfix", "bugfix/");
        TYPES.put("Feature", "feature/");
        TYPES.put("Hotfix", "hotfix/");
        TYPES.put("Release", "release/");
    }

    private BranchPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", CREATE, true, request -> createPage(request, new HashMap<>()));
        host.route("POST", CREATE, true, BranchPages::create);
        host.route("GET", REPO + "/branches", true, request -> RepositoryPages.withRepository(request, repository ->
                listPage(request, repository)));
        host.route("POST", REPO + "/branches/delete", true, request -> RepositoryPages.withRepository(request,
                repository ->
                {
                    repository.removeBranch(request.param("branch"));
                    return Response.redirect(RepositoryPages.base(repository) + "/branches");
                }));
        host.route("POST", REPO + "/ref-sync", true, request -> RepositoryPages.withRepository(request, repository ->
        {
            // Discarding takes the origin's head; merging and rebasing need its commits.
            String branch = request.param("branch");
            if (repository.getRefSyncOrigin() != null && "discard".equals(request.param("option"))
                    && diverged(repository).containsKey(branch))
            {
                repository.addBranch(branch, diverged(repository).get(branch));
            }
            else if (repository.getRefSyncOrigin() != null && diverged(repository).containsKey(branch)
                    && String.valueOf(request.param("option")).matches("merge|rebase")
                    && !synchronize(request, repository, branch, "merge".equals(request.param("option"))))
            {
                return Response.redirect(RepositoryPages.base(repository) + "/browse?conflict=" + Html.encode(branch));
            }
            return Response.redirect(RepositoryPages.base(repository) + "/browse");
        }));
        host.route("POST", REPO + "/ref-sync/disable", true, request -> RepositoryPages.withRepository(request, repository ->
        {
            repository.setRefSyncOrigin(null);
            return Response.redirect(RepositoryPages.base(repository) + "/browse");
        }));
    }

    /**
     * The branches of a repository, with their head commits; the list's data-last-updated is the
     * time it was shown.
     */
    private static Response listPage(Request request, Store.Repository repository)
    {
        StringBuilder rows = new StringBuilder();
        repository.getBranches().forEach((name, head) -> rows.append("<tr data-branch=\"").append(Html.escape(name))
                .append("\"><td class=\"branch-name\">").append(Html.escape(name)).append("</td><td class=\"commit\">")
                .append(Html.escape(head)).append("</td></tr>\n"));
        Map<String, String> values = RepositoryPages.repositoryValues(request, repository);
        values.put("branchLayout", layout(request, repository, request.param("base"), "branches", "base"));
        values.put("base", Html.escape(RepositoryPages.base(repository)));
        values.put("lastUpdated", Long.toString(System.currentTimeMillis()));
        values.put("rows", rows.toString());
        return Response.page(request, "BranchListPage", repository.getName() + " branches", values);
    }

    /**
     * The banner of a fork whose branches have diverged from its origin's, and the dialog that
     * synchronizes the default branch when it is one of them, {@code ${refSync}}; else nothing.
     */
    static String refSync(Request request, Store.Repository repository)
    {
        Map<String, String> diverged = repository.getRefSyncOrigin() == null ? Map.of() : diverged(repository);
        if (diverged.isEmpty())
        {
            return "";
        }
        Map<String, String> values = new HashMap<>();
        values.put("context", request.getHost().getContextPath());
        values.put("base", Html.escape(RepositoryPages.base(repository)));
        values.put("message", Html.escape(diverged.size() + (diverged.size() == 1 ? " branch has" : " branches have")
                + " diverged from " + repository.getRefSyncOrigin().getName() + "."));
        values.put("branch", Html.escape(repository.getDefaultBranch()));
        values.put("hidden", diverged.containsKey(repository.getDefaultBranch()) ? "" : "hidden");
        values.put("conflictHidden", request.param("conflict") == null ? "hidden" : "");
        values.put("conflict", Html.escape("Synchronizing " + request.param("conflict") + " with "
                + repository.getRefSyncOrigin().getName() + " conflicts: both changed the same files."));
        return Pages.fragment("RefSync", values);
    }

    /**
     * @return the fork's branches whose head is not their origin's, by name to the origin's head
     */
    private static Map<String, String> diverged(Store.Repository repository)
    {
        Map<String, String> origin = repository.getRefSyncOrigin().getBranches();
        Map<String, String> diverged = new LinkedHashMap<>();
        repository.getBranches().forEach((name, head) ->
        {
            if (origin.containsKey(name) && !origin.get(name).equals(head) && !reaches(repository.getCommit(head), origin.get(name)))
            {
                diverged.put(name, origin.get(name));
            }
        });
        return diverged;
    }

    /**
     * @return whether the user, or a group of theirs, holds a write or admin permission on the
     *         repository, its project or the whole server
     */
    private static boolean canWrite(Request request, Store.Repository repository)
    {
        String user = request.getUser() == null ? "" : request.getUser().getName();
        List<String> groups = request.getStore().getGroupsOf(user);
        return Stream.of(repository.getPermissions(), repository.getProject().getPermissions(), request.getStore().getGlobalPermissions())
                .flatMap(permissions -> Stream.concat(Stream.of(permissions.getUsers().get(user)),
                        groups.stream().map(permissions.getGroups()::get)))
                .anyMatch(name -> name != null && name.matches("(REPO|PROJECT)_(WRITE|ADMIN)|ADMIN|SYS_ADMIN"));
    }

    private static boolean reaches(Store.Commit commit, String id)
    {
        return commit != null && (commit.getId().equals(id) || reaches(commit.getMerged(), id) || reaches(commit.getParent(), id));
    }

    /**
     * Merges the origin's head of a fork's branch into it, or replays the fork's commits since
     * they met on that head; nothing when either head is not a seeded commit.
     *
     * @return false, changing nothing, when both changed a file since they met
     */
    private static boolean synchronize(Request request, Store.Repository repository, String branch, boolean merge)
    {
        Store.Commit ours = repository.getCommit(repository.getBranches().get(branch));
        Store.Commit theirs = repository.getRefSyncOrigin().getCommit(diverged(repository).get(branch));
        if (ours == null || theirs == null)
        {
            return true;
        }
        List<Store.Commit> own = since(ours, theirs);
        Map<String, String> changes = new TreeMap<>();
        since(theirs, ours).forEach(commit -> commit.getChanges().keySet().forEach(path -> changes.put(path, theirs.getContent(path))));
        if (own.stream().anyMatch(commit -> commit.getChanges().keySet().stream().anyMatch(changes::containsKey)))
        {
            return false;
        }
        repository.adopt(theirs);
        Store.Commit head = theirs;
        if (merge)
        {
            head = repository.addCommit(ours.getId(), request.getUser().getName(), "Merge " + repository.getRefSyncOrigin().getName()
                    + " into " + branch, changes).setMerged(theirs);
        }
        else
        {
            for (int i = own.size() - 1; i >= 0; i--)
            {
                head = repository.addCommit(head.getId(), own.get(i).getAuthor(), own.get(i).getMessage(), own.get(i).getChanges());
            }
        }
        repository.addBranch(branch, head.getId());
        return true;
    }

    /**
     * @return the commits of a head's history that the other's has not, newest first, but for merges
     */
    private static List<Store.Commit> since(Store.Commit head, Store.Commit other)
    {
        List<String> others = other.getHistory().stream().map(Store.Commit::getId).collect(Collectors.toList());
        return head.getHistory().stream().filter(commit -> commit.getMerged() == null && !others.contains(commit.getId()))
                .collect(Collectors.toList());
    }

    /**
     * Refuses a missing repository, one the user may not write to, an empty name, a start point that
     * is not a branch and a name that a branch has already; else adds the branch at the start point's
     * head and shows its files.
     */
    private static Response create(Request request)
    {
        Store.Repository repository = repository(request);
        Map<String, String> errors = new HashMap<>();
        String from = strip(request.param("branchFrom"));
        String name = request.param("branchName") == null ? "" : request.param("branchName").trim();
        String fullName = (request.param("branchType") == null ? "" : request.param("branchType")) + name;
        if (repository == null)
        {
            errors.put("repository", "Choose a repository.");
        }
        else if (!canWrite(request, repository))
        {
            errors.put("repository", "You may not write to " + repository.getName() + ".");
        }
        else if (!repository.getBranches().containsKey(from))
        {
            errors.put("from", "Choose a branch to start from.");
        }
        if (name.isEmpty())
        {
            errors.put("name", "Enter a branch name.");
        }
        else if (repository != null && repository.getBranches().containsKey(fullName))
        {
            errors.put("name", "A branch named " + fullName + " exists already.");
        }
        if (!errors.isEmpty())
        {
            return createPage(request, errors);
        }
        String head = repository.getBranches().get(from);
        repository.addBranch(fullName, head);
        request.getStore().audit(request.getUser().getName(), "Repositories", "Branch created", repository.getProject(),
                repository, repository.getCommit(head) == null ? null : head);
        return Response.redirect(RepositoryPages.base(repository) + "/browse?at=" + Html.encode(HEADS + fullName));
    }

    private static Response createPage(Request request, Map<String, String> errors)
    {
        Store.Repository repository = repository(request);
        String type = request.param("branchType");
        String typeName = TYPES.keySet().stream()
                .filter(name -> name.equalsIgnoreCase(type) || TYPES.get(name).equals(type))
                .findFirst().orElse(TYPES.keySet().iterator().next());
        String from = repository == null ? "" : strip(request.param("branchFrom"));
        if (repository != null && !repository.getBranches().containsKey(from))
        {
            from = repository.getDefaultBranch() == null ? "" : repository.getDefaultBranch();
        }
        String name = request.param("branchName") == null ? "" : request.param("branchName");
        StringBuilder repositories = new StringBuilder();
        StringBuilder branchLists = new StringBuilder();
        for (Store.Project project : request.getStore().getProjects())
        {
            for (Store.Repository each : project.getRepositories())
            {
                repositories.append(item("#repo-id", Integer.toString(each.getId()),
                        project.getName() + "/" + each.getName(), "#branches-of-" + each.getId()));
                branchLists.append("<template id=\"branches-of-").append(each.getId()).append("\" data-warning=\"")
                        .append(Html.escape(noWriteAccess(request, each))).append("\">")
                        .append(branchItems(each)).append("</template>\n");
            }
        }
        StringBuilder types = new StringBuilder();
        TYPES.forEach((each, prefix) -> types.append("<li data-value=\"").append(prefix).append("\">")
                .append(each).append("</li>"));
        Map<String, String> values = new HashMap<>();
        values.put("noWriteAccess", repository == null ? "" : noWriteAccess(request, repository));
        values.put("issue", request.param("issueKey") == null ? ""
                : "<span class=\"jira-issue-key\">" + Html.escape(request.param("issueKey")) + "</span>");
        values.put("repoId", repository == null ? "" : Integer.toString(repository.getId()));
        values.put("repositoryName", repository == null ? "Select a repository"
                : Html.escape(repository.getProject().getName() + "/" + repository.getName()));
        values.put("repositoryItems", repositories.toString());
        values.put("branchLists", branchLists.toString());
        values.put("branchItems", repository == null ? "" : branchItems(repository));
        values.put("typeName", typeName);
        values.put("prefix", TYPES.get(typeName));
        values.put("typeItems", types.toString());
        values.put("from", Html.escape(from));
        values.put("fromId", from.isEmpty() ? "" : Html.escape(HEADS + from));
        values.put("name", Html.escape(name));
        values.put("target", Html.escape(TYPES.get(typeName) + name));
        for (String field : new String[] {"repository", "from", "name"})
        {
            values.put(field + "Error", errors.containsKey(field)
                    ? "<div class=\"error\">" + Html.escape(errors.get(field)) + "</div>" : "");
        }
        return Response.page(request, "BranchCreationPage", "Create branch", values);
    }

    /**
     * @return the warning of the branch creation page when the user may not write to the repository, else ""
     */
    private static String noWriteAccess(Request request, Store.Repository repository)
    {
        return canWrite(request, repository) ? "" : "<div class=\"aui-message aui-message-warning no-write-access\">"
                + "You may not write to " + Html.escape(repository.getName()) + ".</div>";
    }

    /**
     * The branch selector and the branch actions menu of a repository page, {@code ${branchLayout}}.
     *
     * @param current the branch the page shows, or null for the default one
     * @param view the view a branch of the selector opens, e.g. "commits"
     * @param param the query parameter of that view that names the branch, e.g. "until"
     */
    static String layout(Request request, Store.Repository repository, String current, String view, String param)
    {
        String branch = current != null ? strip(current)
                : repository.getDefaultBranch() == null ? "" : repository.getDefaultBranch();
        String base = request.getHost().getContextPath() + RepositoryPages.base(repository) + "/" + view + "?" + param + "=";
        StringBuilder items = new StringBuilder();
        for (String name : repository.getBranches().keySet())
        {
            items.append("<li><a href=\"").append(Html.escape(base + Html.encode(name))).append("\" data-id=\"")
                    .append(Html.escape(HEADS + name)).append("\">").append(Html.escape(name)).append("</a></li>");
        }
        Map<String, String> values = new HashMap<>();
        values.put("context", request.getHost().getContextPath());
        values.put("current", Html.escape(branch));
        values.put("currentId", Html.escape(HEADS + branch));
        values.put("repoId", Integer.toString(repository.getId()));
        values.put("items", items.toString());
        return Pages.fragment("BranchLayout", values);
    }

    private static String branchItems(Store.Repository repository)
    {
        StringBuilder items = new StringBuilder();
        repository.getBranches().keySet().forEach(name -> items.append(item("#branch-from-value", HEADS + name, name, null)));
        return items.toString();
    }

    /**
     * An item of a selector dialog that puts its id in the field and, with {@code branches}, the
     * branches of that template in the branch selector.
     */
    private static String item(String field, String id, String text, String branches)
    {
        return "<li><a href=\"#\" data-field=\"" + field + "\" data-id=\"" + Html.escape(id) + "\""
                + (branches == null ? "" : " data-branches=\"" + branches + "\"") + ">" + Html.escape(text) + "</a></li>";
    }

    private static Store.Repository repository(Request request)
    {
        String id = request.param("repoId");
        return id == null || !id.matches("\\d+") ? null : request.getStore().getRepository(Integer.parseInt(id));
    }

    /**
     * @return the branch a ref names, without "refs/heads/"; "" for none
     */
    private static String strip(String ref)
    {
        return ref == null ? "" : ref.startsWith(HEADS) ? ref.substring(HEADS.length()) : ref;
    }
}

// Stand-in for the server whose web UI the page objects drive: the builds of a repository's commit
// and of a pull request's source branch, each of which can be run again, and a repository's
// required-builds merge checks.
package standin;

import com.atlassian.bitbucket.test.BuildStatusTestHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Registers routes on the host server that render a repository's build statuses and its
 * required-builds checks from the in-memory Store. GET and POST to a commit's or a pull request's
 * builds path both go through buildsPage, and a pull request's page uses its source branch when no
 * at is given. A POST with action rerun and a known key whose build is not in progress sets that
 * build to in progress and shows a flag. A required-builds post either appends a check and
 * redirects, or shows the form again with an error.
 */
final class BuildPages
{
    private static final String REPO = "/projects/([^/]+)/repos/([^/]+)";

    private BuildPages()
    {
    }

    static void register(HostServer host)
    {
        for (String method : new String[] {"GET", "POST"})
        {
            host.route(method, REPO + "/builds", true, request -> RepositoryPages.withRepository(request,
                    repository -> buildsPage(request, repository, request.param("at"))));
            host.route(method, REPO + "/pull-requests/(\\d+)/builds", true, request -> RepositoryPages.withRepository(
                    request, repository -> repository.getPullRequests().stream()
                            .filter(pr -> pr.getId() == Long.parseLong(request.group(3)))
                            .findFirst()
                            .map(pr -> buildsPage(request, repository,
                                    request.param("at") == null ? pr.getFromBranch() : request.param("at")))
                            .orElseGet(() -> Response.notFound(request))));
        }
        host.route("GET", REPO + "/settings/required-builds", true, request -> RepositoryPages.withRepository(request,
                repository -> requiredBuildsPage(request, repository, "")));
        host.route("POST", REPO + "/settings/required-builds", true, request -> RepositoryPages.withRepository(request,
                repository -> saveRequiredBuilds(request, repository)));
    }

    /**
     * The builds of the commit {@code at} names (the default branch's head when none); a post runs
     * the build its key names again, when it is not running.
     */
    private static Response buildsPage(Request request, Store.Repository repository, String at)
    {
        Store.Commit commit = CommitPages.resolve(repository, at);
        Map<String, BuildStatusTestHelper.State> builds = commit == null ? Map.of() : commit.getBuildStatuses();
        String flag = "";
        String key = request.param("key");
        if ("POST".equals(request.getMethod()) && "rerun".equals(request.param("action")) && key != null
                && builds.containsKey(key) && builds.get(key) != BuildStatusTestHelper.State.INPROGRESS)
        {
            builds.put(key, BuildStatusTestHelper.State.INPROGRESS);
            flag = "<div class=\"aui-flag\" data-testid=\"build-action-success-rerun-" + Html.escape(key) + "\">Build "
                    + Html.escape(key) + " runs again.</div>";
        }
        String action = request.getHost().getContextPath() + Html.escape(request.getPathAndQuery());
        StringBuilder rows = new StringBuilder();
        StringBuilder menus = new StringBuilder();
        builds.forEach((build, state) ->
        {
            String menu = "build-actions-" + Html.escape(build);
            String name = state.name().toLowerCase();
            rows.append("<tr class=\"build-row\" data-build-key=\"").append(Html.escape(build)).append("\"><td>")
                    .append(Html.escape(build)).append("</td><td><span class=\"build-icon ").append(name)
                    .append("-build-icon\">").append(name).append("</span></td><td>");
            if (state != BuildStatusTestHelper.State.INPROGRESS)
            {
                rows.append("<button class=\"build-actions-trigger\" type=\"button\" aria-controls=\"").append(menu)
                        .append("\" data-toggle=\"#").append(menu).append("\">Actions</button>");
                menus.append("<form id=\"").append(menu).append("\" class=\"aui-dropdown2\" method=\"post\" action=\"")
                        .append(action).append("\" hidden><input type=\"hidden\" name=\"key\" value=\"")
                        .append(Html.escape(build)).append("\"><button type=\"submit\" role=\"menuitem\" name=\"action\"")
                        .append(" value=\"rerun\">Run again</button></form>");
            }
            rows.append("</td></tr>\n");
        });
        Map<String, String> values = RepositoryPages.repositoryValues(request, repository);
        values.put("flag", flag);
        values.put("rows", rows.toString());
        values.put("menus", menus.toString());
        return Response.page(request, "AbstractBuildsPage", repository.getName() + " builds", values);
    }

    /**
     * Saves a check, refused without a build key or without the branches it applies to.
     */
    private static Response saveRequiredBuilds(Request request, Store.Repository repository)
    {
        List<String> keys = request.params("buildKey");
        Store.RefMatcher destination = RefMatchers.read(request, "destination");
        Store.RefMatcher exemption = RefMatchers.read(request, "exemption");
        if (keys.isEmpty())
        {
            return requiredBuildsPage(request, repository, "Choose at least one build.");
        }
        if (destination == null || !RefMatchers.isComplete(destination)
                || (exemption != null && !RefMatchers.isComplete(exemption)))
        {
            return requiredBuildsPage(request, repository, "Choose the branches the check applies to.");
        }
        repository.getRequiredBuilds().add(new Store.RequiredBuilds(List.copyOf(keys), destination, exemption));
        return Response.redirect(RepositoryPages.base(repository) + "/settings/required-builds");
    }

    private static Response requiredBuildsPage(Request request, Store.Repository repository, String error)
    {
        StringBuilder checks = new StringBuilder();
        for (Store.RequiredBuilds check : repository.getRequiredBuilds())
        {
            checks.append("<tr class=\"required-builds-row\"><td class=\"build-keys\">")
                    .append(Html.escape(String.join(", ", check.buildKeys()))).append("</td><td class=\"destination\">")
                    .append(RefMatchers.display(check.destination())).append("</td><td class=\"exemption\">")
                    .append(RefMatchers.display(check.exemption())).append("</td></tr>\n");
        }
        TreeSet<String> keys = new TreeSet<>();
        repository.getCommits().forEach(commit -> keys.addAll(commit.getBuildStatuses().keySet()));
        List<String> options = new ArrayList<>();
        keys.forEach(key -> options.add("<li class=\"build-parent-keys-selector__option\" data-test-value=\""
                + Html.escape(key) + "\">" + Html.escape(key) + "</li>"));
        Map<String, String> values = RepositoryPages.repositoryValues(request, repository);
        values.put("checks", checks.toString());
        values.put("error", error.isEmpty() ? "" : "<div class=\"error\">" + Html.escape(error) + "</div>");
        values.put("action", request.getHost().getContextPath() + Html.escape(request.getPath()));
        values.put("keys", String.join("", options));
        values.put("destination", RefMatchers.selector(repository, "destination", "destination-ref-selector"));
        values.put("exemption", RefMatchers.selector(repository, "exemption", "exemption-ref-selector"));
        return Response.page(request, "RequiredBuildsForm", repository.getName() + " required builds", values);
    }
}

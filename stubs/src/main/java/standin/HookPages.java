// Stand-in for the server whose web UI the page objects drive: a repository's hooks, enabled,
// disabled or inherited from its project, and their settings; a project's hooks, and their
// restrictions, which keep the project's state of a hook in all its repositories.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Shows and saves the hooks of a repository or a project, on GET and POST to the same settings
 * path; a post sets a hook's state, its settings text or its project restriction, then redirects
 * back to the page.
 */
final class HookPages
{
    private static final String HOOKS = "/projects/([^/]+)/repos/([^/]+)/settings/hooks";
    private static final String PROJECT_HOOKS = "/projects/([^/]+)/settings/hooks";

    /**
     * The hooks a repository has, by key to name and description.
     */
    static final Map<String, String[]> HOOKS_BY_KEY = new LinkedHashMap<>();

    static
    {
        // Only these two fixed hooks exist here; the server lists every hook that its installed
        // apps provide.
        HOOKS_BY_KEY.put("force-push", new String[] {"Reject force push", "Rejects pushes that rewrite history."});
        HOOKS_BY_KEY.put("commit-message", new String[] {"Commit message checker",
                "Rejects commits whose message does not match the pattern set."});
    }

    private HookPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", HOOKS, true, request -> RepositoryPages.withRepository(request,
                repository -> page(request, repository.getProject(), repository)));
        host.route("POST", HOOKS, true, request -> RepositoryPages.withRepository(request,
                repository -> save(request, repository.getProject(), repository)));
        host.route("GET", PROJECT_HOOKS, true, request -> ProjectPages.withProject(request,
                project -> page(request, project, null)));
        host.route("POST", PROJECT_HOOKS, true, request -> ProjectPages.withProject(request,
                project -> save(request, project, null)));
    }

    /**
     * Saves a hook's state, its settings or (for a project) its restriction.
     *
     * @param repository the repository whose hook it is, or null for the project's own
     */
    private static Response save(Request request, Store.Project project, Store.Repository repository)
    {
        String hook = request.param("hook");
        String state = String.valueOf(request.param("state"));
        String restriction = request.param("restriction");
        if (!HOOKS_BY_KEY.containsKey(hook))
        {
            return Response.notFound(request);
        }
        // Settings are kept as the posted text without any check, whereas the server validates a
        // hook's settings before saving them.
        if (state.equals("configure"))
        {
            (repository == null ? project.getHookSettings() : repository.getHookSettings()).put(hook,
                    String.valueOf(request.param("settings")));
        }
        if (restriction != null)
        {
            put(project.getRestrictedHooks(), hook, restriction.equals("add"));
        }
        else if (repository == null)
        {
            put(project.getEnabledHooks(), hook, !state.equals("disable"));
        }
        else
        {
            repository.setHookState(hook, state.equals("inherit") ? null : !state.equals("disable"));
        }
        return Response.redirect(base(project, repository) + "/settings/hooks");
    }

    private static void put(Set<String> keys, String key, boolean in)
    {
        if (in)
        {
            keys.add(key);
        }
        else
        {
            keys.remove(key);
        }
    }

    private static String base(Store.Project project, Store.Repository repository)
    {
        return repository == null ? "/projects/" + project.getKey() : RepositoryPages.base(repository);
    }

    /**
     * @param repository the repository whose hooks to show, or null for the project's own
     */
    private static Response page(Request request, Store.Project project, Store.Repository repository)
    {
        String base = Html.escape(base(project, repository));
        String action = request.getHost().getContextPath() + base + "/settings/hooks";
        // A repository can't restrict a hook, nor change one its project restricts.
        String off = " class=\"aui-dropdown2-disabled\" disabled";
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<String, String[]> hook : HOOKS_BY_KEY.entrySet())
        {
            String key = hook.getKey();
            boolean restricted = project.getRestrictedHooks().contains(key);
            String locked = repository != null && restricted ? off : "";
            boolean enabled = repository == null ? project.getEnabledHooks().contains(key)
                    : repository.isHookEnabled(key);
            rows.append("<tr data-hook-key=\"").append(key).append("\"><td class=\"hook-summary-cell\"><h4>")
                    .append(Html.escape(hook.getValue()[0])).append("</h4><p class=\"hook-description\">")
                    .append(Html.escape(hook.getValue()[1])).append("</p></td><td class=\"hook-status-cell\"><span>")
                    .append(enabled ? "ENABLED" : "DISABLED")
                    .append("</span></td><td class=\"hook-customizable-cell\">")
                    .append(repository == null ? (restricted ? "Not allowed" : "Allowed")
                            : "Inherited: " + (repository.isHookInherited(key) ? "Yes" : "No"))
                    .append(restricted ? "<span class=\"locked-icon\"></span>" : "")
                    .append("</td><td class=\"hook-toggle-cell\"><button class=\"aui-button\" type=\"button\" ")
                    .append("data-toggle=\"#hook-menu-").append(key).append("\">State</button><form id=\"hook-menu-")
                    .append(key).append("\" class=\"aui-dropdown2\" method=\"post\" action=\"").append(action)
                    .append("\" hidden><input type=\"hidden\" name=\"hook\" value=\"").append(key).append("\">")
                    .append("<button type=\"button\" data-testid=\"edit-hook\" data-toggle=\"#hook-config-dialog, ")
                    .append("#hook-menu-").append(key).append("\" data-fill=\"#hook-config-key\" data-value=\"")
                    .append(key).append("\"").append(locked).append(">Edit</button>");
            for (String state : repository == null ? new String[] {"enable", "disable"}
                    : new String[] {"inherit", "enable", "disable"})
            {
                rows.append("<button type=\"submit\" name=\"state\" value=\"").append(state)
                        .append("\" data-testid=\"").append(state).append("\"").append(locked).append(">")
                        .append(state).append("</button>");
            }
            rows.append("<div data-testid=\"hooks-restriction-toggle\"><button type=\"button\" ")
                    .append("data-testid=\"add-restriction\" data-toggle=\"#hook-restriction-dialog, #hook-menu-")
                    .append(key).append("\" data-fill=\"#hook-restriction-key\" data-value=\"").append(key)
                    .append("\"").append(repository == null ? "" : off).append(">Not allowed</button><button ")
                    .append("type=\"submit\" name=\"restriction\" value=\"remove\" data-testid=\"remove-restriction\"")
                    .append(repository == null ? "" : off).append(">Allowed</button></div></form></td></tr>\n");
        }
        Map<String, String> values = repository == null ? ProjectPages.projectValues(request, project)
                : RepositoryPages.repositoryValues(request, repository);
        values.put("base", base);
        values.put("rows", rows.toString());
        return Response.page(request, "RepositoryHooksPage",
                (repository == null ? project.getName() : repository.getName()) + " hooks", values);
    }
}

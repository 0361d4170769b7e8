// Stand-in for the server whose web UI the page objects drive: a repository's hooks, enabled,
// disabled or inherited from its project, and their settings.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

final class HookPages
{
    private static final String HOOKS = "/projects/([^/]+)/repos/([^/]+)/settings/hooks";

    /**
     * The hooks a repository has, by key to name and description.
     */
    static final Map<String, String[]> HOOKS_BY_KEY = new LinkedHashMap<>();

    static
    {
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
                repository -> page(request, repository)));
        host.route("POST", HOOKS, true, request -> RepositoryPages.withRepository(request, repository ->
        {
            String hook = request.param("hook");
            String state = String.valueOf(request.param("state"));
            if (!HOOKS_BY_KEY.containsKey(hook))
            {
                return Response.notFound(request);
            }
            if (state.equals("configure"))
            {
                repository.getHookSettings().put(hook, String.valueOf(request.param("settings")));
            }
            repository.setHookState(hook, state.equals("inherit") ? null : !state.equals("disable"));
            return Response.redirect(RepositoryPages.base(repository) + "/settings/hooks");
        }));
    }

    private static Response page(Request request, Store.Repository repository)
    {
        String action = request.getHost().getContextPath() + Html.escape(RepositoryPages.base(repository))
                + "/settings/hooks";
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<String, String[]> hook : HOOKS_BY_KEY.entrySet())
        {
            String key = hook.getKey();
            rows.append("<tr data-hook-key=\"").append(key).append("\"><td class=\"hook-summary-cell\"><h4>")
                    .append(Html.escape(hook.getValue()[0])).append("</h4><p class=\"hook-description\">")
                    .append(Html.escape(hook.getValue()[1])).append("</p></td><td class=\"hook-status-cell\"><span>")
                    .append(repository.isHookEnabled(key) ? "ENABLED" : "DISABLED")
                    .append("</span></td><td class=\"hook-customizable-cell\">Inherited: ")
                    .append(repository.isHookInherited(key) ? "Yes" : "No")
                    .append("</td><td class=\"hook-toggle-cell\"><button class=\"aui-button\" type=\"button\" ")
                    .append("data-toggle=\"#hook-menu-").append(key).append("\">State</button><form id=\"hook-menu-")
                    .append(key).append("\" class=\"aui-dropdown2\" method=\"post\" action=\"").append(action)
                    .append("\" hidden><input type=\"hidden\" name=\"hook\" value=\"").append(key).append("\">")
                    .append("<button type=\"button\" data-testid=\"edit-hook\" data-toggle=\"#hook-config-dialog, ")
                    .append("#hook-menu-").append(key).append("\" data-fill=\"#hook-config-key\" data-value=\"")
                    .append(key).append("\">Edit</button>");
            for (String state : new String[] {"inherit", "enable", "disable"})
            {
                rows.append("<button type=\"submit\" name=\"state\" value=\"").append(state)
                        .append("\" data-testid=\"").append(state).append("\">").append(state).append("</button>");
            }
            rows.append("</form></td></tr>\n");
        }
        Map<String, String> values = RepositoryPages.repositoryValues(request, repository);
        values.put("base", Html.escape(RepositoryPages.base(repository)));
        values.put("rows", rows.toString());
        return Response.page(request, "RepositoryHooksPage", repository.getName() + " hooks", values);
    }
}

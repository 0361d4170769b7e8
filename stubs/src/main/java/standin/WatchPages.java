// Stand-in for the server whose web UI the page objects drive: watching a repository with the
// notifications its watcher chooses, and the list of the repositories a user watches.
package standin;

import java.util.HashMap;
import java.util.Map;

final class WatchPages
{
    private static final String REPO = "/projects/([^/]+)/repos/([^/]+)";
    private static final String SETTINGS = "/plugins/servlet/notification/settings/repositories";

    /**
     * What the dialog offers a user who does not watch the repository yet, and what watching it
     * from the list starts with.
     */
    private static final Store.Watch DEFAULT_WATCH = new Store.Watch("ALL", "ALL");

    private WatchPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("POST", REPO + "/watch", true, request -> RepositoryPages.withRepository(request, repository ->
        {
            repository.watch(request.getUser().getName(),
                    new Store.Watch(request.param("pr"), request.param("commits")));
            String next = request.param("next");
            return Response.redirect(next != null && next.startsWith("/") ? next
                    : RepositoryPages.base(repository) + "/browse");
        }));
        host.route("POST", REPO + "/watch/toggle", true, request -> RepositoryPages.withRepository(request,
                repository ->
                {
                    String user = request.getUser().getName();
                    if (repository.getWatch(user) == null)
                    {
                        repository.watch(user, DEFAULT_WATCH);
                        return Response.text("Unwatch");
                    }
                    repository.unwatch(user);
                    return Response.text("Watch");
                }));
        host.route("GET", SETTINGS, true, WatchPages::settingsPage);
    }

    /**
     * The watch button of a repository's page, showing whether the user watches it, and the
     * dialog it opens.
     */
    static Map<String, String> watchValues(Request request, Store.Repository repository)
    {
        Store.Watch watch = repository.getWatch(request.getUser().getName());
        Map<String, String> values = new HashMap<>();
        values.put("watchIcon", watch == null ? "aui-iconfont-unwatch" : "aui-iconfont-watch-filled");
        values.put("watchDialog", dialog(request, repository, watch, "watch-settings"));
        return values;
    }

    /**
     * The repositories the user watches, with what the user is notified of, or the empty state.
     */
    private static Response settingsPage(Request request)
    {
        String user = request.getUser().getName();
        String context = request.getHost().getContextPath();
        StringBuilder rows = new StringBuilder();
        StringBuilder dialogs = new StringBuilder();
        int count = 0;
        for (Store.Repository repository : request.getStore().getRepositories())
        {
            Store.Watch watch = repository.getWatch(user);
            if (watch == null)
            {
                continue;
            }
            String id = "watch-settings-" + count++;
            dialogs.append(dialog(request, repository, watch, id));
            rows.append("<tr><td class=\"repository-name\"><span class=\"project\">")
                    .append(Html.escape(repository.getProject().getName()))
                    .append("</span> / <span class=\"repository\">").append(Html.escape(repository.getName()))
                    .append("</span></td>")
                    .append("<td><span class=\"pull-request-notification-scope\" data-scope=\"")
                    .append(Html.escape(watch.pullRequestScope())).append("\">")
                    .append(Html.escape(watch.pullRequestScope())).append("</span></td>")
                    .append("<td><span class=\"commit-notification-scope\" data-scope=\"")
                    .append(Html.escape(watch.pushScope())).append("\">").append(Html.escape(watch.pushScope()))
                    .append("</span></td><td class=\"repository-actions\">")
                    .append("<button class=\"edit-repository-settings\" type=\"button\" data-dialog=\"#").append(id)
                    .append("\">Edit</button><button class=\"toggle-watch-repository\" type=\"button\" data-post=\"")
                    .append(context).append(Html.escape(RepositoryPages.base(repository)))
                    .append("/watch/toggle\">Unwatch</button></td></tr>\n");
        }
        Map<String, String> values = new HashMap<>();
        values.put("list", rows.length() == 0 ? "<p class=\"empty-state\">You are not watching any repositories.</p>"
                : "<table class=\"aui watched-repositories-list\"><tbody>\n" + rows + "</tbody></table>");
        values.put("dialogs", dialogs.toString());
        return Response.page(request, "RepositoryNotificationSettingsPage", "Watched repositories", values);
    }

    /**
     * The notification settings dialog of a repository, as a template whose copy a button puts in
     * the page; it shows the scopes the user chose, or the defaults.
     */
    private static String dialog(Request request, Store.Repository repository, Store.Watch watch, String id)
    {
        Store.Watch shown = watch == null ? DEFAULT_WATCH : watch;
        Map<String, String> values = new HashMap<>();
        values.put("context", request.getHost().getContextPath());
        values.put("base", Html.escape(RepositoryPages.base(repository)));
        values.put("here", Html.escape(request.getPath()));
        values.put("id", id);
        values.put("name", Html.escape(repository.getName()));
        values.put("pr" + shown.pullRequestScope(), "checked");
        values.put("commits" + shown.pushScope(), "checked");
        return Pages.fragment("RepositoryNotificationSettingsDialog", values);
    }
}

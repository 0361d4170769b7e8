// Stand-in for the server whose web UI the page objects drive: the audit log of the server, of a
// project and of a repository, filtered and searched, and a repository's push log.
package standin;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * register maps the server, project and repository audit URLs onto auditPage, each scoped by
 * project or repository id, and turns the short project and repository audit paths into redirects
 * that carry keys and names as meta parameters. auditPage narrows the store's events to that
 * scope, then ANDs a case-insensitive search over summary, category and user with every filter,
 * where a filter with nothing picked passes every event. Each filter offers, sorted, the non-null
 * values of the scoped events not yet picked; row links at most two affected objects and puts the
 * rest behind expansion.
 */
final class AuditPages
{
    private static final String AUDIT = "/plugins/servlet/audit";
    private static final String REPO = "/projects/([^/]+)/repos/([^/]+)";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC);
    // Each filter: its parameter, the attribute that finds it, the class prefix of its parts, the
    // value of an event it picks by.
    private static final Filter SUMMARY = new Filter("summary", "data-testid=\"audit-log-action-filter\"", "action",
            AuditEvent::getSummary);
    private static final Filter CATEGORY = new Filter("category", "data-testid=\"audit-log-category-filter\"",
            "category", AuditEvent::getCategory);
    private static final Filter USER = new Filter("user", "", "multi-author", AuditEvent::getUser);
    private static final Filter PROJECT = new Filter("project", "", "PROJECT",
            event -> event.getProject() == null ? null : event.getProject().getName());
    private static final Filter REPOSITORY = new Filter("repository", "", "REPOSITORY",
            event -> event.getRepository() == null ? null : event.getRepository().getName());
    private static final int SHOWN_OBJECTS = 2;

    private AuditPages()
    {
    }

    static void register(HostServer host)
    {
        AdminPages.admin(host, "GET", AUDIT, request -> auditPage(request, event -> true,
                List.of(SUMMARY, CATEGORY), List.of(USER, PROJECT, REPOSITORY)));
        host.route("GET", AUDIT + "/resource/PROJECT,(\\d+)", true, request -> auditPage(request,
                event -> event.getProject() != null && event.getProject().getId() == Integer.parseInt(request.group(1)),
                List.of(SUMMARY, CATEGORY), List.of(USER, REPOSITORY)));
        host.route("GET", AUDIT + "/resource/REPOSITORY,(\\d+)", true, request -> auditPage(request,
                event -> event.getRepository() != null
                        && event.getRepository().getId() == Integer.parseInt(request.group(1)),
                List.of(SUMMARY, CATEGORY), List.of(USER)));
        host.route("GET", "/projects/([^/]+)/audit", true, request ->
        {
            Store.Project project = request.getStore().getProject(request.group(1));
            return project == null ? Response.notFound(request) : Response.redirect(AUDIT + "/resource/PROJECT,"
                    + project.getId() + "?meta.projectKey=" + Html.encode(project.getKey()) + "&meta.projectName="
                    + Html.encode(project.getName()));
        });
        host.route("GET", REPO + "/audit", true, request -> RepositoryPages.withRepository(request, repository ->
                Response.redirect(AUDIT + "/resource/REPOSITORY," + repository.getId() + "?meta.projectKey="
                        + Html.encode(repository.getProject().getKey()) + "&meta.repositorySlug="
                        + Html.encode(repository.getSlug()) + "&meta.projectName="
                        + Html.encode(repository.getProject().getName()) + "&meta.repositoryName="
                        + Html.encode(repository.getName()))));
        host.route("GET", REPO + "/push-log", true, request -> RepositoryPages.withRepository(request,
                repository -> pushLogPage(request, repository)));
    }

    /**
     * @param scope the events the page is about; its filters offer their values, and the rows are
     *              those the filters picked (all, in a filter that picked none) whose summary,
     *              category or user holds the search text
     * @param more the filters shown behind the More button
     */
    private static Response auditPage(Request request, Predicate<AuditEvent> scope, List<Filter> filters,
            List<Filter> more)
    {
        List<AuditEvent> events = request.getStore().getAuditEvents().stream().filter(scope).collect(Collectors.toList());
        String query = request.param("q") == null ? "" : request.param("q").trim().toLowerCase();
        Predicate<AuditEvent> shown = event -> (event.getSummary() + "\n" + event.getCategory() + "\n"
                + event.getUser()).toLowerCase().contains(query);
        for (Filter filter : filters)
        {
            shown = shown.and(filter.picks(request));
        }
        for (Filter filter : more)
        {
            shown = shown.and(filter.picks(request));
        }
        StringBuilder rows = new StringBuilder();
        events.stream().filter(shown).forEach(event -> rows.append(row(request, event)));
        Map<String, String> values = new HashMap<>();
        values.put("query", Html.escape(request.param("q")));
        values.put("filters", filters.stream().map(filter -> filter.render(request, events)).collect(Collectors.joining()));
        values.put("more", more.stream().map(filter -> filter.render(request, events)).collect(Collectors.joining()));
        values.put("rows", rows.toString());
        return Response.page(request, "AuditPage", "Audit log", values);
    }

    /**
     * One event's row, with its first affected objects, and the row with the others that
     * expanding it shows.
     */
    private static String row(Request request, AuditEvent event)
    {
        String context = request.getHost().getContextPath();
        StringBuilder objects = new StringBuilder();
        StringBuilder moreObjects = new StringBuilder();
        int count = 0;
        Store.Project project = event.getRepository() == null ? event.getProject() : event.getRepository().getProject();
        if (project != null)
        {
            objects.append(affected(context + "/projects/" + Html.encode(project.getKey()), project.getKey()));
            count++;
        }
        if (event.getRepository() != null)
        {
            (count++ < SHOWN_OBJECTS ? objects : moreObjects).append(affected(context
                    + RepositoryPages.base(event.getRepository()) + "/browse", event.getRepository().getSlug()));
        }
        if (event.getCommitId() != null)
        {
            (count < SHOWN_OBJECTS ? objects : moreObjects).append(affected(context
                    + RepositoryPages.base(event.getRepository()) + "/commits/" + event.getCommitId(),
                    event.getCommitId().substring(0, 11)));
        }
        Map<String, String> values = new HashMap<>();
        values.put("id", Long.toString(event.getId()));
        values.put("time", TIME.format(event.getTime()));
        values.put("userLink", Html.escape(context + "/users/" + Html.encode(event.getUser())));
        values.put("user", Html.escape(event.getUser()));
        values.put("category", Html.escape(event.getCategory()));
        values.put("summary", Html.escape(event.getSummary()));
        values.put("objects", objects.toString());
        values.put("moreObjects", moreObjects.toString());
        return Pages.fragment("AuditRow", values);
    }

    private static String affected(String href, String text)
    {
        return "<a class=\"audit-log-view-affected-object-item\" href=\"" + Html.escape(href) + "\">"
                + Html.escape(text) + "</a> ";
    }

    /**
     * The pushes to the repository, newest first, or those to the branch picked.
     */
    private static Response pushLogPage(Request request, Store.Repository repository)
    {
        String branch = request.param("branch");
        StringBuilder rows = new StringBuilder();
        for (Push push : repository.getPushes())
        {
            if (branch == null || branch.equals(push.branch()))
            {
                Map<String, String> values = new HashMap<>();
                values.put("from", push.fromHash());
                values.put("to", push.toHash());
                values.put("branch", Html.escape(push.branch()));
                values.put("trigger", Html.escape(push.trigger()));
                values.put("time", TIME.format(push.time()));
                values.put("user", Html.escape(push.user()));
                rows.append(Pages.fragment("PushLogRow", values));
            }
        }
        StringBuilder options = new StringBuilder(option(request, repository, null, "All branches"));
        repository.getBranches().keySet().forEach(name -> options.append(option(request, repository, name, name)));
        Map<String, String> values = RepositoryPages.repositoryValues(request, repository);
        values.put("branch", Html.escape(branch == null ? "All branches" : branch));
        values.put("options", options.toString());
        values.put("rows", rows.toString());
        return Response.page(request, "PushLogPage", repository.getName() + " push log", values);
    }

    private static String option(Request request, Store.Repository repository, String branch, String text)
    {
        return "<a data-testid=\"option\" href=\"" + Html.escape(request.getHost().getContextPath()
                + RepositoryPages.base(repository) + "/push-log" + (branch == null ? "" : "?branch="
                + Html.encode(branch))) + "\">" + Html.escape(text) + "</a>";
    }

    /**
     * A filter of the audit log: a multiple select of the values its events have.
     */
    private record Filter(String name, String attribute, String prefix, Function<AuditEvent, String> value)
    {
        Predicate<AuditEvent> picks(Request request)
        {
            List<String> picked = request.params(name);
            return event -> picked.isEmpty() || picked.contains(value.apply(event));
        }

        String render(Request request, List<AuditEvent> events)
        {
            List<String> picked = request.params(name);
            TreeSet<String> offered = events.stream().map(value).filter(text -> text != null && !picked.contains(text))
                    .collect(Collectors.toCollection(TreeSet::new));
            Map<String, String> values = new HashMap<>();
            values.put("name", name);
            values.put("attribute", attribute);
            values.put("prefix", prefix);
            values.put("picked", picked.stream().map(text -> "<div class=\"" + prefix + "-select__multi-value\"><span class=\""
                    + prefix + "-select__multi-value__label\">" + Html.escape(text) + "</span></div>")
                    .collect(Collectors.joining()));
            values.put("options", offered.stream().map(text -> "<div>" + Html.escape(text) + "</div>")
                    .collect(Collectors.joining()));
            return Pages.fragment("AuditFilter", values);
        }
    }
}

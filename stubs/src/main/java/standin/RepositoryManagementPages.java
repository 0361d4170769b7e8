// Stand-in for the server whose web UI the page objects drive: the administration list of every
// repository, searched and filtered by location and by the day of last activity, the repositories
// related to one, and deleting, moving and (un)archiving repositories one by one or several at once.
package standin;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Serves the administration list of repositories and its per-repository actions. A GET renders
 * each repository that passes four filters: the location filter, the last-activity-day filter, the
 * related filter (same fork root but not the repository itself) and a case-insensitive name match.
 * Each one gets a row, a move modal, and confirm modals for delete and for archive or unarchive. A
 * POST on a repository id deletes, archives, unarchives or moves it and audits success. It then
 * answers "done" to an ajax post or redirects to the list. A refused move answers "taken", or
 * re-renders the list with that repository's move dialog showing the posted values.
 */
final class RepositoryManagementPages
{
    private static final String PATH = "/admin/repository-management";
    private static final String[] LOCATIONS = {"All repositories", "Projects", "Personal (all users)",
            "Personal (active users)", "Personal (deleted users)", "Public"};

    private RepositoryManagementPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", PATH, true, request -> listPage(request, null));
        host.route("POST", PATH + "/(\\d+)/(delete|archive|unarchive|move)", true, request ->
        {
            Store.Repository repository = request.getStore().getRepository(Integer.parseInt(request.group(1)));
            if (repository == null)
            {
                return Response.notFound(request);
            }
            String failure = act(request, repository, request.group(2));
            if (failure == null)
            {
                request.getStore().audit(request.getUser().getName(), "Repositories", "Repository " + request.group(2)
                        + (request.group(2).endsWith("e") ? "d" : "ed"), repository.getProject(), repository, null);
            }
            return "true".equals(request.param("ajax")) ? Response.text(failure == null ? "done" : failure)
                    : failure == null ? Response.redirect(PATH) : listPage(request, repository);
        });
    }

    /**
     * @return null when done, else why not: a move onto a name the target project has taken
     */
    private static String act(Request request, Store.Repository repository, String action)
    {
        switch (action)
        {
            case "delete":
                repository.getProject().removeRepository(repository.getSlug());
                return null;
            case "archive":
            case "unarchive":
                repository.setArchived("archive".equals(action));
                return null;
            default:
                Store.Project target = request.getStore().getProject(request.param("project"));
                String name = request.param("name") == null || request.param("name").isBlank()
                        ? repository.getName() : request.param("name").trim();
                return target != null && target.moveHere(repository, name) ? null : "taken";
        }
    }

    /**
     * @param taken the repository whose move was refused for a taken name: its move dialog shows
     *              again, with the project and name posted and the error
     */
    private static Response listPage(Request request, Store.Repository taken)
    {
        Store store = request.getStore();
        String query = request.param("q") == null ? "" : request.param("q").trim();
        String location = request.param("location") == null ? LOCATIONS[0] : request.param("location");
        Store.Repository relatedTo = request.param("related") == null || request.param("related").isEmpty() ? null
                : store.getRepository(Integer.parseInt(request.param("related")));
        Predicate<Store.Repository> inLocation = location(store, location)
                .and(active(request.param("from"), request.param("to")))
                .and(repository -> relatedTo == null || repository != relatedTo && root(repository) == root(relatedTo));
        StringBuilder rows = new StringBuilder();
        StringBuilder templates = new StringBuilder();
        String context = request.getHost().getContextPath();
        String projects = projectOptions(store.getProjects());
        for (Store.Repository repository : store.getRepositories())
        {
            if (!inLocation.test(repository)
                    || !repository.getName().toLowerCase().contains(query.toLowerCase()))
            {
                continue;
            }
            Map<String, String> values = new HashMap<>();
            values.put("context", context);
            values.put("id", Integer.toString(repository.getId()));
            values.put("archived", repository.isArchived() ? "true" : "false");
            Store.Project project = repository == taken && store.getProject(request.param("project")) != null
                    ? store.getProject(request.param("project")) : repository.getProject();
            values.put("projectName", Html.escape(repository.getProject().getName()));
            values.put("targetName", Html.escape(project.getName()));
            values.put("targetKey", Html.escape(project.getKey()));
            values.put("name", highlight(repository.getName(), query));
            values.put("plainName", Html.escape(repository.getName()));
            values.put("newName", Html.escape(repository == taken ? request.param("name") : repository.getName()));
            values.put("lozenge", repository.isArchived() ? "<span class=\"repo-lozenge\">Archived</span>" : "");
            // This size is the summed character count of the files' current contents labelled as
            // bytes, not the storage size that the real server reports for a repository.
            values.put("size", repository.getFiles().values().stream().mapToInt(String::length).sum() + " B");
            values.put("projects", projects);
            values.put("cloneUrl", Html.escape(request.getHost().getBaseUrl() + "/scm/"
                    + repository.getProject().getKey().toLowerCase() + "/" + repository.getSlug() + ".git"));
            values.put("takenHidden", repository == taken ? "" : "hidden");
            rows.append(Pages.fragment("RepositoryListItem", values));
            templates.append(Pages.fragment("RepositoryMoveModal", values));
            for (String action : new String[] {"delete", repository.isArchived() ? "unarchive" : "archive"})
            {
                values.put("kind", action.endsWith("archive") ? "archive" : action);
                values.put("action", action);
                templates.append(Pages.fragment("RepositoryConfirmModal", values));
            }
        }
        StringBuilder options = new StringBuilder();
        for (String choice : LOCATIONS)
        {
            options.append("<div class=\"location-filter__option\">").append(Html.escape(choice)).append("</div>");
        }
        Map<String, String> values = new HashMap<>();
        values.put("rows", rows.toString());
        values.put("templates", templates.toString());
        values.put("location", Html.escape(location));
        values.put("locations", options.toString());
        values.put("query", Html.escape(query));
        values.put("projects", projects);
        values.put("taken", taken == null ? "" : Integer.toString(taken.getId()));
        values.put("today", LocalDate.now().toString());
        values.put("relatedId", relatedTo == null ? "" : Integer.toString(relatedTo.getId()));
        values.put("related", relatedTo == null ? "" : "<div class=\"related-repositories-page\"><a class=\"go-back\" href=\""
                + context + PATH + "\">Back</a> Related to <span class=\"repository-details\">"
                + Html.escape(relatedTo.getProject().getName() + " / " + relatedTo.getName()) + "</span></div>");
        return Response.page(request, "RepositoryManagementPage", "Repositories", values);
    }

    /**
     * @return which repositories a location holds: personal ones are in a project keyed by a tilde
     *         and their owner's name, whose owner is active while the user exists
     */
    private static Predicate<Store.Repository> location(Store store, String location)
    {
        Predicate<Store.Repository> personal = repository -> repository.getProject().getKey().startsWith("~");
        Predicate<Store.Repository> active = repository -> store.getUser(
                repository.getProject().getKey().substring(1).toLowerCase()) != null;
        switch (location)
        {
            case "Projects":
                return personal.negate();
            case "Personal (all users)":
                return personal;
            case "Personal (active users)":
                return personal.and(active);
            case "Personal (deleted users)":
                return personal.and(active.negate());
            case "Public":
                return Store.Repository::isPublic;
            default:
                return repository -> true;
        }
    }

    /**
     * @param from the first day, or null or empty for none
     * @param to the last day, or null or empty for none
     * @return which repositories were last active (had their newest commit) within those days;
     *         one without commits is in no days
     */
    private static Predicate<Store.Repository> active(String from, String to)
    {
        return repository ->
        {
            List<Store.Commit> commits = repository.getCommits();
            LocalDate day = commits.isEmpty() ? null : LocalDate.ofInstant(commits.get(0).getDate(), ZoneId.systemDefault());
            return (from == null || from.isEmpty() || day != null && !day.isBefore(LocalDate.parse(from)))
                    && (to == null || to.isEmpty() || day != null && !day.isAfter(LocalDate.parse(to)));
        };
    }

    /**
     * @return the repository that the repository's forks, and their forks, come from
     */
    private static Store.Repository root(Store.Repository repository)
    {
        return repository.getOrigin() == null ? repository : root(repository.getOrigin());
    }

    private static String projectOptions(List<Store.Project> projects)
    {
        StringBuilder options = new StringBuilder();
        for (Store.Project project : projects)
        {
            options.append("<div class=\"project-selector-display\" data-value=\"").append(Html.escape(project.getKey()))
                    .append("\">").append(Html.escape(project.getName())).append("</div>");
        }
        return options.toString();
    }

    /**
     * @return the name, escaped, with each place it holds the query marked
     */
    private static String highlight(String name, String query)
    {
        if (query.isEmpty())
        {
            return Html.escape(name);
        }
        StringBuilder out = new StringBuilder();
        int at = 0;
        for (int found = name.toLowerCase().indexOf(query.toLowerCase()); found >= 0;
                found = name.toLowerCase().indexOf(query.toLowerCase(), at))
        {
            out.append(Html.escape(name.substring(at, found))).append("<span class=\"highlighted-term\">")
                    .append(Html.escape(name.substring(found, found + query.length()))).append("</span>");
            at = found + query.length();
        }
        return out.append(Html.escape(name.substring(at))).toString();
    }
}

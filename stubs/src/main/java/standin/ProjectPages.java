// Stand-in for the server whose web UI the page objects drive: the project list, creating a
// project, its overview and its settings.
package standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ProjectPages
{
    private static final String KEY = "/projects/([^/]+)";

    private ProjectPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", "/projects", true, request -> request.param("create") == null
                ? listPage(request)
                : createPage(request, new LinkedHashMap<>()));
        host.route("POST", "/projects", true, ProjectPages::create);
        host.route("GET", KEY, true, request -> withProject(request, project -> overviewPage(request, project)));
        host.route("GET", KEY + "/settings", true, request -> withProject(request, project -> administers(request, project)
                ? settingsPage(request, project, new LinkedHashMap<>()) : Response.page(request, 401, "ErrorPage",
                "Access denied", Map.of("status", "401", "message", "You are not permitted to access this resource."))));
        // The save is taken from any user, even though the settings page above is refused to
        // non-administrators. The server this stands in for refuses the save as well.
        host.route("POST", KEY + "/settings", true, request -> withProject(request, project -> save(request, project)));
        // Deletes the project for any user, while the server this stands in for lets only a
        // project administrator delete it.
        host.route("POST", KEY + "/delete", true, request -> withProject(request, project ->
        {
            request.getStore().removeProject(project.getKey());
            return Response.redirect("/projects");
        }));
    }

    static Response withProject(Request request, java.util.function.Function<Store.Project, Response> handler)
    {
        Store.Project project = request.getStore().getProject(request.group(1));
        return project == null ? Response.notFound(request) : handler.apply(project);
    }

    private static Response listPage(Request request)
    {
        StringBuilder rows = new StringBuilder();
        for (Store.Project project : request.getStore().getProjects())
        {
            rows.append("<tr><td class=\"project-name\"><a href=\"").append(request.getHost().getContextPath())
                    .append("/projects/").append(Html.escape(project.getKey())).append("\">")
                    .append(Html.escape(project.getName())).append("</a></td><td class=\"project-key\">")
                    .append(Html.escape(project.getKey())).append("</td></tr>\n");
        }
        return Response.page(request, "ProjectListPage", "Projects", Map.of("rows", rows.toString()));
    }

    private static Response createPage(Request request, Map<String, String> errors)
    {
        Map<String, String> values = fields(request.param("name"), request.param("key"), request.param("description"),
                errors);
        values.put("bodyClass", "project-create");
        return Response.page(request, "ProjectCreatePage", "Create a project", values);
    }

    /**
     * Refuses an empty name or key, and a key another project has.
     */
    private static Response create(Request request)
    {
        Map<String, String> errors = check(request, null);
        if (!errors.isEmpty())
        {
            return createPage(request, errors);
        }
        Store.Project project = request.getStore().addProject(request.param("key"), request.param("name"),
                request.param("description"));
        return Response.redirect("/projects/" + Html.encode(project.getKey()));
    }

    private static Response overviewPage(Request request, Store.Project project)
    {
        Map<String, String> values = projectValues(request, project);
        values.put("description", Html.escape(project.getDescription()));
        return Response.page(request, "ProjectOverviewPage", project.getName(), values);
    }

    /**
     * @return whether the user is a global administrator or was granted PROJECT_ADMIN on the project,
     *         themselves or through a group
     */
    private static boolean administers(Request request, Store.Project project)
    {
        String name = request.getUser().getName();
        return List.of("ADMIN", "SYS_ADMIN").contains(request.getStore().getGlobalPermissions().getUsers().getOrDefault(name, ""))
                || "PROJECT_ADMIN".equals(project.getPermissions().getUsers().get(name))
                || request.getStore().getGroupsOf(name).stream().map(project.getPermissions().getGroups()::get)
                        .anyMatch("PROJECT_ADMIN"::equals);
    }

    private static Response settingsPage(Request request, Store.Project project, Map<String, String> errors)
    {
        Map<String, String> values = projectValues(request, project);
        values.putAll(fields(request.param("name") == null ? project.getName() : request.param("name"),
                request.param("key") == null ? project.getKey() : request.param("key"),
                request.param("description") == null ? project.getDescription() : request.param("description"),
                errors));
        return Response.page(request, "ProjectEditSettingsPage", project.getName() + " settings", values);
    }

    private static Response save(Request request, Store.Project project)
    {
        Map<String, String> errors = check(request, project);
        if (!errors.isEmpty())
        {
            return settingsPage(request, project, errors);
        }
        project.setName(request.param("name"));
        project.setDescription(request.param("description"));
        if (!project.getKey().equals(request.param("key")))
        {
            request.getStore().changeProjectKey(project, request.param("key"));
        }
        return Response.redirect("/projects/" + Html.encode(project.getKey()) + "/settings");
    }

    /**
     * @param project the project being edited, whose own key is not taken; null when creating one
     * @return the error of each field in error, by field name
     */
    private static Map<String, String> check(Request request, Store.Project project)
    {
        // Only a blank key or a key already in use is refused here. The server this stands in for
        // also refuses a key that does not start with a letter.
        Map<String, String> errors = new LinkedHashMap<>();
        if (isBlank(request.param("name")))
        {
            errors.put("name", "You must specify a project name.");
        }
        String key = request.param("key");
        Store.Project other = request.getStore().getProject(key);
        if (isBlank(key))
        {
            errors.put("key", "You must specify a project key.");
        }
        else if (other != null && other != project)
        {
            errors.put("key", "This project key is already in use.");
        }
        return errors;
    }

    private static boolean isBlank(String value)
    {
        return value == null || value.trim().isEmpty();
    }

    /**
     * The project form's fields, {@code ${fields}}, with their values and an error after each field
     * in error.
     */
    private static Map<String, String> fields(String name, String key, String description, Map<String, String> errors)
    {
        Map<String, String> values = new HashMap<>();
        values.put("name", Html.escape(name));
        values.put("key", Html.escape(key));
        values.put("description", Html.escape(description));
        for (String field : new String[] {"name", "key"})
        {
            String error = errors.get(field);
            values.put(field + "Error", error == null ? "" : "<div class=\"error\">" + Html.escape(error) + "</div>");
        }
        Map<String, String> page = new HashMap<>();
        page.put("fields", Pages.fragment("ProjectFields", values));
        return page;
    }

    /**
     * What every page of a project shows: its name and key on {@code #content}, and its sidebar.
     */
    static Map<String, String> projectValues(Request request, Store.Project project)
    {
        Map<String, String> values = new HashMap<>();
        values.put("projectKey", Html.escape(project.getKey()));
        values.put("projectName", Html.escape(project.getName()));
        values.put("contentAttributes", "data-projectkey=\"" + Html.escape(project.getKey())
                + "\" data-projectname=\"" + Html.escape(project.getName()) + "\"");
        values.put("sidebar", Pages.fragment("ProjectSidebarNav", Map.of(
                "context", request.getHost().getContextPath(),
                "projectKey", Html.escape(project.getKey()))));
        return values;
    }
}

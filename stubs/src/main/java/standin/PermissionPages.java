// Stand-in for the server whose web UI the page objects drive: the permissions of a project, of a
// repository and of the whole server, with public access and the repository delete policy.
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PermissionPages
{
    private static final String PROJECT = "/projects/([^/]+)/permissions";
    private static final String REPOSITORY = "/projects/([^/]+)/repos/([^/]+)/permissions";
    private static final String GLOBAL = "/admin/permissions";
    private static final String TABLE = "/(users|groups)";
    private static final int PAGE_SIZE = 25;
    private static final List<String> DELETE_POLICIES = List.of("REPO_ADMIN", "PROJECT_ADMIN");
    private static final Map<String, String> LABELS = Map.of("PROJECT_READ", "Read", "PROJECT_WRITE", "Write",
            "PROJECT_ADMIN", "Admin", "REPO_READ", "Read", "REPO_WRITE", "Write", "REPO_ADMIN", "Admin",
            "LICENSED_USER", "Licensed user", "PROJECT_CREATE", "Project creator", "ADMIN", "Admin",
            "SYS_ADMIN", "System admin");

    private PermissionPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", PROJECT, true, request -> ProjectPages.withProject(request, project -> projectPage(request, project)));
        host.route("POST", PROJECT, true, request -> ProjectPages.withProject(request, project ->
        {
            String value = request.param("value");
            if ("allUsers".equals(request.param("name")))
            {
                project.setAllUsersPermission(List.of("PROJECT_READ", "PROJECT_WRITE").contains(value) ? value : null);
            }
            else
            {
                project.setPublic("true".equals(value));
            }
            return projectPage(request, project);
        }));
        host.route("GET", REPOSITORY, true, request -> RepositoryPages.withRepository(request, repository ->
                repositoryPage(request, repository)));
        host.route("POST", REPOSITORY, true, request -> RepositoryPages.withRepository(request, repository ->
        {
            repository.setPublic("true".equals(request.param("value")));
            return repositoryPage(request, repository);
        }));
        AdminPages.admin(host, "GET", GLOBAL, PermissionPages::globalPage);
        AdminPages.admin(host, "POST", GLOBAL, request ->
        {
            if (DELETE_POLICIES.contains(request.param("repositoryDeletePolicy")))
            {
                request.getStore().setSetting("repositoryDeletePolicy", request.param("repositoryDeletePolicy"));
            }
            return Response.text("");
        });
        for (String method : new String[] {"GET", "POST"})
        {
            host.route(method, PROJECT + TABLE, true, request -> ProjectPages.withProject(request, project ->
                    table(request, project.getPermissions(), "PROJECT_READ", false)));
            host.route(method, REPOSITORY + TABLE, true, request -> RepositoryPages.withRepository(request,
                    repository -> table(request, repository.getPermissions(), "REPO_READ", false)));
            AdminPages.admin(host, method, GLOBAL + TABLE, request ->
                    table(request, request.getStore().getGlobalPermissions(), "LICENSED_USER", true));
        }
    }

    /**
     * The radios of the permission every licensed user has, of which "none" is disabled while the
     * project is public: anyone may read it then.
     */
    private static Response projectPage(Request request, Store.Project project)
    {
        Map<String, String> values = ProjectPages.projectValues(request, project);
        String allUsers = project.getAllUsersPermission();
        values.put("write", "PROJECT_WRITE".equals(allUsers) ? "checked" : "");
        values.put("read", "PROJECT_READ".equals(allUsers) ? "checked" : "");
        values.put("none", (allUsers == null ? "checked" : "") + (project.isPublic() ? " disabled" : ""));
        String url = "/projects/" + Html.encode(project.getKey()) + "/permissions";
        values.put("publicAccess", publicAccess(request, url, project.isPublic() ? "checked" : ""));
        values.put("tables", tables(request, url, project.getPermissions()));
        return Response.page(request, "ProjectPermissionsPage", project.getName() + " permissions", values);
    }

    /**
     * The public access checkbox, checked and disabled while the repository's project is public.
     */
    private static Response repositoryPage(Request request, Store.Repository repository)
    {
        Map<String, String> values = RepositoryPages.repositoryValues(request, repository);
        String base = RepositoryPages.base(repository) + "/permissions";
        values.put("publicAccess", publicAccess(request, base, (repository.isPublic() ? "checked" : "")
                + (repository.getProject().isPublic() ? " disabled" : "")));
        values.put("tables", tables(request, base, repository.getPermissions()));
        return Response.page(request, "RepositoryPermissionsPage", repository.getName() + " permissions", values);
    }

    private static Response globalPage(Request request)
    {
        Map<String, String> values = new HashMap<>();
        String policy = request.getStore().getSetting("repositoryDeletePolicy", DELETE_POLICIES.get(0));
        values.put("policy", policy);
        for (String option : DELETE_POLICIES)
        {
            values.put(option, option.equals(policy) ? "checked" : "");
        }
        values.put("tables", tables(request, GLOBAL, request.getStore().getGlobalPermissions()));
        return Response.page(request, "GlobalPermissionsPage", "Global permissions", values);
    }

    private static String publicAccess(Request request, String url, String state)
    {
        return Pages.fragment("PublicAccessPermission", Map.of("url", Html.escape(request.getHost().getContextPath() + url),
                "public", state));
    }

    private static String tables(Request request, String url, Store.Permissions permissions)
    {
        return Pages.fragment("PermissionTables", Map.of("url", Html.escape(request.getHost().getContextPath() + url),
                "lastUpdated", Long.toString(System.currentTimeMillis()),
                "users", tableContent(request, permissions, false, PAGE_SIZE),
                "groups", tableContent(request, permissions, true, PAGE_SIZE)));
    }

    /**
     * Grants the permission of a new grant to the users or groups posted (action add), or revokes
     * one's (action remove), then answers with the table; a user may not revoke their own global
     * permission. The table shows as many rows as the page did, a page more when asked for (more).
     */
    private static Response table(Request request, Store.Permissions permissions, String granted, boolean global)
    {
        boolean groups = request.getPath().endsWith("/groups");
        Map<String, String> permissionOf = groups ? permissions.getGroups() : permissions.getUsers();
        List<String> ids = request.params("id");
        if ("remove".equals(request.param("action")))
        {
            if (global && !groups && ids.contains(request.getUser().getName()))
            {
                return Response.error(409, "You cannot revoke your own permission.");
            }
            ids.forEach(permissionOf::remove);
        }
        else if ("add".equals(request.param("action")))
        {
            // Any id already granted keeps its permission. Each new user or group gets only the
            // lowest permission, passed in as granted, whatever the form chose. The server this
            // stands in for grants the permission picked when adding.
            ids.forEach(id -> permissionOf.putIfAbsent(id, granted));
        }
        String shown = request.param("shown");
        int limit = Math.max(PAGE_SIZE, (shown == null ? 0 : Integer.parseInt(shown)) + ids.size())
                + (request.param("more") != null ? PAGE_SIZE : 0);
        return Response.fragment(tableContent(request, permissions, groups, limit));
    }

    /**
     * The first rows of a table, a link to load more when it has more, and the select of the users
     * or groups that have no permission yet.
     */
    private static String tableContent(Request request, Store.Permissions permissions, boolean groups, int limit)
    {
        Map<String, String> permissionOf = groups ? permissions.getGroups() : permissions.getUsers();
        StringBuilder options = new StringBuilder();
        if (groups)
        {
            request.getStore().getGroups().stream().filter(group -> !permissionOf.containsKey(group))
                    .forEach(group -> options.append(UserAdminPages.groupOption(group)));
        }
        else
        {
            request.getStore().getUsers().stream().filter(user -> !permissionOf.containsKey(user.getName()))
                    .forEach(user -> options.append(UserAdminPages.userOption(user)));
        }
        StringBuilder rows = new StringBuilder();
        permissionOf.entrySet().stream().limit(limit).forEach(grant -> rows.append("<tr data-id=\"")
                .append(Html.escape(grant.getKey())).append("\"><td>").append(Html.escape(grant.getKey()))
                .append("</td><td class=\"permission\">").append(Html.escape(LABELS.getOrDefault(grant.getValue(), grant.getValue())))
                .append("</td><td><button class=\"remove-button\" type=\"button\">Remove</button></td></tr>"));
        return Pages.fragment("MembersTable", Map.of("selectClass", groups ? "groups-multi-selector" : "users-multi-selector",
                "options", options.toString(), "rows", rows.toString()))
                + (permissionOf.size() > limit ? "<a class=\"load-more\" href=\"#\">Load more</a>" : "");
    }
}

// Stand-in for the server whose web UI the page objects drive: the administration of its git
// storage mesh, its nodes and the migration of repositories to it.
package standin;

import java.util.List;
import java.util.Map;

final class MeshPages
{
    private static final List<String> MIGRATION_STATUSES = List.of("Not migrated", "Migrating", "Migrated", "Failed");

    private MeshPages()
    {
    }

    static void register(HostServer host)
    {
        if (host.isMirror())
        {
            return;
        }
        AdminPages.admin(host, "GET", "/admin/git/mesh", MeshPages::nodes);
        AdminPages.admin(host, "GET", "/admin/git/mesh/migrations", MeshPages::migrations);
    }

    private static Response nodes(Request request)
    {
        StringBuilder rows = new StringBuilder();
        int index = 0;
        for (MeshNode node : request.getStore().getMeshNodes())
        {
            String name = Html.escape(node.getName());
            String menu = "node-actions-" + index++;
            rows.append("<tr><td class=\"node-name\">").append(name)
                    .append("</td><td>").append(Html.escape(node.getUrl()))
                    .append("</td><td>").append(Html.escape(node.getAvailabilityZone()))
                    .append("</td><td>").append(node.isOnline() ? "Online" : "Offline")
                    .append("</td><td><button type=\"button\" data-testid=\"actions-menu--trigger\" data-popup=\"#")
                    .append(menu).append("\">Actions</button><template id=\"").append(menu).append("\">")
                    .append("<div data-testid=\"actions-menu--content\">")
                    .append("<button type=\"button\" data-testid=\"edit-node\" data-toggle=\"#node-modal\">Edit</button></div>")
                    .append("<div id=\"node-modal\" data-testid=\"node-modal\" hidden><h2>Edit ").append(name)
                    .append("</h2><label>Availability zone <input name=\"node-availability-zone-field\" value=\"")
                    .append(Html.escape(node.getAvailabilityZone())).append('"')
                    .append(node.isOnline() ? "" : " disabled").append("></label></div></template></td></tr>");
        }
        return Response.page(request, "MeshAdminPage", "Mesh", Map.of("rows", rows.toString()));
    }

    private static Response migrations(Request request)
    {
        StringBuilder rows = new StringBuilder();
        StringBuilder projects = new StringBuilder(choice("project", "", "All projects", "async-project-selector-display"));
        for (Store.Project project : request.getStore().getProjects())
        {
            projects.append(choice("project", project.getKey(), project.getName(), "async-project-selector-display"));
            for (Store.Repository repository : project.getRepositories())
            {
                String status = request.getStore().getMigrationStatus(repository);
                rows.append("<tr data-name=\"").append(Html.escape(repository.getName()))
                        .append("\" data-project=\"").append(Html.escape(project.getKey()))
                        .append("\" data-status=\"").append(Html.escape(status))
                        .append("\"><td class=\"repo-name\">").append(Html.escape(repository.getName()))
                        .append("</td><td>").append(Html.escape(project.getName()))
                        .append("</td><td>").append(Html.escape(status)).append("</td></tr>");
            }
        }
        StringBuilder statuses = new StringBuilder(choice("status", "", "All", "migration-status__option"));
        for (String status : MIGRATION_STATUSES)
        {
            statuses.append(choice("status", status, status, "migration-status__option"));
        }
        return Response.page(request, "MeshMigrationPage", "Repository migration",
                Map.of("rows", rows.toString(), "projects", projects.toString(), "statuses", statuses.toString()));
    }

    /**
     * @return an option of a popup that filters the rows by one of their data attributes
     */
    private static String choice(String filter, String value, String text, String className)
    {
        return "<div class=\"" + className + "\" data-filter-choice=\"" + filter + "\" data-value=\""
                + Html.escape(value) + "\">" + Html.escape(text) + "</div>";
    }
}

// Stand-in for the server whose web UI the page objects drive: the branch permissions of a project
// and of a repository, each restricting the branches it matches to the users and groups exempt from
// it; a repository's page also lists its project's, as inherited.
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class BranchPermissionPages
{
    private static final String PROJECT = "/plugins/servlet/branch-permissions/([^/]+)";
    private static final String REPOSITORY = PROJECT + "/([^/]+)";

    private BranchPermissionPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", PROJECT, true, request -> ProjectPages.withProject(request, project ->
                page(request, project, null, "")));
        host.route("POST", PROJECT, true, request -> ProjectPages.withProject(request, project ->
                post(request, project, null)));
        host.route("GET", REPOSITORY, true, request -> RepositoryPages.withRepository(request, repository ->
                page(request, repository.getProject(), repository, "")));
        host.route("POST", REPOSITORY, true, request -> RepositoryPages.withRepository(request, repository ->
                post(request, repository.getProject(), repository)));
    }

    /**
     * Deletes the restriction whose id is posted (action delete), or adds one (replaces the one whose
     * id is posted) for the branch, else the pattern, else the branch type posted, refused when none
     * is, exempting the users and groups posted.
     */
    private static Response post(Request request, Store.Project project, Store.Repository repository)
    {
        List<Store.BranchRestriction> restrictions =
                request.getStore().getBranchRestrictions(owner(project, repository));
        if ("delete".equals(request.param("action")))
        {
            restrictions.removeIf(restriction -> Integer.toString(restriction.id()).equals(request.param("id")));
            return Response.redirect(request.getPath());
        }
        Store.RefMatcher matcher = null;
        for (String type : new String[] {"BRANCH", "PATTERN", "BRANCHING_MODEL"})
        {
            String value = request.param(type);
            if (matcher == null && value != null && !value.isBlank())
            {
                matcher = new Store.RefMatcher(type, value.trim());
            }
        }
        if (matcher == null)
        {
            return page(request, project, repository, "Choose the branches the restriction applies to.");
        }
        String id = request.param("id");
        if (id == null || id.isEmpty())
        {
            restrictions.add(new Store.BranchRestriction(matcher, request.params("user"), request.params("group")));
        }
        else
        {
            Store.RefMatcher edited = matcher;
            restrictions.replaceAll(restriction -> Integer.toString(restriction.id()).equals(id) ? new Store.BranchRestriction(
                    restriction.id(), edited, request.params("user"), request.params("group")) : restriction);
        }
        return Response.redirect(request.getPath());
    }

    /**
     * The restrictions, in a table only when there are any, and the dialog adding one, open with
     * the error when there is one and with the restriction edited and who is exempt, as posted.
     */
    private static Response page(Request request, Store.Project project, Store.Repository repository, String error)
    {
        Store store = request.getStore();
        StringBuilder rows = new StringBuilder();
        if (repository != null)
        {
            store.getBranchRestrictions(owner(project, null)).forEach(restriction ->
                    rows.append(row(restriction, "PROJECT", false)));
        }
        String scope = repository == null ? "PROJECT" : "REPOSITORY";
        store.getBranchRestrictions(owner(project, repository)).forEach(restriction ->
                rows.append(row(restriction, scope, true)));
        StringBuilder branches = new StringBuilder();
        if (repository != null)
        {
            repository.getBranches().keySet().forEach(branch -> branches.append("<li><a href=\"#\"")
                    .append(" data-field=\"#branch-name-field\" data-id=\"").append(Html.escape(branch)).append("\">")
                    .append(Html.escape(branch)).append("</a></li>"));
        }
        StringBuilder models = new StringBuilder();
        BranchPages.TYPES.keySet().forEach(type -> models.append("<li class=\"select2-result\" data-id=\"")
                .append(Html.escape(type)).append("\"><span class=\"branch-model-name\">").append(Html.escape(type))
                .append("</span></li>"));
        StringBuilder users = new StringBuilder();
        store.getUsers().forEach(user -> users.append(UserAdminPages.userOption(user)));
        StringBuilder groups = new StringBuilder();
        store.getGroups().forEach(group -> groups.append(UserAdminPages.groupOption(group)));
        String action = request.getHost().getContextPath() + Html.escape(request.getPath());
        Map<String, String> values = repository == null ? ProjectPages.projectValues(request, project)
                : RepositoryPages.repositoryValues(request, repository);
        values.put("table", rows.length() == 0 ? "" : "<table id=\"branch-permissions-table\">\n" + rows + "</table>");
        values.put("action", action);
        values.put("dialogHidden", error.isEmpty() ? "hidden" : "");
        values.put("error", error.isEmpty() ? "" : "<div class=\"error\">" + Html.escape(error) + "</div>");
        values.put("branches", branches.toString());
        values.put("models", models.toString());
        values.put("users", users.toString());
        values.put("groups", groups.toString());
        values.put("id", Html.escape(request.param("id")));
        values.put("exemptUsers", exempt(request, "user"));
        values.put("exemptGroups", exempt(request, "group"));
        Map<String, String> dialog = new HashMap<>();
        dialog.put("id", "branch-permission-delete-confirm-dialog");
        dialog.put("title", "Delete branch permission");
        dialog.put("text", "The branches it restricts may be changed by anyone with write access.");
        dialog.put("action", action);
        dialog.put("fields", "<input type=\"hidden\" name=\"action\" value=\"delete\">"
                + "<input id=\"branch-permission-delete-id\" type=\"hidden\" name=\"id\">");
        dialog.put("button", "Delete");
        values.put("deleteDialog", Pages.fragment("ConfirmationDialog", dialog));
        String name = repository == null ? project.getName() : repository.getName();
        return Response.page(request, "AbstractBranchPermissionsPage", name + " branch permissions", values);
    }

    /**
     * @return the hidden fields that post again the users, or groups, exempt in a refused dialog
     */
    private static String exempt(Request request, String name)
    {
        StringBuilder fields = new StringBuilder();
        request.params(name).forEach(value -> fields.append("<input type=\"hidden\" name=\"").append(name)
                .append("\" value=\"").append(Html.escape(value)).append("\">"));
        return fields.toString();
    }

    /**
     * A restriction's row: its branches, where it is set ({@code PROJECT} or {@code REPOSITORY}), who
     * is exempt, and edit and delete buttons (showing on hover) when it is set on this page's project
     * or repository rather than inherited; the edit button carries what the dialog opens with.
     */
    private static String row(Store.BranchRestriction restriction, String scope, boolean here)
    {
        StringBuilder exempt = new StringBuilder();
        restriction.users().forEach(user -> exempt.append("<span class=\"user-avatar\" data-username=\"")
                .append(Html.escape(user)).append("\">").append(Html.escape(user)).append("</span> "));
        restriction.groups().forEach(group -> exempt.append("<span class=\"group-avatar\" data-groupname=\"")
                .append(Html.escape(group)).append("\">").append(Html.escape(group)).append("</span> "));
        String edit = "<button class=\"edit-button\" type=\"button\" data-toggle=\"#branch-permission-dialog\" data-id=\""
                + restriction.id() + "\" data-type=\"" + Html.escape(restriction.matcher().type()) + "\" data-value=\""
                + Html.escape(restriction.matcher().value()) + "\">Edit</button>";
        String delete = "<button class=\"delete-button\" type=\"button\""
                + " data-toggle=\"#branch-permission-delete-confirm-dialog\""
                + " data-fill=\"#branch-permission-delete-id\" data-value=\"" + restriction.id() + "\">Delete</button>";
        return "<tbody data-branch-type=\"" + Html.escape(restriction.matcher().type())
                + "\" data-effective-scope-type=\"" + scope + "\"><tr><td class=\"branch-name-text\">"
                + RefMatchers.display(restriction.matcher()) + "</td><td class=\"setting-source\">"
                + ("PROJECT".equals(scope) ? "Project" : "Repository") + "</td><td class=\"cell-exemptions\">" + exempt
                + "</td><td>" + (here ? edit + delete : "") + "</td></tr></tbody>\n";
    }

    /**
     * @return whose restrictions: the project's, or the repository's when there is one
     */
    private static String owner(Store.Project project, Store.Repository repository)
    {
        return repository == null ? "projects/" + project.getKey() : RepositoryPages.base(repository).substring(1);
    }
}

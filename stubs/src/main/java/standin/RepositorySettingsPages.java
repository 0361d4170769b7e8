// Stand-in for the server whose web UI the page objects drive: a repository's settings, with
// archiving, unarchiving, moving to another project (unless its name is taken there) and deleting
// the repository.
package standin;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves a repository's settings form and its archive, move and delete posts, all through
 * RepositoryPages.withRepository, and each post acts at once and then redirects. Saving refuses an
 * empty name, or a name whose slug another repository of the project holds, by re-rendering the
 * form with the posted name, the posted checkboxes and an error. Otherwise it renames the
 * repository and stores the forkable, transcoding and LFS settings.
 */
final class RepositorySettingsPages
{
    private static final String REPO = "/projects/([^/]+)/repos/([^/]+)";

    private RepositorySettingsPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", REPO + "/settings", true, request -> RepositoryPages.withRepository(request,
                repository -> settingsPage(request, repository, null)));
        host.route("POST", REPO + "/settings", true, request -> RepositoryPages.withRepository(request,
                repository -> save(request, repository)));
        host.route("POST", REPO + "/archive", true, request -> RepositoryPages.withRepository(request, repository ->
        {
            repository.setArchived(Boolean.parseBoolean(request.param("archived")));
            return Response.redirect(RepositoryPages.base(repository) + "/settings");
        }));
        host.route("POST", REPO + "/move", true, request -> RepositoryPages.withRepository(request, repository ->
        {
            Store.Project target = request.getStore().getProject(request.param("project"));
            if (target != null)
            {
                target.moveHere(repository, repository.getName());
            }
            return Response.redirect(RepositoryPages.base(repository) + "/settings");
        }));
        host.route("POST", REPO + "/delete", true, request -> RepositoryPages.withRepository(request, repository ->
        {
            repository.getProject().removeRepository(repository.getSlug());
            return Response.redirect("/projects/" + Html.encode(repository.getProject().getKey()));
        }));
    }

    /**
     * @param nameError the error of the name field, or null; the form then shows what was posted
     */
    private static Response settingsPage(Request request, Store.Repository repository, String nameError)
    {
        boolean posted = nameError != null;
        Map<String, String> values = RepositoryPages.repositoryValues(request, repository);
        values.put("base", Html.escape(RepositoryPages.base(repository)));
        values.put("name", Html.escape(posted ? request.param("name") : repository.getName()));
        values.put("nameError", posted ? "<div class=\"error\">" + Html.escape(nameError) + "</div>" : "");
        values.put("forkable", checked(posted ? request.param("forkable") != null : repository.isForkable()));
        values.put("transcoding", checked(posted ? request.param("transcoding") != null
                : repository.isDiffTranscoding()));
        values.put("lfs", checked(posted ? request.param("lfs") != null : repository.isLfsEnabled()));
        String archiveLabel = repository.isArchived() ? "Unarchive repository" : "Archive repository";
        values.put("archiveLabel", archiveLabel);
        values.put("archiveDialog", dialog(request, repository, "archive-repository-dialog", archiveLabel, "archive",
                "<input type=\"hidden\" name=\"archived\" value=\"" + !repository.isArchived() + "\">"));
        values.put("deleteDialog", dialog(request, repository, "delete-repository-dialog", "Delete repository",
                "delete", ""));
        StringBuilder projects = new StringBuilder();
        request.getStore().getProjects().stream().filter(project -> project != repository.getProject())
                .forEach(project -> projects.append("<option value=\"").append(Html.escape(project.getKey())).append("\">")
                        .append(Html.escape(project.getName())).append("</option>"));
        values.put("moveDisabled", projects.length() == 0 ? "disabled=\"true\"" : "");
        values.put("moveDialog", dialog(request, repository, "move-repository-dialog", "Move repository", "move",
                "<select id=\"move-project\" name=\"project\">" + projects + "</select>"));
        values.put("archivedBanner", repository.isArchived() ? "<div id=\"repository-archived-banner\" "
                + "class=\"aui-message aui-message-error\">This repository is archived. <button "
                + "id=\"banner-archive-repository-link\" class=\"aui-button aui-button-link\" type=\"button\" "
                + "data-toggle=\"#archive-repository-dialog\">Unarchive</button></div>" : "");
        return Response.page(request, "RepositoryEditSettingsPage", repository.getName() + " settings", values);
    }

    /**
     * Refuses an empty name, and a name whose slug another repository of the project has.
     */
    private static Response save(Request request, Store.Repository repository)
    {
        String name = request.param("name") == null ? "" : request.param("name").trim();
        Store.Repository other = repository.getProject().getRepository(Store.Repository.slugOf(name));
        if (name.isEmpty() || other != null && other != repository)
        {
            return settingsPage(request, repository, name.isEmpty() ? "You must specify a repository name."
                    : "This repository name is already taken.");
        }
        repository.getProject().renameRepository(repository, name);
        repository.setSettings(request.param("forkable") != null, request.param("transcoding") != null,
                request.param("lfs") != null);
        return Response.redirect(RepositoryPages.base(repository) + "/settings");
    }

    /**
     * A dialog that posts to the repository's {@code action} when confirmed.
     */
    private static String dialog(Request request, Store.Repository repository, String id, String title,
            String action, String fields)
    {
        Map<String, String> values = new HashMap<>();
        values.put("id", id);
        values.put("title", title);
        values.put("text", title + ": " + Html.escape(repository.getName()));
        values.put("action", request.getHost().getContextPath() + Html.escape(RepositoryPages.base(repository))
                + "/" + action);
        values.put("fields", fields);
        values.put("button", title);
        return Pages.fragment("ConfirmationDialog", values);
    }

    private static String checked(boolean checked)
    {
        return checked ? "checked" : "";
    }
}

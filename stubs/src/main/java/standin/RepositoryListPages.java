// Stand-in for the server whose web UI the page objects drive: the labels of a repository, the
// repositories carrying a label, and the list of public repositories; both lists load a page of
// rows at a time.
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class RepositoryListPages
{
    private static final int PAGE_SIZE = 25;

    private RepositoryListPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("POST", "/projects/([^/]+)/repos/([^/]+)/labels", true, request ->
                RepositoryPages.withRepository(request, repository ->
                {
                    String label = request.param("label");
                    return Response.text(label != null && !label.isBlank() && repository.addLabel(label)
                            ? labelLink(request, label.trim().toLowerCase()) : "");
                }));
        host.route("GET", "/labels/([^/]+)/repositories", true, request ->
        {
            String label = request.group(1);
            List<Store.Repository> repositories = request.getStore().getRepositories().stream()
                    .filter(repository -> repository.getLabels().contains(label))
                    .collect(Collectors.toList());
            Map<String, String> values = new HashMap<>();
            values.put("label", Html.escape(label));
            values.put("table", table(request, repositories, "/labels/" + Html.encode(label) + "/repositories"));
            return Response.page(request, "LabelsForRepositoryDialog", "Repositories labelled " + label, values);
        });
        host.route("GET", "/repos", false, request ->
        {
            boolean publicOnly = request.getUser() == null || "public".equals(request.param("visibility"));
            List<Store.Repository> repositories = request.getStore().getRepositories().stream()
                    .filter(repository -> !publicOnly || repository.isPublic())
                    .collect(Collectors.toList());
            String source = "/repos" + (request.param("visibility") == null ? ""
                    : "?visibility=" + Html.encode(request.param("visibility")));
            return Response.page(request, "PublicRepositoryListPage", "Repositories",
                    Map.of("table", table(request, repositories, source)));
        });
    }

    /**
     * The labels of a repository's page, and where its label editor posts a new one.
     */
    static Map<String, String> labelValues(Request request, Store.Repository repository)
    {
        Map<String, String> values = new HashMap<>();
        values.put("labels", repository.getLabels().stream().map(label -> labelLink(request, label))
                .collect(Collectors.joining("\n")));
        values.put("labelsUrl", request.getHost().getContextPath() + Html.escape(RepositoryPages.base(repository))
                + "/labels");
        return values;
    }

    /**
     * A label, which opens the dialog of the repositories carrying it.
     */
    private static String labelLink(Request request, String label)
    {
        return "<a class=\"aui-label\" href=\"#\" data-dialog-url=\"" + request.getHost().getContextPath()
                + "/labels/" + Html.escape(Html.encode(label)) + "/repositories\">" + Html.escape(label) + "</a>";
    }

    /**
     * The repositories from the {@code start} parameter on, a page of them, each with its project;
     * while more follow, the table names where the next page starts, and the page's script adds
     * those rows from its source when the window is scrolled to the bottom.
     */
    private static String table(Request request, List<Store.Repository> repositories, String source)
    {
        String context = request.getHost().getContextPath();
        String startParam = request.param("start");
        int start = startParam != null && startParam.matches("\\d{1,9}") ? Integer.parseInt(startParam) : 0;
        int end = Math.min(repositories.size(), start + PAGE_SIZE);
        StringBuilder rows = new StringBuilder();
        for (Store.Repository repository : repositories.subList(Math.min(start, end), end))
        {
            String project = context + "/projects/" + Html.escape(repository.getProject().getKey());
            rows.append("<tr><td><span class=\"repository-name\"><a href=\"").append(project).append("/repos/")
                    .append(Html.escape(repository.getSlug())).append("/browse\">")
                    .append(Html.escape(repository.getName()))
                    .append("</a></span> <span class=\"project-name\"><a href=\"").append(project).append("\">")
                    .append(Html.escape(repository.getProject().getName())).append("</a></span></td></tr>\n");
        }
        return "<table class=\"aui entity-table\" data-last-updated=\"" + System.currentTimeMillis()
                + "\" data-source=\"" + context + Html.escape(source) + "\""
                + (end < repositories.size() ? " data-next=\"" + end + "\"" : "") + "><tbody>\n" + rows
                + "</tbody></table>";
    }
}

// Stand-in for the server whose web UI the page objects drive: on the primary, the administration
// of its mirrors (the dashboard, authorizing a request, a mirror's nodes, support zips, logging and
// support tools); on a mirror, its setup, the notification page it shows until it is approved,
// and the repositories it mirrors with their clone dialog.
package standin;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class MirrorPages
{
    private static final String ADMIN = "/plugins/servlet/admin/mirrors";
    private static final String MIRROR = ADMIN + "/([^/]+)/([^/]+)";
    private static final List<List<String>> ZIP_OPTIONS = List.of(
            List.of("Last 24 hours", "Last 7 days", "All time"),
            List.of("Up to 25 MB", "No limit"));
    private static final List<String> ZIP_FILE_TYPES = List.of("Application logs", "Configuration files", "Thread dumps");

    private MirrorPages()
    {
    }

    static void register(HostServer host)
    {
        if (host.isMirror())
        {
            host.route("GET", "/setup", false, MirrorPages::setup);
            host.route("POST", "/setup", false, MirrorPages::submitSetup);
            host.route("GET", "/mirror", false, MirrorPages::notification);
            host.route("GET", "/mirror/reregister", false, request ->
            {
                Mirror mirror = request.getStore().getRegistration();
                // This stub re-registers by calling the primary's store in the same process,
                // whereas the server sends that request to its primary over the network.
                HostServer.at(request.getStore().getUpstreamUrl()).getStore().reregisterMirror(mirror);
                return Response.redirect(request.getStore().getUpstreamUrl() + mirrorPath(mirror) + "/authorize");
            });
            host.route("GET", "/projects/([^/]+)/repos/([^/]+)/browse(?:/.*)?", false, MirrorPages::mirroredRepository);
            return;
        }
        AdminPages.admin(host, "GET", ADMIN, MirrorPages::dashboard);
        host.route("GET", MIRROR, true, request -> config(request, null));
        host.route("POST", MIRROR, true, MirrorPages::changeConfig);
        host.route("POST", MIRROR + "/delete", true, request -> withMirror(request, mirror ->
        {
            request.getStore().removeMirror(mirror.getId());
            return Response.redirect(ADMIN);
        }));
        host.route("GET", MIRROR + "/authorize(?:/[^/]+)?", true, MirrorPages::authorization);
        host.route("POST", MIRROR + "/authorize(?:/[^/]+)?", true, MirrorPages::authorize);
        host.route("GET", "/plugins/servlet/ac/([^/]+)/mirror-stp", true, request -> supportTools(request, "MirrorSupportToolsPage"));
        host.route("GET", "/plugins/servlet/ac/([^/]+)/mirror-stp/frame", true, request -> supportTools(request, "MirrorSupportToolsFrame"));
    }

    private static String mirrorPath(Mirror mirror)
    {
        return ADMIN + "/" + Mirror.TYPE + "/" + mirror.getId();
    }

    /**
     * Answers for the mirror the path names, or not found.
     */
    private static Response withMirror(Request request, Function<Mirror, Response> handler)
    {
        Mirror mirror = Mirror.TYPE.equals(request.group(1)) ? request.getStore().getMirror(request.group(2)) : null;
        return mirror == null ? Response.notFound(request) : handler.apply(mirror);
    }

    private static Response dashboard(Request request)
    {
        String context = request.getHost().getContextPath();
        StringBuilder rows = new StringBuilder();
        StringBuilder supportTools = new StringBuilder();
        for (Mirror mirror : request.getStore().getMirrors())
        {
            String name = Html.escape(mirror.getName());
            String path = context + mirrorPath(mirror);
            String menu = "mirror-actions-" + mirror.getId();
            rows.append("<tr><td class=\"mirror-name\">")
                    .append(mirror.isApproved() ? "<a href=\"" + path + "\">" + name + "</a>" : name)
                    .append("</td><td>").append(Html.escape(mirror.getBaseUrl())).append("</td><td>")
                    .append(mirror.isApproved() ? "Mirroring" : "<span data-testid=\"pending-lozenge\">Pending</span>")
                    .append("</td><td><button type=\"button\" data-testid=\"actions-button\" data-popup=\"#").append(menu)
                    .append("\">Actions</button><template id=\"").append(menu).append("\">");
            if (mirror.isApproved())
            {
                rows.append("<button type=\"button\" data-testid=\"mirror-actions-delete\" data-toggle=\"#delete-mirror-modal\">Delete</button>")
                        .append("<form id=\"delete-mirror-modal\" method=\"post\" action=\"").append(path).append("/delete\" hidden>")
                        .append("<p>Delete the mirror ").append(name).append("?</p>")
                        .append("<button type=\"submit\" data-testid=\"delete-mirror-modal-confirm-button\">Delete</button></form>");
                supportTools.append("<li><a id=\"embedded-").append(mirror.getId()).append("__mirror-stp\" href=\"")
                        .append(context).append("/plugins/servlet/ac/").append(mirror.getId()).append("/mirror-stp\">Support tools - ")
                        .append(name).append("</a></li>");
            }
            else
            {
                rows.append("<a class=\"mirror-authorize-link\" href=\"").append(path).append("/authorize/")
                        .append(mirror.getRequestId()).append("\"><span data-testid=\"mirror-actions-authorize\">Authorize</span></a>");
            }
            rows.append("</template></td></tr>");
        }
        return Response.page(request, "MirrorsAdminPage", "Mirrors",
                Map.of("rows", rows.toString(), "supportTools", supportTools.toString()));
    }

    private static Response authorization(Request request)
    {
        return withMirror(request, mirror -> Response.page(request, "MirrorRequestPage", "Authorize mirror", Map.of(
                "name", Html.escape(mirror.getName()),
                "baseUrl", Html.escape(mirror.getBaseUrl()),
                "pending", mirror.isApproved() ? "hidden" : "",
                "approved", mirror.isApproved() ? "" : "hidden")));
    }

    private static Response authorize(Request request)
    {
        return withMirror(request, mirror ->
        {
            if ("approve".equals(request.param("action")))
            {
                mirror.approve();
                return Response.redirect(mirrorPath(mirror));
            }
            request.getStore().removeMirror(mirror.getId());
            return Response.redirect(ADMIN);
        });
    }

    private static Response changeConfig(Request request)
    {
        return withMirror(request, mirror ->
        {
            if ("logging".equals(request.param("tab")))
            {
                mirror.setLogging(request.param("debugLogging") != null, request.param("profiling") != null);
                return config(request, "Successfully saved logging and profiling settings.");
            }
            Mirror.Node node = mirror.getNode(request.param("node"));
            if (node != null && node.isOnline())
            {
                // No archive is built in this stub: the node keeps only the chosen options as
                // text, and the nodes tab then shows the zip as done at 100%, whereas the server
                // builds a zip file that can be downloaded.
                List<String> contents = new ArrayList<>(List.of(request.param("modified"), request.param("size")));
                contents.addAll(request.params("types"));
                node.setSupportZip(String.join(", ", contents));
            }
            return Response.redirect(mirrorPath(mirror));
        });
    }

    /**
     * A mirror's configuration on the tab its {@code tab} parameter names, nodes by default.
     */
    private static Response config(Request request, String flag)
    {
        return withMirror(request, mirror ->
        {
            if (!mirror.isApproved())
            {
                return Response.notFound(request);
            }
            boolean logging = "logging".equals(request.param("tab"));
            Map<String, String> values = new HashMap<>();
            values.put("name", Html.escape(mirror.getName()));
            values.put("path", request.getHost().getContextPath() + mirrorPath(mirror));
            values.put("flag", flag == null ? "" : "<div class=\"aui-flag\"><p class=\"title\">" + Html.escape(flag) + "</p></div>");
            values.put("tab", logging ? loggingTab(mirror) : nodesTab(mirror));
            return Response.page(request, "MirrorConfigPage", mirror.getName(), values);
        });
    }

    private static String loggingTab(Mirror mirror)
    {
        return "<form class=\"mirror-logging\" method=\"post\"><input type=\"hidden\" name=\"tab\" value=\"logging\">"
                + "<label><input type=\"checkbox\" name=\"debugLogging\"" + (mirror.isDebugLogging() ? " checked" : "")
                + "> Debug logging</label><label><input type=\"checkbox\" name=\"profiling\""
                + (mirror.isProfiling() ? " checked" : "") + "> Profiling</label>"
                + "<button type=\"submit\" data-testid=\"logging-profiling-save\">Save</button>"
                + "<button type=\"reset\" data-testid=\"logging-profiling-cancel\">Cancel</button></form>";
    }

    private static String nodesTab(Mirror mirror)
    {
        StringBuilder html = new StringBuilder("<div class=\"mirror-nodes\"><table><thead><tr><th>Name</th><th>Mirror</th>"
                + "<th>Address</th><th>Status</th><th>Logging</th><th>Support zip</th></tr></thead><tbody>");
        for (Mirror.Node node : mirror.getNodes())
        {
            String zip = node.getSupportZip();
            html.append("<tr><td>").append(Html.escape(node.getName())).append("</td><td>").append(Html.escape(mirror.getName()))
                    .append("</td><td>").append(Html.escape(mirror.getBaseUrl())).append("</td><td>")
                    .append(node.isOnline() ? "ONLINE" : "OFFLINE").append("</td><td>")
                    .append(mirror.isDebugLogging() ? "Debug" : "Default").append("</td><td>")
                    .append(!node.isOnline() ? "" : "<button type=\"button\" data-testid=\"create-support-zip\""
                            + (zip == null ? " data-toggle=\".customise-support-zip-form\" data-fill=\"#zip-node\" data-value=\""
                            + Html.escape(node.getName()) + "\">Create zip" : ">Download zip") + "</button>")
                    .append("<span data-testid=\"node-message\">")
                    .append(!node.isOnline() ? "The node is offline." : zip == null ? "" : "Support zip created: " + Html.escape(zip))
                    .append("</span>")
                    .append(zip == null ? "" : "<div data-testid=\"progress-bar\"><span style=\"width: 100%;\">100%</span></div>")
                    .append("</td></tr>");
        }
        html.append("</tbody></table></div><form class=\"customise-support-zip-form\" method=\"post\" hidden>")
                .append("<input type=\"hidden\" id=\"zip-node\" name=\"node\"><template class=\"dialog-content\">");
        String[] names = {"modified", "size"};
        for (int i = 0; i < names.length; i++)
        {
            html.append("<div role=\"radiogroup\">");
            for (String option : ZIP_OPTIONS.get(i))
            {
                html.append("<label><input type=\"radio\" name=\"").append(names[i]).append("\" value=\"").append(option)
                        .append(option.equals(ZIP_OPTIONS.get(i).get(0)) ? "\" checked" : "\"").append("> ").append(option).append("</label>");
            }
            html.append("</div>");
        }
        html.append("<div role=\"radiogroup\">");
        for (String type : ZIP_FILE_TYPES)
        {
            html.append("<label><input type=\"checkbox\" name=\"types\" value=\"").append(type).append("\" checked> ")
                    .append(type).append("</label>");
        }
        return html.append("</div><button type=\"button\" data-testid=\"cancel-btn\" data-toggle=\".customise-support-zip-form\">Cancel</button>")
                .append("<button type=\"submit\" data-testid=\"submit\">Create</button></template></form>").toString();
    }

    private static Response supportTools(Request request, String template)
    {
        Mirror mirror = request.getStore().getMirror(request.group(1));
        if (mirror == null || !mirror.isApproved())
        {
            return Response.notFound(request);
        }
        StringBuilder nodes = new StringBuilder();
        mirror.getNodes().forEach(node -> nodes.append("<li>").append(Html.escape(node.getName())).append(": ")
                .append(node.getSupportZip() == null ? "no support zip" : Html.escape(node.getSupportZip())).append("</li>"));
        return Response.page(request, template, "Support tools - " + mirror.getName(), Map.of(
                "id", mirror.getId(),
                "name", Html.escape(mirror.getName()),
                "nodes", nodes.toString()));
    }

    private static Response setup(Request request)
    {
        return request.getStore().getRegistration() != null ? Response.redirect("/mirror") : setupPage(request, Map.of());
    }

    private static Response setupPage(Request request, Map<String, String> errors)
    {
        Map<String, String> values = new HashMap<>();
        for (String field : List.of("baseUrl", "applicationTitle", "upstreamUrl"))
        {
            values.put(field, Html.escape(request.param(field)));
            values.put(field + "Error", Html.escape(errors.get(field)));
        }
        return Response.page(request, "MirrorSetupPage", "Mirror setup", values);
    }

    /**
     * Registers the mirror with the primary its form names, as a request for an administrator
     * there to approve.
     */
    private static Response submitSetup(Request request)
    {
        Map<String, String> errors = new HashMap<>();
        for (String field : List.of("baseUrl", "applicationTitle", "upstreamUrl"))
        {
            if (request.param(field) == null || request.param(field).isBlank())
            {
                errors.put(field, "This field is required.");
            }
        }
        HostServer primary = errors.containsKey("upstreamUrl") ? null : HostServer.at(request.param("upstreamUrl").trim());
        if (primary == null || primary.isMirror())
        {
            errors.putIfAbsent("upstreamUrl", "No primary server answers at this URL.");
        }
        if (!errors.isEmpty())
        {
            return setupPage(request, errors);
        }
        // This stub registers by adding the mirror straight to the primary's store in the same
        // process and gives it one online node named after the title, whereas the server contacts
        // its primary over the network.
        Mirror mirror = primary.getStore().addMirror(request.param("applicationTitle").trim(), request.param("baseUrl").trim());
        mirror.addNode(request.param("applicationTitle").trim() + "-node-1", true);
        request.getStore().setRegistration(mirror, primary.getBaseUrl());
        return Response.redirect("/mirror");
    }

    /**
     * A repository of the primary as the approved mirror serves it, with the clone dialog that
     * offers the primary and its mirrors.
     */
    private static Response mirroredRepository(Request request)
    {
        Mirror self = request.getStore().getRegistration();
        if (self == null || !self.isApproved())
        {
            return Response.redirect("/mirror");
        }
        // This stub reads the repository and its files straight from the primary's store, whereas
        // a mirror of the server serves its own synchronized copy.
        Store primary = HostServer.at(request.getStore().getUpstreamUrl()).getStore();
        Store.Project project = primary.getProject(request.group(1));
        Store.Repository repository = project == null ? null : project.getRepository(request.group(2));
        if (repository == null)
        {
            return Response.notFound(request);
        }
        StringBuilder servers = new StringBuilder(cloneItem("Primary", request.getStore().getUpstreamUrl(), repository, ""));
        for (Mirror mirror : primary.getMirrors())
        {
            if (mirror.isApproved())
            {
                servers.append(cloneItem(mirror.getName(), mirror.getBaseUrl(), repository,
                        mirror.getId().equals(self.getId()) ? " selected" : ""));
            }
        }
        StringBuilder files = new StringBuilder();
        repository.getFiles().keySet().forEach(path -> files.append("<tr><td class=\"item-name\">").append(Html.escape(path)).append("</td></tr>"));
        return Response.page(request, "MirrorFileBrowserPage", repository.getName(), Map.of(
                "repositoryName", Html.escape(repository.getName()),
                "files", files.toString(),
                "servers", servers.toString(),
                "mirrorName", Html.escape(self.getName()),
                "cloneUrl", Html.escape(httpCloneUrl(self.getBaseUrl(), repository))));
    }

    private static String httpCloneUrl(String baseUrl, Store.Repository repository)
    {
        return baseUrl.replaceAll("/+$", "") + "/scm/" + repository.getProject().getKey().toLowerCase() + "/"
                + repository.getSlug() + ".git";
    }

    /**
     * @return a server to clone from, with its URL for each protocol
     */
    private static String cloneItem(String name, String baseUrl, Store.Repository repository, String selected)
    {
        String host = URI.create(baseUrl).getHost();
        // The SSH URL here always uses user git and port 7999, whereas the server takes its SSH
        // address from its settings.
        return "<li class=\"mirror-item" + selected + "\" data-http=\"" + Html.escape(httpCloneUrl(baseUrl, repository))
                + "\" data-ssh=\"ssh://git@" + Html.escape(host) + ":7999/" + repository.getProject().getKey().toLowerCase()
                + "/" + repository.getSlug() + ".git\"><span class=\"mirror-name\">" + Html.escape(name) + "</span></li>";
    }

    private static Response notification(Request request)
    {
        Mirror mirror = request.getStore().getRegistration();
        if (mirror == null)
        {
            return Response.redirect("/setup");
        }
        String upstream = request.getStore().getUpstreamUrl();
        // This stub finds out whether the primary still knows the mirror by looking it up in the
        // primary's store in the same process, whereas the server asks its primary over the
        // network.
        boolean removed = HostServer.at(upstream).getStore().getMirror(mirror.getId()) == null;
        String status = removed ? "The primary server at " + upstream + " declined this mirror."
                : mirror.isApproved() ? "This mirror is mirroring " + upstream + "."
                : "This mirror is waiting for an administrator of " + upstream + " to authorize it.";
        return Response.page(request, "ApprovalRequiredPage", "Mirror", Map.of(
                "status", Html.escape(status),
                "pending", mirror.isApproved() && !removed ? "hidden" : "",
                "goHidden", removed ? "hidden" : "",
                "reregisterHidden", removed ? "" : "hidden",
                "authorizeUrl", Html.escape(upstream + mirrorPath(mirror) + "/authorize")));
    }
}

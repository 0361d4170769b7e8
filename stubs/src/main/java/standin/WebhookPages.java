// Stand-in for the server whose web UI the page objects drive: the webhooks of a project or a
// repository, listed 25 at a time, the form that creates one and the dialog that deletes one.
package standin;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class WebhookPages
{
    private static final String BASE = "/plugins/servlet/webhooks/";
    private static final String OWNER = BASE + "(projects/([^/]+)(?:/repos/([^/]+))?)";
    private static final int PAGE_SIZE = 25;
    private static final Map<String, String> EVENTS = new LinkedHashMap<>(); // checkbox id to label

    static
    {
        EVENTS.put("repo-push", "Repository push");
        EVENTS.put("repo-modified", "Repository modified");
        EVENTS.put("pr-opened", "Pull request opened");
        EVENTS.put("pr-merged", "Pull request merged");
    }

    private WebhookPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", OWNER + "/", true, request -> withOwner(request, values -> listPage(request, values)));
        host.route("GET", OWNER + "/create", true,
                request -> withOwner(request, values -> createPage(request, values, Map.of())));
        host.route("POST", OWNER + "/create", true, request -> withOwner(request, values -> create(request, values)));
        host.route("POST", OWNER + "/delete", true, request -> withOwner(request, values ->
        {
            request.getStore().removeWebhook(request.group(1), Long.parseLong(request.param("id")));
            return Response.redirect(BASE + request.group(1) + "/");
        }));
    }

    /**
     * Answers for the project or repository the path names, with what its pages show, or not found.
     */
    private static Response withOwner(Request request, java.util.function.Function<Map<String, String>, Response> handler)
    {
        Store.Project project = request.getStore().getProject(request.group(2));
        if (project == null)
        {
            return Response.notFound(request);
        }
        if (request.group(3) == null)
        {
            return handler.apply(ProjectPages.projectValues(request, project));
        }
        Store.Repository repository = project.getRepository(request.group(3));
        return repository == null ? Response.notFound(request)
                : handler.apply(RepositoryPages.repositoryValues(request, repository));
    }

    /**
     * The webhooks from the row at {@code start}; the table tells where the next 25 start while
     * there are more, and the message under it says when there are none.
     */
    private static Response listPage(Request request, Map<String, String> values)
    {
        String owner = request.group(1);
        List<Store.Webhook> webhooks = request.getStore().getWebhooks(owner);
        int start = request.param("start") == null ? 0 : Integer.parseInt(request.param("start"));
        StringBuilder rows = new StringBuilder();
        for (Store.Webhook webhook : webhooks.subList(Math.min(start, webhooks.size()),
                Math.min(start + PAGE_SIZE, webhooks.size())))
        {
            Map<String, String> row = new HashMap<>();
            row.put("id", Long.toString(webhook.getId()));
            row.put("name", Html.escape(webhook.getName()));
            row.put("url", Html.escape(webhook.getUrl()));
            row.put("events", Html.escape(String.join(", ", webhook.getEvents())));
            row.put("authentication", Html.escape(webhook.getAuthentication()));
            rows.append(Pages.fragment("BaseWebhookRow", row));
        }
        boolean more = start + PAGE_SIZE < webhooks.size();
        values.put("base", request.getHost().getContextPath() + BASE + Html.escape(owner));
        values.put("emptyClass", request.group(3) == null ? "empty-banner-content" : "webhooks-empty-message");
        values.put("emptyHidden", webhooks.isEmpty() ? "" : "hidden");
        values.put("rows", rows.toString());
        values.put("next", more ? "data-next=\"" + (start + PAGE_SIZE) + "\"" : "");
        values.put("footer", more ? "" : "No more webhooks");
        return Response.page(request, "BaseWebhookPage", "Webhooks", values);
    }

    /**
     * The form, holding what was posted (on the first visit, the push event checked) and the error
     * of each field in error.
     */
    private static Response createPage(Request request, Map<String, String> values, Map<String, String> errors)
    {
        boolean posted = "POST".equals(request.getMethod());
        String authentication = posted ? request.param("authentication") : "None";
        values.put("base", request.getHost().getContextPath() + BASE + Html.escape(request.group(1)));
        for (String field : new String[] {"name", "url", "secret", "username"})
        {
            values.put(field, Html.escape(request.param(field)));
            String error = errors.get(field);
            values.put(field + "Error", error == null ? ""
                    : "<div class=\"error\"><ul><li>" + Html.escape(error) + "</li></ul></div>");
        }
        values.put("authentication", Html.escape(authentication));
        values.put("basicHidden", "Basic".equals(authentication) ? "" : "hidden");
        StringBuilder events = new StringBuilder();
        for (Map.Entry<String, String> event : EVENTS.entrySet())
        {
            boolean checked = posted ? request.params("events").contains(event.getValue()) : event.getKey().equals("repo-push");
            events.append("<input type=\"checkbox\" id=\"").append(event.getKey()).append("\" name=\"events\" value=\"")
                    .append(event.getValue()).append("\"").append(checked ? " checked" : "").append("><label for=\"")
                    .append(event.getKey()).append("\">").append(event.getValue()).append("</label>\n");
        }
        values.put("events", events.toString());
        return Response.page(request, "BaseWebhookCreatePage", "Create webhook", values);
    }

    /**
     * Refuses a webhook without a name, or whose URL is not an absolute http or https URL.
     */
    private static Response create(Request request, Map<String, String> values)
    {
        Map<String, String> errors = new HashMap<>();
        String name = request.param("name");
        if (name == null || name.isBlank())
        {
            errors.put("name", "Enter a name for the webhook.");
        }
        if (!isHttpUrl(request.param("url")))
        {
            errors.put("url", "Enter a valid http or https URL.");
        }
        if (!errors.isEmpty())
        {
            return createPage(request, values, errors);
        }
        request.getStore().addWebhook(request.group(1), name.trim(), request.param("url").trim(),
                request.params("events"), request.param("authentication"));
        return Response.redirect(BASE + request.group(1) + "/");
    }

    private static boolean isHttpUrl(String url)
    {
        try
        {
            URI uri = new URI(url == null ? "" : url.trim());
            return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && uri.getHost() != null;
        }
        catch (URISyntaxException e)
        {
            return false;
        }
    }
}

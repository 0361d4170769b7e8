// Stand-in for the server whose web UI the page objects drive: the application links admin list in
// its generations, creating a legacy link through its dialogs (to another application that speaks
// application links, reading its manifest, or to one that does not), a link's local authentication,
// and the test servlet that marks a system link. OAuth 2 links are in OAuth2Pages.
package standin;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

final class ApplinksPages
{
    static final String LIST = "/plugins/servlet/applinks/listApplicationLinks";

    /**
     * Where an application that speaks application links tells what it is, under its base URL.
     */
    private static final String MANIFEST = "/rest/applinks/1.0/manifest";

    /**
     * The version of the application-links protocol this host speaks unless the store's setting
     * {@code applinks.version} names another; an application that speaks an older one can't be linked.
     */
    private static final String VERSION = "9";

    /**
     * The outgoing OAuth fields of a link that does not speak the application-links protocol, all
     * required, by form name.
     */
    private static final Map<String, String> OAUTH_FIELDS = new LinkedHashMap<>();

    private static final String BUTTONS = Pages.fragment("DialogButtonPanel", Map.of());

    /**
     * The local authentication a link can use in one direction, by id, with its label.
     */
    private static final Map<String, String> LOCAL_AUTH = new LinkedHashMap<>();

    static
    {
        OAUTH_FIELDS.put("serviceProvider", "Service Provider Name");
        OAUTH_FIELDS.put("consumerKey", "Consumer Key");
        OAUTH_FIELDS.put("sharedSecret", "Shared Secret");
        OAUTH_FIELDS.put("requestTokenUrl", "Request Token URL");
        OAUTH_FIELDS.put("accessTokenUrl", "Access Token URL");
        OAUTH_FIELDS.put("authorizeUrl", "Authorize URL");
        LOCAL_AUTH.put("oauth", "OAuth");
        LOCAL_AUTH.put("oauth-impersonation", "OAuth (impersonation)");
        LOCAL_AUTH.put("disabled", "Disabled");
    }

    private ApplinksPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", LIST, true, ApplinksPages::show);
        host.route("POST", LIST, true, ApplinksPages::act);
        host.route("GET", "/plugins/servlet/applinks/applinks-tests/setsystemlink", true, ApplinksPages::setSystemLink);
        host.route("GET", MANIFEST, false, ApplinksPages::manifest);
        OAuth2Pages.register(host);
    }

    /**
     * The list; the parameters {@code dialog} and {@code id} open a dialog of that link over it,
     * {@code done} and {@code id} tell what was just done to the link, {@code reciprocal} offers a
     * link back to the application at that URL.
     */
    private static Response show(Request request)
    {
        if (request.param("reciprocal") != null)
        {
            Properties manifest = manifestOf(request.param("reciprocal"));
            if (manifest != null && request.getStore().getApplinkByRpcUrl(manifest.getProperty("baseUrl")) != null)
            {
                return toUrl(request, request.param("reciprocal"));
            }
            return manifest == null ? information(request, "The manifest of " + Html.escape(request.param("reciprocal"))
                    + " could not be read, so no link back to it can be made.") : list(request, ualDialog(manifest, true), "");
        }
        if (request.param("switchback") != null)
        {
            request.getStore().setApplinksListVersion(2);
            return Response.redirect(LIST);
        }
        Store.Applink applink = request.getStore().getApplink(request.param("id"));
        String dialog = request.param("dialog");
        String done = request.param("done");
        if (applink == null && (dialog != null || done != null))
        {
            return Response.notFound(request);
        }
        if ("local-auth".equals(dialog))
        {
            return list(request, localAuthDialog(applink), "");
        }
        if ("created".equals(done))
        {
            return list(request, Pages.fragment("PauseDialog", Map.of("name", Html.escape(applink.getName()))), "");
        }
        return OAuth2Pages.show(request, applink, dialog, done);
    }

    /**
     * The list in the generation the store names, with a dialog open over it and a notice (a flag
     * or message) on it, or none.
     */
    static Response list(Request request, String dialog, String notice)
    {
        Store store = request.getStore();
        int version = store.getApplinksListVersion();
        int count = store.getApplinks().size();
        StringBuilder rows = new StringBuilder();
        for (Store.Applink applink : version == 2 ? List.<Store.Applink>of() : store.getApplinks())
        {
            rows.append(row(applink, version == 4));
        }
        StringBuilder connections = new StringBuilder();
        int n = 0;
        for (Map.Entry<String, String> connection : store.getCloudConnections().entrySet())
        {
            connections.append(cloudConnection(n++, connection.getKey(), connection.getValue()));
        }
        Map<String, String> values = new HashMap<>();
        values.put("dialog", dialog);
        values.put("notice", notice);
        values.put("rows", rows.toString());
        values.put("cloudConnections", connections.toString());
        values.put("cloudHidden", request.param("connection") == null ? "hidden" : "");
        values.put("empty", count == 0 ? "empty" : "");
        values.put("noLinksHidden", count == 0 ? "" : "hidden");
        values.put("pageInfo", count + (count == 1 ? " application link" : " application links"));
        values.put("onboardingHidden", version == 3 && store.onboardApplinks(request.getUser().getName()) ? "" : "hidden");
        values.put("createNewLink", Pages.fragment("CreateNewLinkDialog", Map.of()));
        values.put("actions", Pages.fragment("ApplinkActionDropDown", Map.of()));
        String template = version == 2 ? "ListApplicationLinkPage"
                : version == 3 ? "ListAccessLevelApplicationLinksPage" : "OAuth2ListApplicationLinkPage";
        return Response.page(request, template, "Application Links", values);
    }

    /**
     * A cloud connection's row: its menu offers to disconnect it while it is connected, and to
     * remove it, each confirmed in a modal, the removal with a checkbox.
     */
    private static String cloudConnection(int n, String name, String status)
    {
        StringBuilder actions = new StringBuilder();
        StringBuilder modals = new StringBuilder();
        for (String action : "Disconnected".equals(status) ? List.of("Remove") : List.of("Disconnect", "Remove"))
        {
            String id = action.toLowerCase() + "-" + n;
            actions.append("<button type=\"button\" data-toggle=\"#cloud-connection-").append(id).append("\">")
                    .append(action).append("</button>");
            modals.append(Pages.fragment("CloudConnectionModal", Map.of("action", action.toLowerCase(), "Action", action,
                    "n", Integer.toString(n), "name", Html.escape(name), "checkbox", action.equals("Remove")
                            ? "<label><input type=\"checkbox\" name=\"confirmed\" required><span>I understand that the "
                            + "connection will be removed</span></label>" : "")));
        }
        return Pages.fragment("CloudConnection", Map.of("n", Integer.toString(n), "name", Html.escape(name),
                "status", Html.escape(status), "actions", actions.toString(), "modals", modals.toString()));
    }

    private static String row(Store.Applink applink, boolean oauth2List)
    {
        String id = Html.escape(applink.getId());
        StringBuilder items = new StringBuilder();
        if (!applink.isPrimary())
        {
            items.append("<li data-action=\"primary\"><button type=\"submit\" form=\"applinks-primary-form\" name=\"id\" value=\"")
                    .append(id).append("\">Set primary link</button></li>");
        }
        if (!applink.isSystem())
        {
            items.append("<li data-action=\"delete\"><button type=\"button\" data-toggle=\"#applinks-delete-dialog\" data-delete-id=\"")
                    .append(id).append("\">Delete link</button></li>");
        }
        items.append("<li data-action=\"remote\"><a href=\"").append(Html.escape(applink.getRpcUrl()))
                .append("\">Remote product link</a></li>");
        item(items, "local-auth", id, "Edit local authentication");
        if (applink.getClientId() != null)
        {
            item(items, "reset", id, "Reset credentials");
            item(items, "rotate", id, "Rotate secret");
            item(items, "revoke", id, "Revoke access");
        }
        Map<String, String> values = new HashMap<>();
        values.put("id", id);
        values.put("name", Html.escape(applink.getName()));
        values.put("type", Html.escape(applink.getType()));
        values.put("rpcUrl", Html.escape(applink.getRpcUrl()));
        values.put("labels", (applink.isPrimary() ? "Primary " : "") + (applink.isSystem() ? "System" : ""));
        values.put("items", items.toString());
        values.put("edit", oauth2List && applink.getClientId() != null
                ? "<a data-testid=\"applink-edit-button\" href=\"?dialog=edit&amp;id=" + id + "\">Edit</a>" : "");
        return Pages.fragment("ApplicationLinkTableRow", values);
    }

    /**
     * A drop-down item that opens one of the link's dialogs.
     */
    private static void item(StringBuilder items, String dialog, String id, String name)
    {
        items.append("<li data-action=\"").append(dialog).append("\"><a href=\"?dialog=").append(dialog).append("&amp;id=")
                .append(id).append("\">").append(name).append("</a></li>");
    }

    private static String localAuthDialog(Store.Applink applink)
    {
        Map<String, String> values = new HashMap<>();
        values.put("id", Html.escape(applink.getId()));
        values.put("name", Html.escape(applink.getName()));
        StringBuilder options = new StringBuilder();
        LOCAL_AUTH.forEach((id, text) -> options.append("<li data-value=\"").append(id).append("\">").append(text).append("</li>"));
        values.put("options", options.toString());
        for (String direction : new String[] {"incoming", "outgoing"})
        {
            String auth = applink.getLocalAuth().getOrDefault(direction, "oauth");
            values.put(direction, auth);
            values.put(direction + "Text", LOCAL_AUTH.get(auth));
        }
        return Pages.fragment("EditApplinksDialog", values);
    }

    private static Response act(Request request)
    {
        Store store = request.getStore();
        String action = String.valueOf(request.param("action"));
        switch (action)
        {
            case "create":
                return "external".equals(request.param("type")) ? OAuth2Pages.create(request)
                        : toUrl(request, request.param("url"));
            case "configure":
                return "true".equals(request.param("useUserDefined"))
                        ? list(request, nonUalDialog(request.param("userDefinedUrl"), null, ""), "")
                        : toUrl(request, request.param("url"));
            case "nonual":
                return createNonUal(request);
            case "ual":
                return createUal(request);
            case "cloud-disconnect":
            case "cloud-remove":
                return actOnCloudConnection(request, action);
            case "primary":
            case "delete":
                if (store.getApplink(request.param("id")) == null)
                {
                    return Response.notFound(request);
                }
                if (action.equals("primary"))
                {
                    store.setPrimaryApplink(request.param("id"));
                }
                else
                {
                    store.removeApplink(request.param("id"));
                }
                return Response.redirect(LIST);
            case "local-auth":
                Store.Applink applink = store.getApplink(request.param("id"));
                if (applink == null || !LOCAL_AUTH.containsKey(request.param("value")))
                {
                    return Response.notFound(request);
                }
                applink.getLocalAuth().put("outgoing".equals(request.param("direction")) ? "outgoing" : "incoming",
                        request.param("value"));
                return Response.redirect(LIST);
            default:
                return OAuth2Pages.act(request, action);
        }
    }

    /**
     * The step after a URL is entered: a URL that does not answer is to be corrected; one without a
     * manifest leads to the dialog for an application that does not speak the application-links
     * protocol; one with a manifest is linked (on the OAuth 2 list, as a client), once the base URL
     * it reports is confirmed when it is not the URL entered, unless it is this application, is
     * linked already or speaks an older version of the protocol.
     */
    private static Response toUrl(Request request, String url)
    {
        if (get(url) == null)
        {
            return list(request, Pages.fragment("ConfigureUrlDialog", Map.of("url", Html.escape(url), "buttons", BUTTONS)), "");
        }
        Properties manifest = manifestOf(url);
        if (manifest == null)
        {
            return list(request, nonUalDialog(url, null, ""), "");
        }
        String baseUrl = Html.escape(manifest.getProperty("baseUrl"));
        String name = Html.escape(manifest.getProperty("name"));
        if (manifest.getProperty("baseUrl").equals(request.getHost().getBaseUrl()))
        {
            return information(request, baseUrl + " is this application itself.");
        }
        if (request.getStore().getApplinkByRpcUrl(manifest.getProperty("baseUrl")) != null)
        {
            return information(request, "An application link to " + name + " at " + baseUrl + " exists already.");
        }
        if (Integer.parseInt(manifest.getProperty("version")) < version(request.getStore()))
        {
            return information(request, name + " speaks an older version of application links than this application. "
                    + "<a href=\"" + baseUrl + "\">Go to " + name + "</a> to upgrade it.");
        }
        if (!manifest.getProperty("baseUrl").equals(url.trim().replaceAll("/+$", "")))
        {
            return list(request, Pages.fragment("ConfirmUrlDialog", Map.of("url", Html.escape(url), "baseUrl", baseUrl,
                    "buttons", BUTTONS)), "");
        }
        // The OAuth 2 list lets such an application in as an OAuth 2 client.
        return request.getStore().getApplinksListVersion() == 4 ? OAuth2Pages.create(request)
                : list(request, ualDialog(manifest, false), "");
    }

    /**
     * @return the page at the URL, empty when it is not there, or null when nothing answers
     */
    private static String get(String url)
    {
        try
        {
            URI uri = URI.create(url);
            if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme()))
            {
                return null;
            }
            HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            connection.setInstanceFollowRedirects(false);
            String page = connection.getResponseCode() == 200 ? HostServer.read(connection.getInputStream()) : "";
            connection.disconnect();
            return page;
        }
        catch (IOException | IllegalArgumentException | NullPointerException e)
        {
            return null;
        }
    }

    /**
     * This application as another one reads it before linking to it.
     */
    private static Response manifest(Request request)
    {
        return Response.text("name=" + request.getStore().getSetting("appTitle", "Git server") + "\ntype=git\nbaseUrl="
                + request.getHost().getBaseUrl() + "\nversion=" + version(request.getStore()) + "\n");
    }

    /**
     * @return what the application at the URL tells of itself, or null when it tells nothing: it
     * does not speak application links
     */
    private static Properties manifestOf(String url)
    {
        String page = get(url.trim().replaceAll("/+$", "") + MANIFEST);
        Properties manifest = new Properties();
        try
        {
            manifest.load(new StringReader(page == null ? "" : page));
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        return manifest.getProperty("baseUrl") == null ? null : manifest;
    }

    private static int version(Store store)
    {
        return Integer.parseInt(store.getSetting("applinks.version", VERSION));
    }

    private static Response information(Request request, String message)
    {
        return list(request, Pages.fragment("InformationDialog", Map.of("message", message)), "");
    }

    /**
     * @param reciprocal whether the link is the one back to the application that asked for it
     */
    private static String ualDialog(Properties manifest, boolean reciprocal)
    {
        return Pages.fragment("CreateUalDialog", Map.of("name", Html.escape(manifest.getProperty("name")),
                "url", Html.escape(manifest.getProperty("baseUrl")), "reciprocal", Boolean.toString(reciprocal)));
    }

    /**
     * Links to the application at the URL; the pause dialog then sends the browser there to link
     * back to this one, or, when this was the link back, returns it to the application that asked.
     */
    private static Response createUal(Request request)
    {
        Properties manifest = manifestOf(String.valueOf(request.param("url")));
        if (manifest == null)
        {
            return toUrl(request, request.param("url"));
        }
        String baseUrl = manifest.getProperty("baseUrl");
        Store.Applink applink = request.getStore().addApplink(manifest.getProperty("name"), manifest.getProperty("type"), baseUrl);
        String next = baseUrl + LIST + (request.params("reciprocal").contains("true") ? ""
                : "?reciprocal=" + Html.encode(request.getHost().getBaseUrl()));
        return list(request, Pages.fragment("PauseDialog", Map.of("name", Html.escape(applink.getName()),
                "redirect", "<meta http-equiv=\"refresh\" content=\"1; url=" + Html.escape(next) + "\">")), "");
    }

    /**
     * @param posted the request whose fields the dialog shows again, or null for an empty form
     */
    private static String nonUalDialog(String url, Request posted, String error)
    {
        Map<String, String> values = new HashMap<>();
        values.put("url", Html.escape(url));
        values.put("name", posted == null ? "" : Html.escape(posted.param("name")));
        values.put("error", Html.escape(error));
        values.put("errorHidden", error.isEmpty() ? "hidden" : "");
        values.put("buttons", BUTTONS);
        for (String field : OAUTH_FIELDS.keySet())
        {
            values.put(field, posted == null ? "" : Html.escape(posted.param(field)));
        }
        return Pages.fragment("CreateNonUalDialog", values);
    }

    private static Response createNonUal(Request request)
    {
        String url = request.param("url");
        String error = isBlank(request.param("name")) ? "Application Name is required." : "";
        for (Map.Entry<String, String> field : OAUTH_FIELDS.entrySet())
        {
            if (error.isEmpty() && isBlank(request.param(field.getKey())))
            {
                error = field.getValue() + " is required.";
            }
        }
        if (!error.isEmpty())
        {
            return list(request, nonUalDialog(url, request, error), "");
        }
        Store.Applink applink = request.getStore().addApplink(request.param("name").trim(),
                Objects.requireNonNullElse(request.param("type"), "generic"), url);
        for (String field : OAUTH_FIELDS.keySet())
        {
            applink.getOutgoingOAuth().put(field, request.param(field).trim());
        }
        return Response.redirect(LIST + "?done=created&id=" + applink.getId());
    }

    /**
     * Disconnects or removes the cloud connection the form names, and tells so in a flag over the
     * cloud connections tab.
     */
    private static Response actOnCloudConnection(Request request, String action)
    {
        String name = request.param("connection");
        Map<String, String> connections = request.getStore().getCloudConnections();
        if (name == null || !connections.containsKey(name))
        {
            return Response.notFound(request);
        }
        boolean remove = action.equals("cloud-remove");
        if (remove)
        {
            connections.remove(name);
        }
        else
        {
            connections.put(name, "Disconnected");
        }
        return list(request, "", Pages.fragment("CloudConnectionFlag",
                Map.of("title", Html.escape(name + (remove ? " was removed" : " was disconnected")))));
    }

    static boolean isBlank(String value)
    {
        return value == null || value.trim().isEmpty();
    }

    /**
     * The test servlet: marks the link with this RPC URL as a system link, or not.
     */
    private static Response setSystemLink(Request request)
    {
        Store.Applink applink = request.getStore().getApplinkByRpcUrl(String.valueOf(request.param("rpc-url")));
        if (applink == null)
        {
            return Response.notFound(request);
        }
        applink.setSystem(Boolean.parseBoolean(request.param("system-link")));
        return Response.page(request, "SetSystemLinkPage", "System link", Map.of("name", Html.escape(applink.getName()),
                "systemLink", Boolean.toString(applink.isSystem())));
    }
}

// Stand-in for the server whose web UI the page objects drive: the application links admin list in
// its generations, creating a legacy link through its dialogs, a link's local authentication, and
// the test servlet that marks a system link. OAuth 2 links are in OAuth2Pages.
package standin;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class ApplinksPages
{
    static final String LIST = "/plugins/servlet/applinks/listApplicationLinks";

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
        OAuth2Pages.register(host);
    }

    /**
     * The list; the parameters {@code dialog} and {@code id} open a dialog of that link over it,
     * {@code done} and {@code id} tell what was just done to the link.
     */
    private static Response show(Request request)
    {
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
        store.getCloudConnections().forEach((name, status) -> connections.append("<div role=\"row\"><div role=\"gridcell\">")
                .append(Html.escape(name)).append("</div><div role=\"gridcell\"><span data-testid=\"connection-status\">")
                .append(Html.escape(status)).append("</span></div></div>"));
        Map<String, String> values = new HashMap<>();
        values.put("dialog", dialog);
        values.put("notice", notice);
        values.put("rows", rows.toString());
        values.put("cloudConnections", connections.toString());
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
     * The step after a URL is entered: a URL that does not answer is to be corrected; one that
     * does leads to the dialog for an application that does not speak the application-links
     * protocol, the only kind this stand-in links to.
     */
    private static Response toUrl(Request request, String url)
    {
        if (!responds(url))
        {
            return list(request, Pages.fragment("ConfigureUrlDialog", Map.of("url", Html.escape(url), "buttons", BUTTONS)), "");
        }
        return list(request, nonUalDialog(url, null, ""), "");
    }

    private static boolean responds(String url)
    {
        try
        {
            URI uri = URI.create(url);
            if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme()))
            {
                return false;
            }
            HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            connection.setInstanceFollowRedirects(false);
            connection.getResponseCode();
            connection.disconnect();
            return true;
        }
        catch (IOException | IllegalArgumentException | NullPointerException e)
        {
            return false;
        }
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

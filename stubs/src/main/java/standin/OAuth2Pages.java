// Stand-in for the server whose web UI the page objects drive: OAuth 2 links on the applinks list
// (letting an application in as a client, its credentials, and calling out to an application as
// its client) and the consent screen a user grants a client access on.
package standin;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

final class OAuth2Pages
{
    private static final String AUTHORIZE = "/rest/oauth2/latest/authorize";

    private static final List<String> SCOPES = List.of("PUBLIC_REPOS", "REPO_READ", "REPO_WRITE", "REPO_ADMIN",
            "PROJECT_ADMIN", "ADMIN", "SYSTEM_ADMIN");

    /**
     * What each operation on a client's credentials is called, and what its success says.
     */
    private static final Map<String, String[]> OPERATIONS = Map.of(
            "reset", new String[] {"Reset", "The client id and secret were reset."},
            "rotate", new String[] {"Rotate", "The client secret was rotated."},
            "revoke", new String[] {"Revoke", "All access granted to the client was revoked."});

    private OAuth2Pages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", AUTHORIZE, true, OAuth2Pages::consent);
        host.route("POST", AUTHORIZE, true, OAuth2Pages::allow);
    }

    /**
     * The list with one of a link's OAuth 2 dialogs open, or with what was just done to it.
     */
    static Response show(Request request, Store.Applink applink, String dialog, String done)
    {
        if (dialog == null)
        {
            return ApplinksPages.list(request, "", done == null ? "" : notice(applink, done));
        }
        if (OPERATIONS.containsKey(dialog))
        {
            return ApplinksPages.list(request, Pages.fragment("OAuth2CredentialsDialog", Map.of("op", dialog,
                    "Op", OPERATIONS.get(dialog)[0], "id", Html.escape(applink.getId()),
                    "name", Html.escape(applink.getName()))), "");
        }
        Map<String, String> values = fields(applink.getId(), applink.getRpcUrl(), applink.getName());
        switch (dialog)
        {
            case "edit":
                values.put("redirectUri", Html.escape(applink.getRedirectUri()));
                return ApplinksPages.list(request, incomingDialog(values, applink.getScope()), "");
            case "credentials":
                values.put("clientId", Html.escape(applink.getClientId()));
                values.put("clientSecret", Html.escape(applink.getClientSecret()));
                return ApplinksPages.list(request, Pages.fragment("OAuth2ViewCredentialsDialogue", values), "");
            case "outgoing":
                return ApplinksPages.list(request, outgoingDialog(request, values, ""), "");
            default:
                return Response.notFound(request);
        }
    }

    /**
     * The first dialog of a link to an external application: letting it in, or calling out to it.
     */
    static Response create(Request request)
    {
        String url = request.param("url");
        Map<String, String> values = fields("", url, isAbsolute(url) ? URI.create(url.trim()).getHost() : url);
        return ApplinksPages.list(request, "outgoing".equals(request.param("direction"))
                ? outgoingDialog(request, values, "") : incomingDialog(values, ""), "");
    }

    static Response act(Request request, String action)
    {
        switch (action)
        {
            case "oauth2-incoming":
                return saveIncoming(request);
            case "oauth2-outgoing":
                return saveOutgoing(request);
            case "reset":
            case "rotate":
            case "revoke":
                return operate(request, action);
            default:
                return Response.notFound(request);
        }
    }

    private static Map<String, String> fields(String id, String url, String name)
    {
        Map<String, String> values = new HashMap<>();
        values.put("id", Html.escape(id));
        values.put("url", Html.escape(url));
        values.put("name", Html.escape(name));
        return values;
    }

    /**
     * @param multiple whether more than one scope can be picked; the picked ones are kept comma
     *                 separated in a hidden input named {@code name}
     */
    private static String scopeSelect(String name, String valueId, boolean multiple, String value)
    {
        StringBuilder options = new StringBuilder();
        for (String scope : SCOPES)
        {
            options.append("<div role=\"option\" data-value=\"").append(scope).append("\">").append(scope).append("</div>");
        }
        String selected = value == null ? "" : Html.escape(value);
        return Pages.fragment("OAuth2ScopeSelect", Map.of("name", name, "valueId", valueId,
                "multiple", Boolean.toString(multiple), "value", selected, "text", selected.replace(",", ", "),
                "options", options.toString()));
    }

    private static String incomingDialog(Map<String, String> values, String scope)
    {
        values.put("scopeSelect", scopeSelect("scope", "incomingScopes-select-id", false, scope));
        return Pages.fragment("OAuth2CreateIncomingLinkDialog", values);
    }

    private static String outgoingDialog(Request request, Map<String, String> values, String scopes)
    {
        values.put("redirectUri", Html.escape(request.getHost().getBaseUrl() + "/plugins/servlet/oauth2/client/callback"));
        values.put("scopeSelect", scopeSelect("scopes", "outgoingScopes-select-id", true, scopes));
        return Pages.fragment("OAuth2CreateOutgoingLinkDialogue", values);
    }

    /**
     * Lets an application in as a client, or changes how: it needs a name, an absolute redirect
     * URL and a scope. A new client's credentials are shown next.
     */
    private static Response saveIncoming(Request request)
    {
        Map<String, String> values = posted(request, "redirectUri");
        String redirectUri = request.param("redirectUri");
        values.put("redirectUriError", ApplinksPages.isBlank(redirectUri) ? "Enter a redirect URL."
                : isAbsolute(redirectUri) ? "" : "Enter an absolute http or https URL.");
        values.put("scopeError", ApplinksPages.isBlank(request.param("scope")) ? "Select a scope." : "");
        if (hasErrors(values))
        {
            return ApplinksPages.list(request, incomingDialog(values, request.param("scope")), "");
        }
        Store.Applink applink = link(request);
        applink.setIncomingOAuth2(redirectUri.trim(), request.param("scope"));
        return Response.redirect(ApplinksPages.LIST + (ApplinksPages.isBlank(request.param("id")) ? "?dialog=credentials" : "?done=updated")
                + "&id=" + applink.getId());
    }

    /**
     * Calls out to an application as its client: it needs a name, the client id and secret the
     * application gave, and at least one scope.
     */
    private static Response saveOutgoing(Request request)
    {
        Map<String, String> values = posted(request, "clientId", "clientSecret");
        values.put("clientIdError", ApplinksPages.isBlank(request.param("clientId")) ? "Enter the client ID." : "");
        values.put("clientSecretError", ApplinksPages.isBlank(request.param("clientSecret")) ? "Enter the client secret." : "");
        values.put("scopeError", ApplinksPages.isBlank(request.param("scopes")) ? "Select at least one scope." : "");
        if (hasErrors(values))
        {
            return ApplinksPages.list(request, outgoingDialog(request, values, request.param("scopes")), "");
        }
        Store.Applink applink = link(request);
        applink.getOutgoingOAuth().put("clientId", request.param("clientId").trim());
        applink.getOutgoingOAuth().put("clientSecret", request.param("clientSecret").trim());
        applink.getOutgoingOAuth().put("scopes", request.param("scopes"));
        return Response.redirect(ApplinksPages.LIST + "?done=outgoing&id=" + applink.getId());
    }

    /**
     * @return the dialog's fields as posted, and its error for a missing name
     */
    private static Map<String, String> posted(Request request, String... fields)
    {
        Map<String, String> values = fields(Objects.toString(request.param("id"), ""), request.param("url"),
                request.param("name"));
        for (String field : fields)
        {
            values.put(field, Html.escape(request.param(field)));
        }
        values.put("error", ApplinksPages.isBlank(request.param("name")) ? "Enter a name for the link." : "");
        return values;
    }

    private static boolean hasErrors(Map<String, String> values)
    {
        return values.entrySet().stream().anyMatch(entry -> (entry.getKey().equals("error")
                || entry.getKey().endsWith("Error")) && !entry.getValue().isEmpty());
    }

    /**
     * @return the posted link with its posted name, or a new link to an external application
     */
    private static Store.Applink link(Request request)
    {
        Store.Applink applink = request.getStore().getApplink(request.param("id"));
        if (applink == null)
        {
            return request.getStore().addApplink(request.param("name").trim(), "external", request.param("url"));
        }
        applink.setName(request.param("name").trim());
        return applink;
    }

    /**
     * Resets, rotates or revokes a client's credentials; a link that is gone, or is no client,
     * shows the error flag.
     */
    private static Response operate(Request request, String op)
    {
        Store.Applink applink = request.getStore().getApplink(request.param("id"));
        if (applink == null || applink.getClientId() == null)
        {
            return ApplinksPages.list(request, "", flag(op, "error", "The request failed.",
                    "<a data-testid=\"" + op + "-credentials-try-again\" href=\"?dialog=" + op + "&amp;id="
                            + Html.escape(request.param("id")) + "\">Try again</a>"));
        }
        if (op.equals("reset"))
        {
            applink.resetCredentials();
        }
        else if (op.equals("rotate"))
        {
            applink.rotateSecret();
        }
        else
        {
            applink.revokeGrants();
        }
        return Response.redirect(ApplinksPages.LIST + "?done=" + op + "&id=" + applink.getId());
    }

    private static String notice(Store.Applink applink, String done)
    {
        String id = Html.escape(applink.getId());
        if (OPERATIONS.containsKey(done))
        {
            return flag(done, "success", OPERATIONS.get(done)[1], done.equals("revoke") ? ""
                    : "<a data-testid=\"" + done + "-credentials-view-credentials\" href=\"?dialog=credentials&amp;id=" + id
                            + "\">View credentials</a>");
        }
        return Pages.fragment("ApplinksMessageBar", Map.of("message", Html.escape(applink.getName()
                + (done.equals("outgoing") ? ": the outgoing link is configured." : ": the link was updated."))));
    }

    private static String flag(String op, String outcome, String message, String action)
    {
        return "<div id=\"" + op + "-credentials-" + outcome + "-flag\" class=\"aui-flag\" role=\"alert\"><p>"
                + message + "</p>" + action + "</div>";
    }

    /**
     * The consent screen, when the client and its redirect URL are known; else the error screen.
     */
    private static Response consent(Request request)
    {
        Store.Applink applink = request.getStore().getApplinkByClientId(request.param("client_id"));
        String error = refusal(applink, request);
        if (error != null)
        {
            return Response.page(request, 400, "OAuth2ErrorPage", error, Map.of("title", Html.escape(error)));
        }
        Map<String, String> values = new HashMap<>();
        values.put("name", Html.escape(applink.getName()));
        values.put("scope", Html.escape(applink.getScope()));
        values.put("clientId", Html.escape(applink.getClientId()));
        values.put("redirectUri", Html.escape(request.param("redirect_uri")));
        values.put("state", Html.escape(request.param("state")));
        return Response.page(request, "OAuth2ConsentPage", "Allow access", values);
    }

    /**
     * Grants the client access and sends the browser back to its redirect URL with a code.
     */
    private static Response allow(Request request)
    {
        Store.Applink applink = request.getStore().getApplinkByClientId(request.param("client_id"));
        String error = refusal(applink, request);
        if (error != null)
        {
            return Response.page(request, 400, "OAuth2ErrorPage", error, Map.of("title", Html.escape(error)));
        }
        applink.grant();
        String redirectUri = request.param("redirect_uri");
        String state = request.param("state");
        return Response.redirect(redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code="
                + UUID.randomUUID().toString().replace("-", "") + (ApplinksPages.isBlank(state) ? "" : "&state=" + Html.encode(state)));
    }

    /**
     * @return why the authorization request is refused, or null
     */
    private static String refusal(Store.Applink applink, Request request)
    {
        if (applink == null)
        {
            return "Unknown client";
        }
        return applink.getRedirectUri().equals(request.param("redirect_uri")) ? null : "Redirect URL mismatch";
    }

    private static boolean isAbsolute(String url)
    {
        if (url == null)
        {
            return false;
        }
        try
        {
            URI uri = URI.create(url.trim());
            return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && uri.getHost() != null;
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }
}

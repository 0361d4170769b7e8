// Stand-in for the server whose web UI the page objects drive: the access tokens of a user, a
// project or a repository, in the current pages and in the older ones, and the administrator's
// expiry policy for new tokens.
package standin;

import com.atlassian.bitbucket.permission.Permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AccessTokenPages
{
    private static final String BASE = "/plugins/servlet/access-tokens";
    private static final String OWNER = BASE + "/(users/[^/]+|projects/[^/]+(?:/repos/[^/]+)?)/manage";
    private static final String[] LEVELS = {"admin", "write", "read"};

    private AccessTokenPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", OWNER, true, request -> managePage(request, request.group(1), null, ""));
        host.route("POST", OWNER, true, AccessTokenPages::manage);
        host.route("GET", BASE + "/manage", true, AccessTokenPages::listPage);
        host.route("GET", BASE + "/add", true, request -> createPage(request, ""));
        host.route("POST", BASE + "/add", true, AccessTokenPages::create);
        host.route("GET", BASE + "/admin", true, request -> settingsPage(request, ""));
        host.route("POST", BASE + "/admin", true, AccessTokenPages::saveSettings);
    }

    /**
     * The tokens of the owner, with the form that creates or edits one, open on an error or on the
     * secret of the token just created. An administrator sees another user's tokens in the panel
     * the user's admin page waits for.
     */
    private static Response managePage(Request request, String owner, Store.AccessToken created, String error)
    {
        if (!exists(request.getStore(), owner))
        {
            return Response.notFound(request);
        }
        boolean repository = owner.contains("/repos/");
        String project = owner.startsWith("projects/") ? owner.split("/")[1] : null;
        boolean restricted = project != null && "true".equals(request.getStore().getSetting("accessTokens.restricted." + project, ""));
        Map<String, String> values = new HashMap<>();
        values.put("restriction", project == null ? "" : repository
                ? (restricted ? "<div class=\"aui-message locked-settings-banner\">The project manages the tokens of its repositories.</div>" : "")
                : "<form class=\"project-settings-selector\" method=\"post\"><input type=\"hidden\" name=\"operation\" value=\"restrict\">"
                + "<button type=\"submit\" name=\"restricted\" value=\"" + !restricted + "\">"
                + (restricted ? "Let repositories manage their own tokens" : "Restrict the tokens of repositories to the project")
                + "</button></form>");
        values.put("create", repository && restricted ? ""
                : "<button class=\"aui-button create-button\" data-toggle=\".access-token-form\">Create token</button>");
        values.put("rows", rows(request, owner, true));
        values.put("panelId", owner.startsWith("users/") && !owner.equals("users/" + request.getUser().getName())
                ? "access-tokens-user-account-admin" : "access-tokens");
        values.put("formHidden", created == null && error.isEmpty() ? "hidden" : "");
        values.put("form", created != null ? Pages.fragment("AccessTokenDisplay", Map.of("secret", created.getSecret(),
                "context", request.getHost().getContextPath(), "owner", owner))
                : form(request, error, "", true, repository));
        return Response.page(request, "ManageAccessTokensPage", "HTTP access tokens", values);
    }

    private static Response manage(Request request)
    {
        Store store = request.getStore();
        String owner = request.group(1);
        if ("restrict".equals(request.param("operation")))
        {
            store.setSetting("accessTokens.restricted." + owner.split("/")[1], request.param("restricted"));
            return Response.redirect(BASE + "/" + owner + "/manage");
        }
        if ("delete".equals(request.param("operation")))
        {
            store.removeAccessToken(owner, Long.parseLong(request.param("id")));
            return Response.redirect(BASE + "/" + owner + "/manage");
        }
        boolean edit = "edit".equals(request.param("operation"));
        String error = refusal(request, !edit);
        if (!error.isEmpty())
        {
            return managePage(request, owner, null, error);
        }
        if (edit)
        {
            Store.AccessToken token = store.getAccessToken(owner, Long.parseLong(request.param("id")));
            token.update(request.param("name").trim(), permissions(request));
            return Response.redirect(BASE + "/" + owner + "/manage");
        }
        return managePage(request, owner, add(request, owner), "");
    }

    /**
     * The older list of the logged-in user's tokens.
     */
    private static Response listPage(Request request)
    {
        String owner = "users/" + request.getUser().getName();
        String add = request.getHost().getContextPath() + BASE + "/add";
        String create = request.getStore().getAccessTokens(owner).isEmpty()
                ? "<div class=\"access-tokens-empty-state\"><p>You have no access tokens.</p>"
                        + "<a class=\"aui-button aui-button-primary\" href=\"" + add + "\">Create a token</a></div>"
                : "<a class=\"aui-button create-button\" href=\"" + add + "\">Create token</a>";
        return Response.page(request, "UserAccessTokensPage", "HTTP access tokens",
                Map.of("create", create, "rows", rows(request, owner, false)));
    }

    private static Response createPage(Request request, String error)
    {
        return Response.page(request, "AccessTokensCreatePage", "Create a token", Map.of("form",
                form(request, error, request.getHost().getContextPath() + BASE + "/add", false, false)));
    }

    private static Response create(Request request)
    {
        String error = refusal(request, true);
        if (!error.isEmpty())
        {
            return createPage(request, error);
        }
        Store.AccessToken token = add(request, "users/" + request.getUser().getName());
        return Response.page(request, "NewAccessTokenPage", "New access token", Map.of("secret", token.getSecret()));
    }

    private static Response settingsPage(Request request, String error)
    {
        Integer max = request.getStore().getAccessTokenMaxExpiryDays();
        return Response.page(request, "AccessTokensSettingsPage", "HTTP access tokens", Map.of(
                "disabled", max == null ? "checked" : "", "enabled", max == null ? "" : "checked",
                "days", Html.escape(error.isEmpty() ? (max == null ? "" : max.toString()) : request.param("days")),
                "error", Html.escape(error)));
    }

    /**
     * Saves a maximum expiry only when it is a whole number of days above zero.
     */
    private static Response saveSettings(Request request)
    {
        Integer days = null;
        if ("true".equals(request.param("maxExpiry")))
        {
            days = days(request.param("days"));
            if (days == null)
            {
                return settingsPage(request, "Enter a whole number of days greater than zero.");
            }
        }
        request.getStore().setAccessTokenMaxExpiryDays(days);
        return Response.redirect(BASE + "/admin");
    }

    private static boolean exists(Store store, String owner)
    {
        String[] parts = owner.split("/");
        if (parts[0].equals("users"))
        {
            return store.getUser(parts[1]) != null;
        }
        Store.Project project = store.getProject(parts[1]);
        return project != null && (parts.length == 2 || project.getRepository(parts[3]) != null);
    }

    private static String rows(Request request, String owner, boolean withActions)
    {
        StringBuilder rows = new StringBuilder();
        for (Store.AccessToken token : request.getStore().getAccessTokens(owner))
        {
            StringBuilder permissions = new StringBuilder();
            for (Permission permission : token.getPermissions())
            {
                permissions.append("<span class=\"permission-value\" data-permission=\"").append(permission.name())
                        .append("\">").append(label(permission)).append("</span> ");
            }
            Map<String, String> values = new HashMap<>();
            values.put("id", Long.toString(token.getId()));
            values.put("name", Html.escape(token.getName()));
            values.put("permissions", permissions.toString());
            values.put("created", token.getCreated().toString());
            values.put("expiry", token.getExpires() == null ? "Never"
                    : "<time datetime=\"" + token.getExpires() + "\">" + token.getExpires() + "</time>");
            values.put("permissionNames", String.join(",", token.getPermissions().stream().map(Enum::name).toList()));
            values.put("actions", withActions ? Pages.fragment("AccessTokenActions", values) : "");
            rows.append(Pages.fragment("AccessTokenRow", values));
        }
        return rows.toString();
    }

    /**
     * A token form, the current one (its field ids start with {@code access-token-}) or the older
     * one, holding what was posted, else the policy's defaults: a token expires within the maximum,
     * and may never expire only without one. A repository's token has no project permission.
     */
    private static String form(Request request, String error, String action, boolean current, boolean repository)
    {
        Integer max = request.getStore().getAccessTokenMaxExpiryDays();
        boolean posted = !error.isEmpty();
        boolean expires = posted ? "true".equals(request.param("automatic-expiry")) : max != null;
        Map<String, String> values = new HashMap<>();
        values.put("action", action);
        values.put("nameId", current ? "access-token-name" : "token-name");
        values.put("daysId", current ? "access-token-expiry-days" : "expiryDays");
        values.put("error", Html.escape(error));
        values.put("name", posted ? Html.escape(request.param("name")) : "");
        values.put("selects", (repository ? "" : permissionSelect(request, "project", 2))
                + permissionSelect(request, "repo", 3));
        values.put("expires", expires ? "checked" : "");
        values.put("neverOption", max != null ? "" : "<input type=\"radio\" id=\"access-token-expiry-disable\""
                + " name=\"automatic-expiry\" value=\"false\"" + (expires ? "" : " checked")
                + "><label for=\"access-token-expiry-disable\">Never expires</label>");
        values.put("expiryDays", posted ? Html.escape(request.param("expiryDays")) : max == null ? "" : max.toString());
        return Pages.fragment("AccessTokenForm", values);
    }

    /**
     * A select of the project's or the repository's levels, showing the one posted, else read. Its
     * options have the ids {@code react-select-<number>--option-<index>}, admin first.
     */
    private static String permissionSelect(Request request, String resource, int number)
    {
        String prefix = resource + "-permissions";
        String selected = request.param(prefix) == null ? resource.toUpperCase() + "_READ" : request.param(prefix);
        StringBuilder options = new StringBuilder();
        for (int i = 0; i < LEVELS.length; i++)
        {
            Permission permission = Permission.valueOf(resource.toUpperCase() + "_" + LEVELS[i].toUpperCase());
            options.append("<div id=\"react-select-").append(number).append("--option-").append(i).append("\" class=\"")
                    .append(prefix).append("__option\" data-value=\"").append(permission.name()).append("\">")
                    .append(label(permission)).append("</div>");
        }
        return Pages.fragment("PermissionSelect", Map.of("prefix", prefix,
                "resource", resource.equals("repo") ? "repository" : resource, "value", Html.escape(selected),
                "label", label(Permission.valueOf(selected)), "options", options.toString()));
    }

    private static String label(Permission permission)
    {
        String[] parts = permission.name().toLowerCase().split("_");
        return (parts[0].equals("repo") ? "Repository " : "Project ") + parts[1];
    }

    /**
     * @return why the posted token is refused, or "" when it is not: it needs a name and, when it
     *         is created, an expiry the policy allows
     */
    private static String refusal(Request request, boolean creating)
    {
        if (request.param("name") == null || request.param("name").isBlank())
        {
            return "Enter a name for the token.";
        }
        if (!creating)
        {
            return "";
        }
        Integer max = request.getStore().getAccessTokenMaxExpiryDays();
        if (!"true".equals(request.param("automatic-expiry")))
        {
            return max == null ? "" : "Tokens must expire within " + max + " days.";
        }
        Integer days = days(request.param("expiryDays"));
        if (days == null)
        {
            return "Enter a whole number of days greater than zero.";
        }
        return max != null && days > max ? "Tokens must expire within " + max + " days." : "";
    }

    private static Integer days(String value)
    {
        return value != null && value.trim().matches("\\d{1,5}") && Integer.parseInt(value.trim()) > 0
                ? Integer.valueOf(value.trim()) : null;
    }

    private static List<Permission> permissions(Request request)
    {
        List<Permission> permissions = new ArrayList<>();
        for (String prefix : new String[] {"project-permissions", "repo-permissions"})
        {
            if (request.param(prefix) != null)
            {
                permissions.add(Permission.valueOf(request.param(prefix)));
            }
        }
        return permissions;
    }

    private static Store.AccessToken add(Request request, String owner)
    {
        return request.getStore().addAccessToken(owner, request.param("name").trim(), permissions(request),
                "true".equals(request.param("automatic-expiry")) ? days(request.param("expiryDays")) : null);
    }
}

// Stand-in for the server whose web UI the page objects drive: web sudo and the administration
// settings pages, each a form that saves to the store and shows what it saved.
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

final class AdminPages
{
    private static final String[] SERVER_FIELDS = {"appTitle", "baseUrl", "sshPort", "sshBaseUrl", "timezone"};
    private static final String[] SERVER_DEFAULTS = {"Git server", "", "7999", "", ""};
    private static final String[] SERVER_CHECKBOXES = {"httpEnabled", "lfsEnabled", "sshEnabled", "sshAccessKeysEnabled"};
    private static final String[] SERVER_CHECKBOX_DEFAULTS = {"true", "false", "false", "true"};
    private static final String TEMPLATE_PATH = "/projects/([^/]+)(?:/repos/([^/]+))?/settings/pull-request-template";
    private static final String[] SEARCH_METHODS = {"NONE", "BASIC", "AWS_REQUEST_SIGNING"};
    private static final String[] MAIL_FIELDS = {"hostname", "port", "username", "serverEmail"};
    private static final String[] MAIL_LABELS = {"Host name", "Port", "User name", "Sender address"};

    private AdminPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", "/websudo", true, request -> webSudoPage(request, ""));
        host.route("POST", "/websudo", true, AdminPages::webSudo);
        host.route("GET", "/mvc(/.*)", false, request ->
                Response.redirect(request.getPathAndQuery().substring("/mvc".length())));
        admin(host, "GET", "/admin", request -> Response.page(request, "AdminHomePage", "Administration", Map.of()));
        admin(host, "GET", "/plugins/servlet/analytics/configuration", AdminPages::analyticsPage);
        admin(host, "POST", "/plugins/servlet/analytics/configuration", request ->
                save(request, "analytics", Boolean.toString("true".equals(request.param("analytics")))));
        admin(host, "GET", "/admin/authentication", request -> authenticationPage(request, null));
        admin(host, "POST", "/admin/authentication", AdminPages::saveAuthentication);
        admin(host, "GET", "/admin/avatars", request -> Response.page(request, "AvatarSettingsPage", "Avatars",
                Map.of("gravatar", checked(request, "gravatar", "true"))));
        admin(host, "POST", "/admin/avatars", request -> save(request, "gravatar", checkbox(request, "enableGravatar")));
        admin(host, "GET", "/admin/announcement-banner", AdminPages::announcementPage);
        admin(host, "POST", "/admin/announcement-banner", AdminPages::saveAnnouncement);
        admin(host, "GET", "/admin/monitoring", AdminPages::monitoringPage);
        admin(host, "POST", "/admin/monitoring", request -> save(request, "ipd".equals(request.param("toggle")) ? "ipd" : "jmx",
                Boolean.toString("true".equals(request.param("enabled")))));
        admin(host, "GET", "/plugins/servlet/customize-application-navigator", AdminPages::navLinksPage);
        admin(host, "POST", "/plugins/servlet/customize-application-navigator", AdminPages::saveNavLink);
        admin(host, "GET", "/admin/server-settings", request -> serverSettingsPage(request, Map.of()));
        admin(host, "POST", "/admin/server-settings", AdminPages::saveServerSettings);
        admin(host, "GET", "/plugins/servlet/search-server", request -> searchServerPage(request, "", ""));
        admin(host, "POST", "/plugins/servlet/search-server", AdminPages::searchServer);
        admin(host, "GET", "/admin/mail-server", request -> mailServerPage(request, Map.of(), ""));
        admin(host, "POST", "/admin/mail-server", AdminPages::mailServer);
        host.route("GET", TEMPLATE_PATH, true, AdminPages::templatePage);
        host.route("POST", TEMPLATE_PATH, true, AdminPages::saveTemplate);
        admin(host, "GET", "/admin/jira-cloud", request -> Response.page(request, "JiraCloudIntegrationPage",
                "Jira Cloud", Map.of()));
        admin(host, "GET", "/admin/user-directories", request -> Response.page(request, "UserDirectorySettingsPage",
                "User directories", Map.of()));
    }

    /**
     * Routes an administration page: a session that has not entered its password again goes to
     * web sudo first, which sends it back here through {@code /mvc}.
     */
    static void admin(HostServer host, String method, String path, HostServer.Handler handler)
    {
        host.route(method, path, true, request -> request.hasWebSudo() ? handler.handle(request)
                : Response.redirect("/websudo?next=" + Html.encode("/mvc" + request.getPathAndQuery())));
    }

    private static Response webSudoPage(Request request, String message)
    {
        Map<String, String> values = new HashMap<>();
        values.put("username", Html.escape(request.getUser().getName()));
        values.put("next", Html.escape(request.param("next")));
        values.put("message", Html.escape(message));
        values.put("messageHidden", message.isEmpty() ? "hidden" : "");
        return Response.page(request, "WebSudoPage", "Administrator access", values);
    }

    private static Response webSudo(Request request)
    {
        if (!request.grantWebSudo(request.param("j_password")))
        {
            return webSudoPage(request, "The password is wrong.");
        }
        String next = request.param("next");
        return Response.redirect(next != null && next.startsWith("/") ? next : "/admin");
    }

    private static Response analyticsPage(Request request)
    {
        boolean enabled = "true".equals(request.getStore().getSetting("analytics", "true"));
        return Response.page(request, "AnalyticsSettingsPage", "Analytics",
                Map.of("enabled", enabled ? "checked" : "", "disabled", enabled ? "" : "checked"));
    }

    private static Response authenticationPage(Request request, String attemptsError)
    {
        Store store = request.getStore();
        Map<String, String> values = new HashMap<>();
        values.put("publicSignUp", store.isSignUpEnabled() ? "checked" : "");
        values.put("captchaOnSignUp", checked(request, "captchaOnSignUp", "true"));
        values.put("maxCaptchaAttempts", Html.escape(attemptsError == null
                ? store.getSetting("maxCaptchaAttempts", "5") : request.param("maxCaptchaAttempts")));
        values.put("attemptsError", attemptsError == null ? "" : attemptsError);
        return Response.page(request, "AuthenticationPage", "Authentication", values);
    }

    /**
     * Refuses a number of captcha attempts that is not a whole number above zero, and then saves
     * nothing.
     */
    private static Response saveAuthentication(Request request)
    {
        String attempts = request.param("maxCaptchaAttempts");
        if (attempts == null || !attempts.matches("\\d{1,9}") || Integer.parseInt(attempts) < 1)
        {
            return authenticationPage(request, "Enter a whole number greater than zero.");
        }
        request.getStore().setSignUpEnabled(request.param("publicSignUp") != null);
        request.getStore().setSetting("maxCaptchaAttempts", attempts);
        return save(request, "captchaOnSignUp", checkbox(request, "captchaOnSignUp"));
    }

    private static Response announcementPage(Request request)
    {
        Store store = request.getStore();
        boolean enabled = "true".equals(store.getSetting("banner.enabled", "false"));
        boolean authenticated = "AUTHENTICATED".equals(store.getSetting("banner.audience", "ALL"));
        String message = store.getSetting("banner.message", "");
        Map<String, String> values = new HashMap<>();
        values.put("on", enabled ? "checked" : "");
        values.put("off", enabled ? "" : "checked");
        values.put("authenticated", authenticated ? "checked" : "");
        values.put("public", authenticated ? "" : "checked");
        values.put("message", Html.escape(message));
        return Response.page(request, "AnnouncementAdminBannerPage", "Announcement banner", values);
    }

    private static Response saveAnnouncement(Request request)
    {
        Store store = request.getStore();
        store.setSetting("banner.enabled", Boolean.toString("true".equals(request.param("enabled"))));
        store.setSetting("banner.audience", "AUTHENTICATED".equals(request.param("audience")) ? "AUTHENTICATED" : "ALL");
        return save(request, "banner.message", request.param("message") == null ? "" : request.param("message"));
    }

    /**
     * Each toggle is a button that posts the state it turns to.
     */
    private static Response monitoringPage(Request request)
    {
        Map<String, String> values = new HashMap<>();
        for (String toggle : new String[] {"jmx", "ipd"})
        {
            boolean enabled = "true".equals(request.getStore().getSetting(toggle, "false"));
            values.put(toggle, Boolean.toString(enabled));
            values.put(toggle + "Next", Boolean.toString(!enabled));
        }
        return Response.page(request, "MonitoringSettingsPage", "Monitoring", values);
    }

    private static Response navLinksPage(Request request)
    {
        StringBuilder rows = new StringBuilder();
        request.getStore().getNavLinks().forEach((name, url) -> rows.append("<tr class=\"aui-restfultable-readonly\">")
                .append("<td></td><td class=\"custom-apps-restfultable-displayname\">").append(Html.escape(name))
                .append("</td><td>").append(Html.escape(url))
                .append("</td><td><button type=\"button\" class=\"aui-button aui-restfultable-delete\" data-name=\"")
                .append(Html.escape(name)).append("\">Delete</button></td></tr>"));
        return Response.page(request, "NavLinksPage", "Application navigator", Map.of("rows", rows.toString()));
    }

    /**
     * Adds a link, or removes the one named by {@code delete}; a link needs a name and a URL.
     */
    private static Response saveNavLink(Request request)
    {
        String name = request.param("displayName");
        String url = request.param("url");
        if (request.param("delete") != null)
        {
            request.getStore().removeNavLink(request.param("delete"));
        }
        else if (name != null && !name.isBlank() && url != null && !url.isBlank())
        {
            request.getStore().addNavLink(name.trim(), url.trim());
        }
        return Response.redirect(request.getPath());
    }

    /**
     * The server's settings; the time zone picker offers the default and the zones that have a
     * short id.
     */
    private static Response serverSettingsPage(Request request, Map<String, String> errors)
    {
        Store store = request.getStore();
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < SERVER_FIELDS.length; i++)
        {
            String value = errors.isEmpty() ? store.getSetting(SERVER_FIELDS[i], SERVER_DEFAULTS[i])
                    : request.param(SERVER_FIELDS[i]);
            values.put(SERVER_FIELDS[i], Html.escape(value));
            values.put(SERVER_FIELDS[i] + "Error", errors.getOrDefault(SERVER_FIELDS[i], ""));
        }
        for (int i = 0; i < SERVER_CHECKBOXES.length; i++)
        {
            values.put(SERVER_CHECKBOXES[i], (errors.isEmpty() ? checked(request, SERVER_CHECKBOXES[i], SERVER_CHECKBOX_DEFAULTS[i])
                    : request.param(SERVER_CHECKBOXES[i]) == null ? "" : "checked"));
        }
        String zone = values.get("timezone");
        values.put("zone", zone.isEmpty() ? "Default" : zone);
        StringBuilder zones = new StringBuilder("<li class=\"select2-result default-option\" data-id=\"\">Default</li>");
        new TreeSet<>(ZoneId.SHORT_IDS.values()).forEach(id -> zones.append("<li class=\"select2-result\" data-id=\"")
                .append(id).append("\">").append(id).append("</li>"));
        values.put("zones", zones.toString());
        return Response.page(request, "ServerSettingsPage", "Server settings", values);
    }

    /**
     * Refuses a base URL that is not an absolute http or https URL, and an SSH port that is no
     * port number; then it saves nothing.
     */
    private static Response saveServerSettings(Request request)
    {
        Map<String, String> errors = new HashMap<>();
        String baseUrl = request.param("baseUrl");
        if (baseUrl == null || !baseUrl.matches("https?://[^/\\s]+(/\\S*)?"))
        {
            errors.put("baseUrl", "Enter an absolute http or https URL.");
        }
        if (!isPort(request.param("sshPort")))
        {
            errors.put("sshPort", "Enter a port between 1 and 65535.");
        }
        if (!errors.isEmpty())
        {
            return serverSettingsPage(request, errors);
        }
        for (String field : SERVER_FIELDS)
        {
            request.getStore().setSetting(field, request.param(field) == null ? "" : request.param(field).trim());
        }
        for (String checkbox : SERVER_CHECKBOXES)
        {
            request.getStore().setSetting(checkbox, checkbox(request, checkbox));
        }
        return Response.redirect(request.getPath());
    }

    /**
     * The search server's connection; a store setting {@code search.configFile} of true stands for
     * settings fixed by the server's configuration file, which disables the form.
     */
    private static Response searchServerPage(Request request, String message, String flag)
    {
        Store store = request.getStore();
        boolean posted = !message.isEmpty() || flag.startsWith("Not saved");
        String method = posted ? searchMethod(request) : store.getSetting("search.method", "NONE");
        Map<String, String> values = new HashMap<>();
        for (String field : new String[] {"url", "username", "awsRegion"})
        {
            values.put(field, Html.escape(posted ? request.param(field) : store.getSetting("search." + field, "")));
        }
        for (String choice : SEARCH_METHODS)
        {
            values.put(choice, choice.equals(method) ? "checked" : "");
            values.put(choice + "Hidden", choice.equals(method) ? "" : "hidden");
        }
        String url = store.getSetting("search.url", "");
        values.put("status", url.isEmpty() ? "Not configured" : canConnect(url) ? "Connected" : "Unreachable");
        boolean configFile = "true".equals(store.getSetting("search.configFile", "false"));
        values.put("disabled", configFile ? "disabled" : "");
        values.put("infoHidden", configFile ? "" : "hidden");
        values.put("message", Html.escape(message));
        values.put("messageHidden", message.isEmpty() ? "hidden" : "");
        values.put("flag", Html.escape(flag));
        values.put("flagHidden", flag.isEmpty() ? "hidden" : "");
        return Response.page(request, "SearchSettingsPage", "Search server", values);
    }

    /**
     * Tests the connection to the URL posted, or saves the settings: the URL must be an absolute
     * http or https URL, and basic authentication needs a user name and a password.
     */
    private static Response searchServer(Request request)
    {
        String url = request.param("url");
        if ("test".equals(request.param("action")))
        {
            return searchServerPage(request, url != null && canConnect(url) ? "Connection successful."
                    : "Could not connect to the search server.", "");
        }
        String method = searchMethod(request);
        if (url == null || !url.matches("https?://[^/\\s]+(/\\S*)?")
                || "BASIC".equals(method) && (isBlank(request.param("username")) || isBlank(request.param("password"))))
        {
            return searchServerPage(request, "", "Not saved: check the URL and the credentials.");
        }
        Store store = request.getStore();
        store.setSetting("search.url", url);
        store.setSetting("search.method", method);
        store.setSetting("search.username", "BASIC".equals(method) ? request.param("username") : "");
        store.setSetting("search.awsRegion", "AWS_REQUEST_SIGNING".equals(method) ? request.param("awsRegion") : "");
        return searchServerPage(request, "", "Search server settings saved.");
    }

    /**
     * @return the authentication whose radio button was posted; each has a name of its own
     */
    private static String searchMethod(Request request)
    {
        for (String method : SEARCH_METHODS)
        {
            if (request.param(method) != null)
            {
                return method;
            }
        }
        return "NONE";
    }

    /**
     * @return whether a connection to the URL's host and port opens within two seconds
     */
    private static boolean canConnect(String url)
    {
        try (Socket socket = new Socket())
        {
            URI uri = URI.create(url);
            int port = uri.getPort() > 0 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
            socket.connect(new InetSocketAddress(uri.getHost(), port), 2000);
            return true;
        }
        catch (IOException | IllegalArgumentException | NullPointerException e)
        {
            return false;
        }
    }

    /**
     * A project's or a repository's pull request description template. A repository takes its
     * project's template until it is given one of its own.
     */
    private static Response templatePage(Request request)
    {
        String scope = templateScope(request);
        if (scope == null)
        {
            return Response.notFound(request);
        }
        Store store = request.getStore();
        boolean repository = request.group(2) != null;
        boolean inherited = repository && "PROJECT".equals(store.getSetting("template." + scope + ".inherit", "PROJECT"));
        String source = "template." + (inherited ? request.group(1) : scope);
        boolean custom = "CUSTOM".equals(store.getSetting(source + ".behaviour", "DEFAULT"));
        Map<String, String> values = new HashMap<>();
        values.put("inheritanceHidden", repository ? "" : "hidden");
        values.put("project", inherited ? "checked" : "");
        values.put("repository", inherited ? "" : "checked");
        values.put("custom", custom ? "checked" : "");
        values.put("default", custom ? "" : "checked");
        values.put("behaviourDisabled", inherited ? "disabled" : "");
        values.put("readonly", inherited || !custom ? "readonly" : "");
        values.put("description", Html.escape(store.getSetting(source + ".description", "")));
        values.put("path", Html.escape(request.getPath()));
        return Response.page(request, "PullRequestTemplateAdminPage", "Pull request template", values);
    }

    private static Response saveTemplate(Request request)
    {
        String scope = templateScope(request);
        if (scope == null)
        {
            return Response.notFound(request);
        }
        Store store = request.getStore();
        if (request.group(2) != null)
        {
            store.setSetting("template." + scope + ".inherit", "PROJECT".equals(request.param("inherit")) ? "PROJECT" : "REPOSITORY");
        }
        if (request.param("behaviour") != null)
        {
            store.setSetting("template." + scope + ".behaviour", "CUSTOM".equals(request.param("behaviour")) ? "CUSTOM" : "DEFAULT");
            store.setSetting("template." + scope + ".description", request.param("description") == null ? "" : request.param("description"));
        }
        return Response.redirect(request.getPath());
    }

    /**
     * @return the project key, with the repository slug after a slash, or null when either is unknown
     */
    private static String templateScope(Request request)
    {
        Store.Project project = request.getStore().getProject(request.group(1));
        String slug = request.group(2);
        if (project == null || slug != null && project.getRepository(slug) == null)
        {
            return null;
        }
        return slug == null ? project.getKey() : project.getKey() + "/" + slug;
    }

    private static Response mailServerPage(Request request, Map<String, String> errors, String message)
    {
        Store store = request.getStore();
        Map<String, String> values = new HashMap<>();
        StringBuilder fields = new StringBuilder();
        for (int i = 0; i < MAIL_FIELDS.length; i++)
        {
            String value = errors.isEmpty() ? store.getSetting("mail." + MAIL_FIELDS[i], "") : request.param(MAIL_FIELDS[i]);
            fields.append(textField(MAIL_FIELDS[i], MAIL_LABELS[i], value, errors.getOrDefault(MAIL_FIELDS[i], "")));
        }
        values.put("fields", fields.toString());
        values.put("passwordError", errors.getOrDefault("password", ""));
        values.put("testResult", message);
        values.put("deletedHidden", "delete".equals(request.param("action")) ? "" : "hidden");
        return Response.page(request, "MailServerConfigPage", "Mail server", values);
    }

    /**
     * Saves the server (its host name, sender address and port are needed, and a password with a
     * user name), deletes it, or sends a test mail through the saved one.
     */
    private static Response mailServer(Request request)
    {
        Store store = request.getStore();
        String action = request.param("action");
        if ("delete".equals(action))
        {
            for (String field : MAIL_FIELDS)
            {
                store.removeSetting("mail." + field);
            }
            store.removeSetting("mail.password");
            return mailServerPage(request, Map.of(), "");
        }
        if ("test".equals(action))
        {
            String to = request.param("testAddress");
            if (store.getSetting("mail.hostname", "").isEmpty() || to == null || !to.contains("@"))
            {
                return mailServerPage(request, Map.of(), "<span class=\"error\">The test mail could not be sent.</span>");
            }
            store.sendMail(to);
            return mailServerPage(request, Map.of(), "<span class=\"success\">A test mail was sent to "
                    + Html.escape(to) + ".</span>");
        }
        Map<String, String> errors = new HashMap<>();
        if (isBlank(request.param("hostname")))
        {
            errors.put("hostname", "Enter a host name.");
        }
        if (request.param("serverEmail") == null || !request.param("serverEmail").contains("@"))
        {
            errors.put("serverEmail", "Enter an email address.");
        }
        if (!isPort(request.param("port")))
        {
            errors.put("port", "Enter a port between 1 and 65535.");
        }
        if (!isBlank(request.param("username")) && isBlank(request.param("password")))
        {
            errors.put("password", "Enter the password of this user.");
        }
        if (!errors.isEmpty())
        {
            return mailServerPage(request, errors, "");
        }
        for (String field : MAIL_FIELDS)
        {
            store.setSetting("mail." + field, request.param(field).trim());
        }
        return save(request, "mail.password", request.param("password"));
    }

    /**
     * @return a form's field group: a labelled text input with the error it shows, if any
     */
    private static String textField(String id, String label, String value, String error)
    {
        return "<div class=\"field-group\"><label for=\"" + id + "\">" + label + "</label><input id=\"" + id
                + "\" class=\"text\" type=\"text\" name=\"" + id + "\" value=\"" + Html.escape(value)
                + "\"><div class=\"error\">" + error + "</div></div>\n";
    }

    private static boolean isPort(String text)
    {
        return text != null && text.matches("\\d{1,5}") && Integer.parseInt(text) >= 1 && Integer.parseInt(text) <= 65535;
    }

    private static boolean isBlank(String text)
    {
        return text == null || text.isBlank();
    }

    /**
     * Saves one setting and shows the form again.
     */
    private static Response save(Request request, String key, String value)
    {
        request.getStore().setSetting(key, value);
        return Response.redirect(request.getPath());
    }

    private static String checkbox(Request request, String name)
    {
        return Boolean.toString(request.param(name) != null);
    }

    /**
     * @return {@code checked} when the setting is true
     */
    private static String checked(Request request, String key, String defaultValue)
    {
        return "true".equals(request.getStore().getSetting(key, defaultValue)) ? "checked" : "";
    }
}

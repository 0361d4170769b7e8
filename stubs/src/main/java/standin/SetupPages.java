// Stand-in for the server whose web UI the page objects drive: the first-run setup wizard at
// /setup, one step after another. It accepts no license key, so the settings step never passes;
// callers seed the step a job starts from.
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SetupPages
{
    private static final List<String> FIELDS = List.of("hostname", "port", "database", "username", "fullname",
            "email", "applicationTitle", "baseUrl", "license");

    private SetupPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", "/setup", false, request -> step(request, Map.of()));
        host.route("POST", "/setup", false, SetupPages::submit);
        host.route("GET", "/setup/crossgrade-apps", false, request -> Response.page(request, "AppListPage",
                "Apps to crossgrade", Map.of("apps", Html.listItems(request.getStore().getCrossgradeApps()))));
    }

    /**
     * The current step, its fields holding what was posted and the errors under them.
     */
    private static Response step(Request request, Map<String, String> errors)
    {
        Map<String, String> values = new HashMap<>();
        for (String field : FIELDS)
        {
            values.put(field, Html.escape(request.param(field)));
        }
        errors.forEach((field, message) -> values.put(field + "Error",
                "<div class=\"error\">" + Html.escape(message) + "</div>"));
        boolean external = "false".equals(request.param("internal"));
        values.put("internalChecked", external ? "" : "checked");
        values.put("externalChecked", external ? "checked" : "");
        values.put("configHidden", external ? "" : "hidden");
        values.put("crossgradeHidden", needsCrossgradeWarning(request) ? "" : "hidden");
        values.put("postgresSelected", "postgres".equals(request.param("type")) ? "selected" : "");
        switch (request.getStore().getSetupStep())
        {
            case DATABASE:
                return Response.page(request, "SetupDatabasePage", "Welcome", values);
            case SETTINGS:
                return Response.page(request, "SetupSettingsPage", "Licensing and settings", values);
            case ADMIN:
                return Response.page(request, "SetupAdminUserPage", "Administrator account setup", values);
            case JIRA:
                return Response.page(request, "SetupJiraIntegrationPage", "Connect to Jira", values);
            default:
                return Response.redirect("/login");
        }
    }

    private static Response submit(Request request)
    {
        Store store = request.getStore();
        Map<String, String> errors = new HashMap<>();
        switch (store.getSetupStep())
        {
            case DATABASE:
                if (!"true".equals(request.param("internal")))
                {
                    connect(request, store.getExternalDatabase(), errors);
                }
                return next(request, errors, Store.SetupStep.SETTINGS);
            case SETTINGS:
                if (needsCrossgradeWarning(request))
                {
                    return step(request, errors);
                }
                checkSettings(request, errors);
                return next(request, errors, Store.SetupStep.ADMIN);
            case ADMIN:
                checkAdministrator(request, errors);
                if (errors.isEmpty())
                {
                    store.addUser(request.param("username"), request.param("fullname"), request.param("email"),
                            request.param("password"));
                    store.getGlobalPermissions().getUsers().put(request.param("username"), "SYS_ADMIN");
                }
                return next(request, errors, request.param("setupJira") == null ? Store.SetupStep.DONE
                        : Store.SetupStep.JIRA);
            default:
                return Response.redirect("/login");
        }
    }

    private static Response next(Request request, Map<String, String> errors, Store.SetupStep next)
    {
        if (!errors.isEmpty())
        {
            return step(request, errors);
        }
        request.getStore().setSetupStep(next);
        return Response.redirect("/setup");
    }

    /**
     * Tests the connection the form describes against the database the server can reach.
     */
    private static void connect(Request request, Store.Database database, Map<String, String> errors)
    {
        // This stub opens no connection, unlike the server it stands in for, which tries to
        // connect to the database. The posted type, host and port are only compared with the one
        // description the store holds, so any other database is refused with the connection error.
        String address = request.param("hostname") + ":" + request.param("port");
        if (database == null || !database.type().equals(request.param("type"))
                || !database.host().equals(request.param("hostname"))
                || !Integer.toString(database.port()).equals(request.param("port")))
        {
            errors.put("connection", "Could not connect to a database at " + address + ".");
        }
        else if (!database.name().equals(request.param("database")) || !database.user().equals(request.param("username"))
                || !database.password().equals(request.param("password")))
        {
            errors.put("connection", "The database at " + address + " refused the database name, user or password.");
        }
    }

    /**
     * A license key posted while apps are installed is first met by the warning that those apps
     * must be crossgraded; the key is checked once the warning is confirmed.
     */
    private static boolean needsCrossgradeWarning(Request request)
    {
        return "POST".equals(request.getMethod()) && !isBlank(request.param("license"))
                && !request.getStore().getCrossgradeApps().isEmpty() && request.param("confirmWarning") == null;
    }

    private static void checkSettings(Request request, Map<String, String> errors)
    {
        if (isBlank(request.param("applicationTitle")))
        {
            errors.put("applicationTitle", "Enter an application title.");
        }
        if (!request.param("baseUrl").matches("https?://[^\\s/]+\\S*"))
        {
            errors.put("baseUrl", "Enter a base URL that starts with http:// or https://.");
        }
        // The licensing service that generates a license is not rebuilt: its stand-in never gives a key.
        errors.put("license", "true".equals(request.param("generateLicense")) ? "The licensing service gave no license key."
                : isBlank(request.param("license")) ? "Enter a license key." : "This license key is not valid.");
    }

    private static void checkAdministrator(Request request, Map<String, String> errors)
    {
        String username = request.param("username");
        if (isBlank(username) || request.getStore().getUser(username) != null)
        {
            errors.put("username", "Enter a username that is not taken.");
        }
        if (isBlank(request.param("password")))
        {
            errors.put("password", "Enter a password.");
        }
        if (!request.param("password").equals(request.param("confirmPassword")))
        {
            errors.put("confirmPassword", "The passwords do not match.");
        }
        if (isBlank(request.param("fullname")))
        {
            errors.put("fullname", "Enter a full name.");
        }
        if (!request.param("email").matches("[^@\\s]+@[^@\\s]+"))
        {
            errors.put("email", "Enter a valid email address.");
        }
    }

    private static boolean isBlank(String text)
    {
        return text == null || text.isBlank();
    }
}

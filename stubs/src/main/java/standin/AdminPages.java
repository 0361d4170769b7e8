// Stand-in for the server whose web UI the page objects drive: web sudo and the administration
// settings pages, each a form that saves to the store and shows what it saved.
package standin;

import java.util.HashMap;
import java.util.Map;

final class AdminPages
{
    private AdminPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", "/websudo", true, request -> webSudoPage(request, ""));
        host.route("POST", "/websudo", true, AdminPages::webSudo);
        host.route("GET", "/mvc(/.*)", false, request -> Response.redirect(request.group(1)));
        admin(host, "GET", "/admin", request -> Response.page(request, "AdminHomePage", "Administration", Map.of()));
        admin(host, "GET", "/plugins/servlet/analytics/configuration", AdminPages::analyticsPage);
        admin(host, "POST", "/plugins/servlet/analytics/configuration", request ->
                save(request, "analytics", Boolean.toString("true".equals(request.param("analytics")))));
        admin(host, "GET", "/admin/authentication", request -> authenticationPage(request, null));
        admin(host, "POST", "/admin/authentication", AdminPages::saveAuthentication);
        admin(host, "GET", "/admin/avatars", request -> Response.page(request, "AvatarSettingsPage", "Avatars",
                Map.of("gravatar", checked(request, "gravatar", "true"))));
        admin(host, "POST", "/admin/avatars", request -> save(request, "gravatar", checkbox(request, "enableGravatar")));
    }

    /**
     * Routes an administration page: a session that has not entered its password again goes to
     * web sudo first, which sends it back here through {@code /mvc}.
     */
    private static void admin(HostServer host, String method, String path, HostServer.Handler handler)
    {
        host.route(method, path, true, request -> request.hasWebSudo() ? handler.handle(request)
                : Response.redirect("/websudo?next=" + Html.encode("/mvc" + request.getPath())));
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

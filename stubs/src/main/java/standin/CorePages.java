// Stand-in for the server whose web UI the page objects drive: logging in and out, and the pages
// every user reaches.
package standin;

import java.time.Year;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves login, logout and the pages open to everyone; a good login redirects to a local next path
 * or to /projects.
 */
final class CorePages
{
    private CorePages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", "/?", false, request -> Response.redirect(request.getUser() == null ? "/login" : "/projects"));
        host.route("GET", "/login", false, request -> request.getUser() != null
                ? Response.redirect(landing(request.param("next")))
                : loginPage(request, ""));
        host.route("POST", "/login", false, CorePages::logIn);
        host.route("GET", "/logout", false, request -> Response.redirect("/login").withSession(""));
        host.route("GET", "/signup", false, request -> Response.page(request, "SignUpPage", "Sign up", Map.of()));
        host.route("GET", "/about", false, request -> Response.page(request, "AboutPage", "About",
                Map.of("year", Integer.toString(Year.now().getValue()))));
        // The captcha here is a blank SVG with nothing to read, whereas the server's captcha shows
        // text to type.
        host.route("GET", "/captcha", false, request -> Response.image(
                "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"200\" height=\"50\"/>"));
        host.route("GET", "/help/.*", false, request -> Response.page(request, "DataCenterHelpPage", "Help", Map.of()));
    }

    private static String landing(String next)
    {
        return next != null && next.startsWith("/") ? next : "/projects";
    }

    private static Response loginPage(Request request, String message)
    {
        boolean embedded = "true".equals(request.param("embedded"));
        Map<String, String> values = new HashMap<>();
        values.put("message", Html.escape(message));
        values.put("messageHidden", message.isEmpty() ? "hidden" : "");
        values.put("next", Html.escape(request.param("next")));
        values.put("username", Html.escape(request.param("j_username")));
        values.put("permission", request.param("permission") == null ? ""
                : "<input type=\"hidden\" name=\"permission\" value=\"" + Html.escape(request.param("permission")) + "\">");
        values.put("embedded", embedded ? "<input type=\"hidden\" name=\"embedded\" value=\"true\">" : "");
        values.put("rememberHidden", embedded ? "hidden" : "");
        values.put("signUpHidden", request.getStore().isSignUpEnabled() ? "" : "hidden");
        values.put("bodyClass", embedded ? "user-login-embedded" : "");
        Store.User user = request.getStore().getUser(request.param("j_username"));
        values.put("captcha", user == null || !user.isCaptchaRequired() ? "" : "<div class=\"field-group\"><img id=\"captcha-image\""
                + " src=\"" + request.getHost().getContextPath() + "/captcha?" + System.nanoTime() + "\" alt=\"CAPTCHA\">"
                + "<button id=\"captcha-refresh-button\" type=\"button\">Refresh</button><a id=\"captcha-reload\" href=\"#\">Reload</a>"
                + "<input id=\"captcha\" class=\"text\" type=\"text\" name=\"captcha\"></div>");
        return Response.page(request, "BitbucketLoginPage", "Log in", values);
    }

    private static Response logIn(Request request)
    {
        // The posted captcha answer is ignored here, unlike the server, which checks it when a
        // captcha is required.
        String session = request.getStore().logIn(request.param("j_username"), request.param("j_password"));
        if (session == null)
        {
            return loginPage(request, "Invalid username or password.");
        }
        return Response.redirect(landing(request.param("next"))).withSession(session);
    }
}

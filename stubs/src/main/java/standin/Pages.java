// Stand-in for the server whose web UI the page objects drive: fills a page's template and puts it
// in the common layout.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

final class Pages
{
    private Pages()
    {
    }

    /**
     * Fills {@code standin/pages/<template>.html}: each {@code ${key}} takes its value as given
     * (callers escape what they put in), then {@code standin/layout.html} holds the result.
     */
    static String render(Request request, String template, String title, Map<String, String> values)
    {
        String context = request == null ? "" : request.getHost().getContextPath();
        Map<String, String> all = new HashMap<>(values);
        all.put("context", context);
        String body = fill(load("pages/" + template + ".html"), all);
        Store.User user = request == null ? null : request.getUser();
        Map<String, String> layout = new HashMap<>();
        layout.put("context", context);
        layout.put("title", Html.escape(title));
        layout.put("body", body);
        layout.put("bodyClass", values.getOrDefault("bodyClass", ""));
        layout.put("contentAttributes", values.getOrDefault("contentAttributes", ""));
        layout.put("currentUser", user == null ? "" : Html.escape(user.getName()));
        layout.put("userDisplay", user == null ? "" : Html.escape(user.getDisplayName()));
        layout.put("recentRepositories", DashboardPages.recentRepositories(request));
        layout.put("webSudoHidden", request != null && request.hasWebSudo() ? "" : "hidden");
        return fill(load("layout.html"), layout);
    }

    /**
     * Fills {@code standin/pages/<template>.html} alone, for a part of a page.
     */
    static String fragment(String template, Map<String, String> values)
    {
        return fill(load("pages/" + template + ".html"), values);
    }

    private static String fill(String text, Map<String, String> values)
    {
        StringBuilder out = new StringBuilder();
        int at = 0;
        while (true)
        {
            int start = text.indexOf("${", at);
            int end = start < 0 ? -1 : text.indexOf('}', start);
            if (end < 0)
            {
                return out.append(text.substring(at)).toString();
            }
            String key = text.substring(start + 2, end);
            out.append(text, at, start).append(values.getOrDefault(key, ""));
            at = end + 1;
        }
    }

    private static String load(String name)
    {
        try (InputStream in = Pages.class.getClassLoader().getResourceAsStream("standin/" + name))
        {
            if (in == null)
            {
                throw new IllegalArgumentException("No page template " + name);
            }
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the server whose web UI the page objects drive: text helpers for its pages.
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class Html
{
    private Html()
    {
    }

    public static String escape(String text)
    {
        if (text == null)
        {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    public static String encode(String text)
    {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}

// Stand-in for the server whose web UI the page objects drive: text helpers for its pages.
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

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

    /**
     * @return an {@code li} element for each text, escaped
     */
    public static String listItems(List<String> texts)
    {
        StringBuilder items = new StringBuilder();
        texts.forEach(text -> items.append("<li>").append(escape(text)).append("</li>"));
        return items.toString();
    }

    public static String encode(String text)
    {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}

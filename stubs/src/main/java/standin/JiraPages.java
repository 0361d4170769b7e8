// Stand-in for a Jira issue transition form as the server's pages embed it: the fields that
// 003_element's page objects drive.
package standin;

import java.util.List;
import java.util.Map;

final class JiraPages
{
    private JiraPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", "/jira/transition", false, request -> Response.page(request,
                "JiraTransitionAllowedValuesField", "Transition", Map.of(
                        "options", options(request.params("allowed"), request.params("selected")))));
    }

    /**
     * @return the {@code <option>}s of the allowed values, the given ones selected
     */
    private static String options(List<String> allowed, List<String> selected)
    {
        StringBuilder html = new StringBuilder();
        for (String value : allowed)
        {
            html.append("<option value=\"").append(Html.escape(value)).append('"')
                    .append(selected.contains(value) ? " selected" : "").append('>')
                    .append(Html.escape(value)).append("</option>");
        }
        return html.toString();
    }
}

// Stand-in for the server whose web UI the page objects drive: the global secret-scanning rules,
// listed 25 at a time, and the form that creates or edits one.
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

final class SecretScanningPages
{
    private static final String LIST = "/admin/secret-scanning";
    private static final String RULES = LIST + "/rules";
    private static final int PAGE_SIZE = 25;

    private SecretScanningPages()
    {
    }

    static void register(HostServer host)
    {
        AdminPages.admin(host, "GET", LIST, SecretScanningPages::listPage);
        AdminPages.admin(host, "POST", RULES + "/action", SecretScanningPages::action);
        AdminPages.admin(host, "GET", RULES + "/create", request -> formPage(request, RULES + "/create", null, Map.of()));
        AdminPages.admin(host, "POST", RULES + "/create", request -> save(request, null));
        AdminPages.admin(host, "GET", RULES + "/edit/(\\d+)", request ->
        {
            SecretScanningRules.Rule rule = rule(request);
            return rule == null ? Response.notFound(request) : formPage(request, request.getPath(), rule, Map.of());
        });
        AdminPages.admin(host, "POST", RULES + "/edit/(\\d+)", request ->
                rule(request) == null ? Response.notFound(request) : save(request, rule(request)));
    }

    /**
     * The rules whose names hold the filter, in the order asked for, from the row at {@code start};
     * the table tells where the next 25 start while there are more.
     */
    private static Response listPage(Request request)
    {
        String filter = request.param("filter") == null ? "" : request.param("filter");
        String order = request.param("order") == null ? "" : request.param("order");
        int start = request.param("start") == null ? 0 : Integer.parseInt(request.param("start"));
        List<SecretScanningRules.Rule> rules = request.getStore().getSecretScanningRules().find(filter, order);
        StringBuilder rows = new StringBuilder();
        for (SecretScanningRules.Rule rule : rules.subList(Math.min(start, rules.size()),
                Math.min(start + PAGE_SIZE, rules.size())))
        {
            rows.append(String.format("<tr class=\"secret-scanning-row\" data-testid=\"%d\"><td class=\"rule-name\">%s</td>"
                    + "<td class=\"pattern\">%s</td><td class=\"pattern\">%s</td><td><button type=\"button\""
                    + " data-testid=\"actions-menu--trigger\" data-toggle=\"[data-testid=actions-menu--content]\""
                    + " data-fill=\"[data-testid=actions-menu--content] [name=id]\" data-value=\"%1$d\">Actions</button>"
                    + "</td></tr>", rule.id(), Html.escape(rule.name()), Html.escape(rule.lineRegex()),
                    Html.escape(rule.pathRegex())));
        }
        Map<String, String> values = new HashMap<>();
        values.put("filter", Html.escape(filter));
        values.put("order", Html.escape(order));
        values.put("next", start + PAGE_SIZE < rules.size() ? "data-next=\"" + (start + PAGE_SIZE) + "\"" : "");
        values.put("rows", rows.toString());
        return Response.page(request, "SecretScanningListPage", "Secret scanning", values);
    }

    /**
     * What the actions menu of a rule posts: edit goes to the rule's form, delete removes it.
     */
    private static Response action(Request request)
    {
        int id = Integer.parseInt(request.param("id"));
        if ("delete".equals(request.param("action")))
        {
            request.getStore().getSecretScanningRules().remove(id);
            return Response.redirect(LIST);
        }
        return Response.redirect(RULES + "/edit/" + id);
    }

    private static SecretScanningRules.Rule rule(Request request)
    {
        return request.getStore().getSecretScanningRules().get(Integer.parseInt(request.group(1)));
    }

    private static Response formPage(Request request, String action, SecretScanningRules.Rule rule,
                                     Map<String, String> errors)
    {
        boolean posted = "POST".equals(request.getMethod());
        Map<String, String> values = new HashMap<>();
        values.put("action", request.getHost().getContextPath() + action);
        values.put("name", Html.escape(posted ? request.param("name") : rule == null ? "" : rule.name()));
        values.put("lineRegex", Html.escape(posted ? request.param("lineRegex") : rule == null ? "" : rule.lineRegex()));
        values.put("pathRegex", Html.escape(posted ? request.param("pathRegex") : rule == null ? "" : rule.pathRegex()));
        for (String field : new String[] {"name", "lineRegex", "pathRegex"})
        {
            values.put(field + "Error", errors.containsKey(field)
                    ? "<div class=\"error\" id=\"" + field + "-error\">" + errors.get(field) + "</div>" : "");
        }
        return Response.page(request, "SecretScanningRulePage", rule == null ? "Create a rule" : "Edit a rule", values);
    }

    /**
     * Creates the rule, or saves the one being edited, and goes back to the list; a rule needs a
     * name and at least one pattern, and each pattern must be a regular expression.
     */
    private static Response save(Request request, SecretScanningRules.Rule rule)
    {
        String name = request.param("name") == null ? "" : request.param("name").trim();
        String lineRegex = request.param("lineRegex") == null ? "" : request.param("lineRegex");
        String pathRegex = request.param("pathRegex") == null ? "" : request.param("pathRegex");
        Map<String, String> errors = new HashMap<>();
        if (name.isEmpty())
        {
            errors.put("name", "Enter a name for the rule.");
        }
        if (lineRegex.isEmpty() && pathRegex.isEmpty())
        {
            errors.put("lineRegex", "Enter a line pattern, a path pattern or both.");
        }
        checkPattern(lineRegex, "lineRegex", errors);
        checkPattern(pathRegex, "pathRegex", errors);
        if (!errors.isEmpty())
        {
            return formPage(request, rule == null ? RULES + "/create" : request.getPath(), rule, errors);
        }
        SecretScanningRules rules = request.getStore().getSecretScanningRules();
        if (rule == null)
        {
            rules.add(name, lineRegex, pathRegex);
        }
        else
        {
            rules.update(rule.id(), name, lineRegex, pathRegex);
        }
        return Response.redirect(LIST);
    }

    private static void checkPattern(String pattern, String field, Map<String, String> errors)
    {
        try
        {
            Pattern.compile(pattern);
        }
        catch (PatternSyntaxException e)
        {
            errors.put(field, "This is not a valid regular expression.");
        }
    }
}

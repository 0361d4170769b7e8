// Stand-in for the server whose web UI the page objects drive: the rate-limit settings with the
// history of rejected users, and the users' exemptions, each edited in one exemption dialog.
package standin;

import com.atlassian.bitbucket.dmz.ratelimit.TokenBucketSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

final class RateLimitPages
{
    private static final String SETTINGS = "/admin/rate-limit/settings";
    private static final String EXEMPTIONS = "/admin/rate-limit/exemptions";
    private static final String NUMBER_ERROR = "Enter a whole number greater than zero.";

    private RateLimitPages()
    {
    }

    static void register(HostServer host)
    {
        AdminPages.admin(host, "GET", SETTINGS, request -> settingsPage(request, Map.of(), null));
        AdminPages.admin(host, "POST", SETTINGS, RateLimitPages::saveSettings);
        AdminPages.admin(host, "GET", EXEMPTIONS, request -> exemptionsPage(request, null));
        AdminPages.admin(host, "POST", EXEMPTIONS, RateLimitPages::saveExemption);
        AdminPages.admin(host, "POST", EXEMPTIONS + "/delete", request ->
        {
            request.getStore().getRateLimits().removeExemption(request.param("user"));
            return Response.redirect(EXEMPTIONS);
        });
    }

    private static Response settingsPage(Request request, Map<String, String> errors, String dialog)
    {
        RateLimits limits = request.getStore().getRateLimits();
        boolean posted = !errors.isEmpty();
        StringBuilder rows = new StringBuilder();
        int row = 0;
        for (Map.Entry<String, RateLimits.Rejections> entry : limits.getHistory().entrySet())
        {
            String user = Html.escape(entry.getKey());
            rows.append(String.format("<tr><td class=\"user-name\">%s</td><td class=\"reject-count\">%d</td>"
                    + "<td class=\"last-limited\"><time datetime=\"%s\">%3$s</time></td>"
                    + "<td class=\"actions\"><button type=\"button\" data-toggle=\"#history-menu-%d\">Actions</button>"
                    + "<div id=\"history-menu-%4$d\" role=\"menu\" hidden><a role=\"menuitem\""
                    + " href=\"%s%s?manage=%s\">Manage exemption</a></div></td></tr>",
                    user, entry.getValue().count(), entry.getValue().last(), row++,
                    request.getHost().getContextPath(), SETTINGS, Html.encode(entry.getKey())));
        }
        Map<String, String> values = new HashMap<>();
        values.put("flagHidden", request.param("saved") == null ? "hidden" : "");
        values.put("enabled", (posted ? request.param("enabled") != null : limits.isEnabled()) ? "checked" : "");
        values.put("capacity", Html.escape(posted ? request.param("capacity")
                : Integer.toString(limits.getSettings().getCapacity())));
        values.put("fillRate", Html.escape(posted ? request.param("fillRate")
                : Integer.toString(limits.getSettings().getFillRate())));
        values.put("capacityError", error(errors, "capacity"));
        values.put("fillRateError", error(errors, "fillRate"));
        values.put("rows", rows.toString());
        values.put("dialog", dialog != null ? dialog : request.param("manage") == null ? ""
                : dialog(request, request.param("manage"), SETTINGS, Map.of()));
        return Response.page(request, "RateLimitSettingsAndHistoryPage", "Rate limiting", values);
    }

    private static Response saveSettings(Request request)
    {
        Map<String, String> errors = new HashMap<>();
        Integer capacity = positive(request.param("capacity"), "capacity", errors);
        Integer fillRate = positive(request.param("fillRate"), "fillRate", errors);
        if (!errors.isEmpty())
        {
            return settingsPage(request, errors, null);
        }
        RateLimits limits = request.getStore().getRateLimits();
        limits.setEnabled(request.param("enabled") != null);
        limits.setSettings(new TokenBucketSettings.Builder().capacity(capacity).fillRate(fillRate).build());
        return Response.redirect(SETTINGS + "?saved=true");
    }

    private static Response exemptionsPage(Request request, String dialog)
    {
        String filter = request.param("filter") == null ? "" : request.param("filter").trim().toLowerCase();
        StringBuilder rows = new StringBuilder();
        int row = 0;
        for (Map.Entry<String, Optional<TokenBucketSettings>> entry
                : request.getStore().getRateLimits().getExemptions().entrySet())
        {
            Store.User user = request.getStore().getUser(entry.getKey());
            String displayName = user == null ? entry.getKey() : user.getDisplayName();
            if (!entry.getKey().toLowerCase().contains(filter) && !displayName.toLowerCase().contains(filter))
            {
                continue;
            }
            rows.append(String.format("<tr class=\"%1$s\"><td class=\"user-display-name\"><div class=\"user-name\">%2$s"
                    + "</div></td><td class=\"user-name\">%3$s</td><td class=\"max-tokens\">%4$s</td>"
                    + "<td class=\"replacement-rate\">%5$s</td><td class=\"actions\"><button type=\"button\""
                    + " data-toggle=\"#exemption-menu-%6$d\">Actions</button><div id=\"exemption-menu-%6$d\" hidden>"
                    + "<a class=\"edit\" href=\"?edit=%7$s\">Edit</a><a class=\"delete\" href=\"#\""
                    + " data-toggle=\"#exemption-menu-%6$d, #exemption-delete-dialog\""
                    + " data-fill=\"#exemption-delete-dialog [name=user]\" data-value=\"%3$s\">Delete</a></div></td></tr>",
                    entry.getKey().equals(request.param("focused")) ? "focused" : "", Html.escape(displayName),
                    Html.escape(entry.getKey()),
                    entry.getValue().map(bucket -> Integer.toString(bucket.getCapacity())).orElse("Unlimited"),
                    entry.getValue().map(bucket -> Integer.toString(bucket.getFillRate())).orElse("Unlimited"),
                    row++, Html.encode(entry.getKey())));
        }
        Map<String, String> values = new HashMap<>();
        values.put("filter", Html.escape(filter));
        values.put("updated", Long.toString(System.currentTimeMillis()));
        values.put("rows", rows.toString());
        values.put("dialog", dialog != null ? dialog : request.param("edit") != null
                ? dialog(request, request.param("edit"), EXEMPTIONS, Map.of())
                : request.param("add") != null ? dialog(request, null, EXEMPTIONS, Map.of()) : "");
        return Response.page(request, "RateLimitExemptionsPage", "Rate limit exemptions", values);
    }

    /**
     * Saves the exemption the dialog posts, and goes back to the page it was opened on; when the
     * dialog is refused, that page shows it again with its errors.
     */
    private static Response saveExemption(Request request)
    {
        String next = SETTINGS.equals(request.param("next")) ? SETTINGS : EXEMPTIONS;
        String user = request.param(request.param("adding") == null ? "user" : "exemption-user");
        Map<String, String> errors = new HashMap<>();
        if (request.getStore().getUser(user) == null)
        {
            errors.put("user", "Choose a user.");
        }
        Optional<TokenBucketSettings> bucket = Optional.empty();
        if ("custom".equals(request.param("exemption")))
        {
            Integer capacity = positive(request.param("exemption-capacity"), "capacity", errors);
            Integer fillRate = positive(request.param("exemption-fillRate"), "fillRate", errors);
            if (errors.isEmpty())
            {
                bucket = Optional.of(new TokenBucketSettings.Builder().capacity(capacity).fillRate(fillRate).build());
            }
        }
        if (!errors.isEmpty())
        {
            String dialog = dialog(request, request.param("adding") == null ? user : null, next, errors);
            return next.equals(SETTINGS) ? settingsPage(request, Map.of(), dialog) : exemptionsPage(request, dialog);
        }
        request.getStore().getRateLimits().setExemption(user, bucket);
        return Response.redirect(next.equals(SETTINGS) ? SETTINGS : EXEMPTIONS + "?focused=" + Html.encode(user));
    }

    /**
     * The exemption dialog for the user, or for a user yet to be entered when the name is null.
     * It shows what the user's exemption is, or what was posted when the errors are not empty.
     */
    private static String dialog(Request request, String user, String next, Map<String, String> errors)
    {
        RateLimits limits = request.getStore().getRateLimits();
        Optional<TokenBucketSettings> saved = user == null ? Optional.empty()
                : limits.getExemptions().getOrDefault(user, Optional.empty());
        boolean custom = errors.isEmpty() ? saved.isPresent() : "custom".equals(request.param("exemption"));
        Map<String, String> values = new HashMap<>();
        values.put("context", request.getHost().getContextPath());
        values.put("next", next);
        values.put("user", user == null
                ? "<input name=\"exemption-user\" value=\"" + Html.escape(request.param("exemption-user")) + "\">"
                + "<input type=\"hidden\" name=\"adding\" value=\"true\">"
                : "<span class=\"user-name\">" + Html.escape(user) + "</span>"
                + "<input type=\"hidden\" name=\"user\" value=\"" + Html.escape(user) + "\">");
        values.put("capacity", Integer.toString(limits.getSettings().getCapacity()));
        values.put("fillRate", Integer.toString(limits.getSettings().getFillRate()));
        values.put("unlimited", custom ? "" : "checked");
        values.put("custom", custom ? "checked" : "");
        values.put("customHidden", custom ? "" : "hidden");
        values.put("exemptionCapacity", Html.escape(errors.isEmpty()
                ? saved.map(bucket -> Integer.toString(bucket.getCapacity())).orElse("")
                : request.param("exemption-capacity")));
        values.put("exemptionFillRate", Html.escape(errors.isEmpty()
                ? saved.map(bucket -> Integer.toString(bucket.getFillRate())).orElse("")
                : request.param("exemption-fillRate")));
        values.put("userError", error(errors, "user"));
        values.put("capacityError", error(errors, "capacity"));
        values.put("fillRateError", error(errors, "fillRate"));
        return Pages.fragment("ManageUserExemptionDialog", values);
    }

    private static String error(Map<String, String> errors, String field)
    {
        return errors.containsKey(field) ? "<span class=\"error\">" + errors.get(field) + "</span>" : "";
    }

    /**
     * @return the whole number above zero the value holds, else null with an error for the field
     */
    private static Integer positive(String value, String field, Map<String, String> errors)
    {
        if (value != null && value.trim().matches("\\d{1,9}") && Integer.parseInt(value.trim()) > 0)
        {
            return Integer.parseInt(value.trim());
        }
        errors.put(field, NUMBER_ERROR);
        return null;
    }
}

// Stand-in for the server whose web UI the page objects drive: a repository's merge strategy
// settings.
package standin;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

final class MergeStrategyPages
{
    private static final String SETTINGS = "/projects/([^/]+)/repos/([^/]+)/settings/merge-strategies";

    private MergeStrategyPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", SETTINGS, true, request -> RepositoryPages.withRepository(request, repository ->
                page(request, repository, repository.getMergeSettings(),
                        Integer.toString(repository.getMergeSettings().getCommitSummaries()), Map.of())));
        host.route("POST", SETTINGS, true, request -> RepositoryPages.withRepository(request,
                repository -> save(request, repository)));
    }

    /**
     * Refuses a default strategy that is not enabled, commit summaries that are not a number from 0,
     * and a template without its title or body.
     */
    private static Response save(Request request, Store.Repository repository)
    {
        Set<String> enabled = new HashSet<>(request.params("enabled"));
        String summaries = request.param("summaries") == null ? "" : request.param("summaries").trim();
        boolean template = "true".equals(request.param("template-behaviour"));
        Store.MergeSettings posted = new Store.MergeSettings();
        posted.set("PROJECT".equals(request.param("inherit-settings")), enabled, request.param("default"),
                summaries.matches("\\d{1,6}") ? Integer.parseInt(summaries) : -1);
        posted.setTemplate(template, template ? request.param("template-title") : null,
                request.param("template-body"));

        Map<String, String> errors = new LinkedHashMap<>();
        if (!enabled.contains(posted.getDefaultStrategy()))
        {
            errors.put("settings", "The default merge strategy must be enabled.");
        }
        if (posted.getCommitSummaries() < 0)
        {
            errors.put("settings", "Commit summaries must be a whole number from 0.");
        }
        if (template && isBlank(posted.getTemplateTitle()))
        {
            errors.put("title", "A template needs a title.");
        }
        if (template && isBlank(posted.getTemplateBody()))
        {
            errors.put("body", "A template needs a body.");
        }
        if (!errors.isEmpty())
        {
            return page(request, repository, posted, summaries, errors);
        }
        Store.MergeSettings settings = repository.getMergeSettings();
        settings.set(posted.isInherited(), enabled, posted.getDefaultStrategy(), posted.getCommitSummaries());
        settings.setTemplate(template, template ? posted.getTemplateTitle() : null, posted.getTemplateBody());
        return Response.redirect(RepositoryPages.base(repository) + "/settings/merge-strategies?saved");
    }

    private static Response page(Request request, Store.Repository repository, Store.MergeSettings settings,
            String summaries, Map<String, String> errors)
    {
        StringBuilder rows = new StringBuilder();
        for (String strategy : Store.MergeSettings.STRATEGIES)
        {
            boolean on = settings.getEnabled().contains(strategy);
            rows.append("<tr class=\"merge-strategy-row\" data-value=\"").append(strategy)
                    .append("\"><td class=\"strategy-name\">").append(strategy)
                    .append("</td><td class=\"strategy-state\"><span data-testid=\"")
                    .append(on ? "enabled-lozenge\">Enabled" : "disabled-lozenge\">Disabled")
                    .append("</span><input type=\"hidden\" name=\"enabled\" value=\"").append(strategy).append("\"")
                    .append(on ? "" : " disabled")
                    .append("></td><td><button class=\"aui-button\" type=\"button\" ")
                    .append("data-testid=\"actions-menu-button\">Actions</button></td></tr>\n");
        }
        Map<String, String> values = RepositoryPages.repositoryValues(request, repository);
        values.put("base", Html.escape(RepositoryPages.base(repository)));
        values.put("rows", rows.toString());
        values.put("inheritProject", checked(settings.isInherited()));
        values.put("inheritRepository", checked(!settings.isInherited()));
        values.put("default", Html.escape(settings.getDefaultStrategy()));
        values.put("summaries", Html.escape(summaries));
        values.put("templateOn", checked(settings.isTemplateEnabled()));
        values.put("templateOff", checked(!settings.isTemplateEnabled()));
        values.put("templateDisabled", settings.isTemplateEnabled() ? "" : "disabled");
        values.put("title", Html.escape(settings.getTemplateTitle()));
        values.put("body", Html.escape(settings.getTemplateBody()));
        values.put("errors", error(errors, "settings", "class=\"merge-settings-error aui-message aui-message-error\""));
        values.put("titleError", error(errors, "title",
                "class=\"error\" data-testid=\"commit-message-template-title-error\""));
        values.put("bodyError", error(errors, "body",
                "class=\"error\" data-testid=\"commit-message-template-body-error\""));
        values.put("flag", request.param("saved") == null ? ""
                : "<div class=\"aui-flag\" data-testid=\"save-success-flag\">Merge settings saved.</div>");
        return Response.page(request, "RepositoryMergeStrategiesSettingsPage",
                repository.getName() + " merge strategies", values);
    }

    private static String error(Map<String, String> errors, String field, String attributes)
    {
        return errors.containsKey(field) ? "<div " + attributes + ">" + Html.escape(errors.get(field)) + "</div>" : "";
    }

    private static String checked(boolean checked)
    {
        return checked ? "checked" : "";
    }

    private static boolean isBlank(String value)
    {
        return value == null || value.trim().isEmpty();
    }
}

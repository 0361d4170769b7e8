// Stand-in for the server whose web UI the page objects drive: the settings of a project and of a
// repository for the Jira commit checker, reviewer groups and the branching model. A repository
// takes its project's commit checker settings until it saves its own, and its project's branching
// model while it inherits it or the project restricts its repositories to it.
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class ProjectSettingsPages
{
    private static final String SCOPE = "/projects/([^/]+)(?:/repos/([^/]+))?";
    private static final String CHECKER = "/plugins/servlet/jira-commit-checker" + SCOPE;
    private static final String BRANCH_MODEL = "/plugins/servlet/branchmodel" + SCOPE;
    private static final String REVIEWER_GROUPS = "/projects/([^/]+)/settings/reviewer-groups";
    private static final String[] HOOK_STATES = {"OFF", "JIRA_VALIDATION", "REGEX_MATCHING"};

    private ProjectSettingsPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", CHECKER, true, request -> withScope(request, scope -> checkerPage(request, scope)));
        host.route("POST", CHECKER, true, request -> withScope(request, scope -> saveChecker(request, scope)));
        host.route("GET", BRANCH_MODEL, true, request -> withScope(request, scope -> branchModelPage(request, scope,
                new HashMap<>())));
        host.route("POST", BRANCH_MODEL, true, request -> withScope(request, scope -> saveBranchModel(request,
                scope)));
        host.route("GET", REVIEWER_GROUPS, true, request -> ProjectPages.withProject(request, project ->
        {
            String edit = request.param("edit");
            List<String> users = edit == null ? List.of() : project.getReviewerGroups().getOrDefault(edit, List.of());
            boolean open = request.param("create") != null || edit != null;
            return groupsPage(request, project, open, edit, edit, users, new HashMap<>());
        }));
        host.route("POST", REVIEWER_GROUPS, true, request -> ProjectPages.withProject(request, project -> saveGroup(
                request, project)));
    }

    /**
     * A project, or one of its repositories; settings are saved under {@code <prefix>.<key>.<name>}.
     */
    private record Scope(Store.Project project, Store.Repository repository)
    {
        String key()
        {
            return repository == null ? project.getKey() : project.getKey() + "/" + repository.getSlug();
        }
    }

    private static Response withScope(Request request, java.util.function.Function<Scope, Response> handler)
    {
        Store.Project project = request.getStore().getProject(request.group(1));
        String slug = request.group(2);
        Store.Repository repository = project == null ? null : project.getRepository(slug);
        if (project == null || slug != null && repository == null)
        {
            return Response.notFound(request);
        }
        return handler.apply(new Scope(project, repository));
    }

    private static Response checkerPage(Request request, Scope scope)
    {
        Store store = request.getStore();
        boolean own = scope.repository == null || "true".equals(store.getSetting("checker." + scope.key() + ".own", ""));
        String source = "checker." + (own ? scope.key() : scope.project.getKey()) + ".";
        String hookState = store.getSetting(source + "hookState", "OFF");
        Map<String, String> values = new HashMap<>();
        for (String state : HOOK_STATES)
        {
            values.put(state, state.equals(hookState) ? "checked" : "");
        }
        values.put("ignoreMergeCommits", "true".equals(store.getSetting(source + "ignoreMergeCommits", "")) ? "checked" : "");
        values.put("exemptMessages", Html.escape(store.getSetting(source + "exemptMessages", "")));
        values.put("exemptPushers", userMultiSelect(request, "exempt-pushers-select", "exemptPushers",
                split(store.getSetting(source + "exemptPushers", ""))));
        values.put("inheritanceHidden", scope.repository == null ? "hidden" : "");
        values.put("inheritance", own ? "This repository's own settings" : "Inherited from the project");
        values.put("flagHidden", request.param("saved") == null ? "hidden" : "");
        values.put("path", Html.escape(request.getPath()));
        return Response.page(request, "JiraCommitCheckerAdminPage", "Jira commit checker", values);
    }

    private static Response saveChecker(Request request, Scope scope)
    {
        Store store = request.getStore();
        String hookState = request.param("hook-state");
        if (!List.of(HOOK_STATES).contains(hookState))
        {
            return Response.error(400, "Choose how commits are checked.");
        }
        String prefix = "checker." + scope.key() + ".";
        store.setSetting(prefix + "own", "true");
        store.setSetting(prefix + "hookState", hookState);
        store.setSetting(prefix + "ignoreMergeCommits", String.valueOf(request.param("ignoreMergeCommits") != null));
        store.setSetting(prefix + "exemptMessages", param(request, "exemptMessages"));
        store.setSetting(prefix + "exemptPushers", String.join(",", users(request, "exemptPushers")));
        return Response.redirect(request.getPath() + "?saved");
    }

    /**
     * The reviewer groups of a project, with the form that creates or edits one when {@code open}.
     *
     * @param original the name of the group the form edits, or null for a new one
     */
    private static Response groupsPage(Request request, Store.Project project, boolean open, String original,
            String name, List<String> users, Map<String, String> errors)
    {
        String base = request.getHost().getContextPath() + "/projects/" + project.getKey() + "/settings/reviewer-groups";
        StringBuilder rows = new StringBuilder();
        int index = 0;
        for (Map.Entry<String, List<String>> group : project.getReviewerGroups().entrySet())
        {
            String menu = "reviewer-group-menu-" + index++;
            rows.append("<tr class=\"reviewer-groups-row\"><td class=\"group-name\">").append(Html.escape(group.getKey()))
                    .append("</td><td class=\"members\">");
            for (String user : group.getValue())
            {
                rows.append("<span role=\"img\" aria-label=\"").append(Html.escape(displayName(request, user)))
                        .append("\">").append(Html.escape(user)).append("</span> ");
            }
            rows.append("</td><td><button class=\"reviewer-group-actions\" type=\"button\" data-toggle=\"#").append(menu)
                    .append("\">Actions</button><div id=\"").append(menu).append("\" hidden><a data-testid=\"edit-group\" ")
                    .append("href=\"").append(Html.escape(base + "?edit=" + Html.encode(group.getKey())))
                    .append("\">Edit</a><button type=\"button\" data-testid=\"delete-group\" data-toggle=\"")
                    .append("#delete-reviewer-group-modal, #").append(menu).append("\" data-fill=\"#delete-group-name\" ")
                    .append("data-value=\"").append(Html.escape(group.getKey())).append("\">Delete</button></div></td></tr>\n");
        }
        Map<String, String> values = new HashMap<>();
        values.put("base", Html.escape(base));
        values.put("rows", rows.toString());
        values.put("emptyHidden", project.getReviewerGroups().isEmpty() ? "" : "hidden");
        values.put("formHidden", open ? "" : "hidden");
        values.put("original", original == null ? "" : "<input type=\"hidden\" name=\"original\" value=\""
                + Html.escape(original) + "\">");
        values.put("name", Html.escape(name));
        values.put("nameError", Html.escape(errors.getOrDefault("name", "")));
        values.put("users", userMultiSelect(request, "", "users", users));
        values.put("usersError", Html.escape(errors.getOrDefault("users", "")));
        return Response.page(request, "ReviewerGroupsProjectPage", project.getName() + " reviewer groups", values);
    }

    /**
     * Deletes a group, or saves the one the form names: it needs a name no other group has and at
     * least one reviewer.
     */
    private static Response saveGroup(Request request, Store.Project project)
    {
        Map<String, List<String>> groups = project.getReviewerGroups();
        String redirect = "/projects/" + project.getKey() + "/settings/reviewer-groups";
        if (request.param("delete") != null)
        {
            groups.remove(request.param("delete"));
            return Response.redirect(redirect);
        }
        String original = request.param("original");
        String name = param(request, "name");
        List<String> users = users(request, "users");
        Map<String, String> errors = new HashMap<>();
        if (name.isEmpty())
        {
            errors.put("name", "Enter a name for the group.");
        }
        else if (groups.containsKey(name) && !name.equals(original))
        {
            errors.put("name", "The project has a reviewer group of this name.");
        }
        if (users.isEmpty())
        {
            errors.put("users", "Add at least one reviewer.");
        }
        if (!errors.isEmpty())
        {
            return groupsPage(request, project, true, original, name, users, errors);
        }
        if (original != null)
        {
            groups.remove(original);
        }
        groups.put(name, users);
        return Response.redirect(redirect);
    }

    /**
     * A repository's branching model comes from its project while it inherits it, or while the
     * project restricts its repositories to it.
     */
    private static Response branchModelPage(Request request, Scope scope, Map<String, String> errors)
    {
        Store store = request.getStore();
        String projectKey = scope.project.getKey();
        boolean restricted = "true".equals(store.getSetting("branchmodel." + projectKey + ".restricted", "false"));
        boolean inherit = scope.repository != null && (restricted
                || "PROJECT".equals(store.getSetting("branchmodel." + scope.key() + ".inherit", "PROJECT")));
        String source = "branchmodel." + (inherit || scope.repository == null ? projectKey : scope.key()) + ".";
        Map<String, String> values = new HashMap<>();
        values.put("path", Html.escape(request.getPath()));
        values.put("projectHidden", scope.repository == null ? "" : "hidden");
        values.put("repositoryHidden", scope.repository == null ? "hidden" : "");
        values.put("restricted", String.valueOf(restricted));
        values.put("lockIcon", restricted ? "<span class=\"locked-icon\"></span> Restricted" : "");
        values.put("bannerHidden", scope.repository != null && restricted ? "" : "hidden");
        values.put("inheritChecked", inherit ? "checked" : "");
        values.put("customChecked", inherit ? "" : "checked");
        values.put("inheritDisabled", restricted ? "disabled" : "");
        StringBuilder types = new StringBuilder();
        for (String role : new String[] {"development", "production"})
        {
            values.put(role, Html.escape(value(request, errors, source, role, "")));
        }
        for (Map.Entry<String, String> type : BranchPages.TYPES.entrySet())
        {
            String id = type.getKey().toLowerCase();
            String error = errors.get(id);
            types.append("<div class=\"branch-prefix-").append(id).append("\"><label data-testid=\"branch-prefix-").append(id)
                    .append("--checkbox-label\"><input type=\"checkbox\" data-testid=\"branch-prefix-").append(id)
                    .append("--hidden-checkbox\" name=\"").append(id).append("-enabled\" value=\"true\" ")
                    .append("true".equals(value(request, errors, source, id + "-enabled", "true")) ? "checked" : "")
                    .append("> ").append(type.getKey()).append("</label> <input name=\"").append(id)
                    .append("-prefix\" value=\"").append(Html.escape(value(request, errors, source, id + "-prefix", type.getValue())))
                    .append("\">").append(error == null ? "" : "<div class=\"error\" data-testid=\"" + id + "-prefix-error\">"
                            + Html.escape(error) + "</div>").append("</div>\n");
        }
        values.put("types", types.toString());
        return Response.page(request, "BranchModelSettingsPage", "Branching model", values);
    }

    /**
     * @return what the refused form posted, else what the source saved, else the default
     */
    private static String value(Request request, Map<String, String> errors, String source, String name,
            String defaultValue)
    {
        if (!errors.isEmpty())
        {
            String posted = request.param(name.equals("development") || name.equals("production") ? "branch-model-" + name : name);
            return posted == null ? name.endsWith("-enabled") ? "false" : "" : posted;
        }
        return request.getStore().getSetting(source + name, defaultValue);
    }

    /**
     * Saves a project's branching model and whether it restricts its repositories to it, or whether a
     * repository inherits it or its own model; refuses an enabled branch type without a prefix.
     */
    private static Response saveBranchModel(Request request, Scope scope)
    {
        Store store = request.getStore();
        String prefix = "branchmodel." + scope.key() + ".";
        if (scope.repository != null)
        {
            if ("true".equals(store.getSetting("branchmodel." + scope.project.getKey() + ".restricted", "false")))
            {
                return Response.redirect(request.getPath());
            }
            boolean inherit = "PROJECT".equals(request.param("inherit"));
            store.setSetting(prefix + "inherit", inherit ? "PROJECT" : "REPOSITORY");
            if (inherit)
            {
                return Response.redirect(request.getPath());
            }
        }
        Map<String, String> errors = new HashMap<>();
        for (String type : BranchPages.TYPES.keySet())
        {
            String id = type.toLowerCase();
            if (request.param(id + "-enabled") != null && param(request, id + "-prefix").isEmpty())
            {
                errors.put(id, "Enter a prefix for the branches of this type.");
            }
        }
        if (!errors.isEmpty())
        {
            return branchModelPage(request, scope, errors);
        }
        if (scope.repository == null)
        {
            store.setSetting(prefix + "restricted", String.valueOf("true".equals(request.param("restricted"))));
        }
        store.setSetting(prefix + "development", param(request, "branch-model-development"));
        store.setSetting(prefix + "production", param(request, "branch-model-production"));
        for (String type : BranchPages.TYPES.keySet())
        {
            String id = type.toLowerCase();
            store.setSetting(prefix + id + "-enabled", String.valueOf(request.param(id + "-enabled") != null));
            store.setSetting(prefix + id + "-prefix", param(request, id + "-prefix"));
        }
        return Response.redirect(request.getPath());
    }

    /**
     * A user multi select, {@code .user-multi-select}, that posts each chosen user under the name.
     */
    private static String userMultiSelect(Request request, String className, String name, List<String> chosen)
    {
        StringBuilder values = new StringBuilder();
        for (String user : chosen)
        {
            values.append("<span class=\"user-multi-select__multi-value\" data-username=\"").append(Html.escape(user))
                    .append("\">").append(Html.escape(displayName(request, user))).append("<input type=\"hidden\" name=\"")
                    .append(name).append("\" value=\"").append(Html.escape(user)).append("\"><button type=\"button\" ")
                    .append("class=\"user-multi-select__multi-value__remove\">x</button></span>");
        }
        StringBuilder options = new StringBuilder();
        for (Store.User user : request.getStore().getUsers())
        {
            options.append("<li class=\"user-multi-select__option\" data-username=\"").append(Html.escape(user.getName()))
                    .append("\">").append(Html.escape(user.getDisplayName())).append("</li>");
        }
        return Pages.fragment("UserMultiSelector", Map.of("class", className, "name", name,
                "values", values.toString(), "options", options.toString()));
    }

    /**
     * @return the posted names of users the host has, each once
     */
    private static List<String> users(Request request, String param)
    {
        return request.params(param).stream()
                .filter(user -> request.getStore().getUser(user) != null)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * @return the parameter, trimmed; "" when it is missing
     */
    private static String param(Request request, String name)
    {
        return request.param(name) == null ? "" : request.param(name).trim();
    }

    private static String displayName(Request request, String user)
    {
        Store.User found = request.getStore().getUser(user);
        return found == null ? user : found.getDisplayName();
    }

    private static List<String> split(String joined)
    {
        return joined.isEmpty() ? List.of() : List.of(joined.split(","));
    }
}

// Stand-in for the server whose web UI the page objects drive: the default tasks of a project and
// of a repository, which the server adds to each new pull request between the branches they name.
package standin;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lists, adds, edits and deletes the default tasks of a project or a repository, on GET and POST
 * to the same path; a post changes the in-memory list and the page is rendered again at once, with
 * a flag or the refused form.
 */
final class DefaultTaskPages
{
    private static final String PROJECT = "/projects/([^/]+)";
    private static final String PATH = "/settings/default-tasks";
    private static final AtomicInteger LAST_ID = new AtomicInteger();

    private DefaultTaskPages()
    {
    }

    static void register(HostServer host)
    {
        for (String method : new String[] {"GET", "POST"})
        {
            host.route(method, PROJECT + PATH, true, request -> ProjectPages.withProject(request, project ->
            {
                TreeSet<String> branches = new TreeSet<>();
                project.getRepositories().forEach(repository -> branches.addAll(repository.getBranches().keySet()));
                return tasksPage(request, project.getDefaultTasks(), branches,
                        ProjectPages.projectValues(request, project));
            }));
            host.route(method, PROJECT + "/repos/([^/]+)" + PATH, true, request -> RepositoryPages.withRepository(
                    request, repository -> tasksPage(request, repository.getDefaultTasks(),
                            repository.getBranches().keySet(), RepositoryPages.repositoryValues(request, repository))));
        }
    }

    /**
     * The tasks, with the branches their form offers. A post deletes the task {@code delete}
     * names, or saves the form: a new task, or a change to the task {@code id} names; a task
     * without a description or without both its branches is refused, its form shown again.
     */
    private static Response tasksPage(Request request, List<Store.DefaultTask> tasks, Collection<String> branches,
            Map<String, String> values)
    {
        String flag = "";
        String refused = "";
        if ("POST".equals(request.getMethod()) && request.param("delete") != null)
        {
            tasks.removeIf(task -> Integer.toString(task.id()).equals(request.param("delete")));
            flag = flag("delete", "Default task deleted.");
        }
        else if ("POST".equals(request.getMethod()))
        {
            String id = request.param("id");
            String description = request.param("description");
            Store.DefaultTask task = new Store.DefaultTask(id == null || id.isEmpty() ? 0 : Integer.parseInt(id),
                    RefMatchers.read(request, "source"), RefMatchers.read(request, "target"),
                    description == null ? "" : description.trim());
            String error = task.description().isEmpty() ? "Enter a description."
                    : isComplete(task.source()) && isComplete(task.target()) ? ""
                    : "Choose the source and the target branches.";
            if (!error.isEmpty())
            {
                refused = form(request, branches, task, error);
            }
            else if (task.id() == 0)
            {
                tasks.add(new Store.DefaultTask(LAST_ID.incrementAndGet(), task.source(), task.target(),
                        task.description()));
                flag = flag("add", "Default task added.");
            }
            else
            {
                tasks.replaceAll(each -> each.id() == task.id() ? task : each);
                flag = flag("update", "Default task updated.");
            }
        }
        StringBuilder rows = new StringBuilder();
        for (Store.DefaultTask task : tasks)
        {
            Map<String, String> row = new HashMap<>();
            row.put("id", Integer.toString(task.id()));
            row.put("source", RefMatchers.display(task.source()));
            row.put("target", RefMatchers.display(task.target()));
            row.put("description", Html.escape(task.description()));
            row.put("action", action(request));
            row.put("editForm", form(request, branches, task, ""));
            rows.append(Pages.fragment("DefaultTaskRow", row));
        }
        values.put("flag", flag);
        values.put("rows", rows.toString());
        values.put("addForm", form(request, branches, new Store.DefaultTask(0, null, null, ""), ""));
        values.put("refused", refused);
        return Response.page(request, "DefaultTasksPage", "Default tasks", values);
    }

    private static String form(Request request, Collection<String> branches, Store.DefaultTask task, String error)
    {
        Map<String, String> values = new HashMap<>();
        values.put("action", action(request));
        values.put("id", task.id() == 0 ? "" : Integer.toString(task.id()));
        values.put("error", error.isEmpty() ? "" : "<div class=\"error\">" + Html.escape(error) + "</div>");
        values.put("source", RefMatchers.selector(branches, "source", "default-tasks-source-ref-selector", task.source()));
        values.put("target", RefMatchers.selector(branches, "target", "default-tasks-target-ref-selector", task.target()));
        values.put("description", Html.escape(task.description()));
        return Pages.fragment("DefaultTaskForm", values);
    }

    /**
     * The flag telling of a change: {@code add}, {@code update} or {@code delete}.
     */
    private static String flag(String change, String text)
    {
        return "<div class=\"aui-flag\" data-testid=\"" + change + "-default-task-flag\">" + text
                + "<button type=\"button\" class=\"aui-close-button\" data-testid=\"" + change
                + "-default-task-flag-dismiss\">Close</button></div>";
    }

    private static boolean isComplete(Store.RefMatcher matcher)
    {
        return matcher != null && RefMatchers.isComplete(matcher);
    }

    private static String action(Request request)
    {
        return request.getHost().getContextPath() + Html.escape(request.getPath());
    }
}

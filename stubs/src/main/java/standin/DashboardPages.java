// Stand-in for the server whose web UI the page objects drive: the dashboard, with the pull
// requests the user created, reviews and has seen closed, the user's recent pushes, the
// repositories and, while a Jira application link exists, a Jira issues section; and the header's
// menu of the repositories the user visited.
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Builds the dashboard from the whole store: open pull requests the user wrote or reviews, closed
 * ones they took part in, the latest push on each branch, every repository, and the header's menu
 * of recently visited repositories.
 */
final class DashboardPages
{
    private DashboardPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", "/dashboard", true, DashboardPages::dashboard);
    }

    private static Response dashboard(Request request)
    {
        String user = request.getUser().getName();
        String context = request.getHost().getContextPath();
        List<Store.PullRequest> pullRequests = new ArrayList<>();
        List<Store.Repository> repositories = new ArrayList<>();
        for (Store.Project project : request.getStore().getProjects())
        {
            for (Store.Repository repository : project.getRepositories())
            {
                repositories.add(repository);
                pullRequests.addAll(repository.getPullRequests());
            }
        }
        Predicate<Store.PullRequest> involved = pr -> pr.getAuthor().equals(user) || pr.getReviewers().contains(user);
        // The Jira issues section is only a heading with no issues in it, where the server lists
        // the user's issues.
        return Response.page(request, "DashboardPage", "Dashboard", Map.of(
                "created", pullRequestTable(context, pullRequests, pr -> pr.getState() == Store.PullRequestState.OPEN
                        && pr.getAuthor().equals(user)),
                "reviewing", pullRequestTable(context, pullRequests, pr -> pr.getState() == Store.PullRequestState.OPEN
                        && pr.getReviewers().contains(user)),
                "closed", pullRequestTable(context, pullRequests, pr -> pr.getState() != Store.PullRequestState.OPEN
                        && involved.test(pr)),
                "repositories", repositoryList(context, repositories),
                "suggestions", suggestions(request, repositories),
                "jiraIssues", request.getStore().getApplinks().stream().anyMatch(link -> link.getType().equals("jira"))
                        ? "<section class=\"dashboard-jira-issues\"><h2>Jira issues</h2></section>" : ""));
    }

    /**
     * The user's pushes, the latest branch first, each offering to create a pull request from its
     * branch, with the builds of the branch's head; the list is hidden when there are none.
     */
    private static String suggestions(Request request, List<Store.Repository> repositories)
    {
        List<Map.Entry<Store.Repository, Push>> pushes = new ArrayList<>();
        for (Store.Repository repository : repositories)
        {
            Set<String> branches = new HashSet<>();
            repository.getPushes().stream()
                    .filter(push -> push.user().equals(request.getUser().getName()) && branches.add(push.branch()))
                    .forEach(push -> pushes.add(Map.entry(repository, push)));
        }
        pushes.sort((a, b) -> b.getValue().time().compareTo(a.getValue().time()));
        StringBuilder items = new StringBuilder("<ul class=\"dashboard-suggestions-list\"")
                .append(pushes.isEmpty() ? " hidden>\n" : ">\n");
        for (Map.Entry<Store.Repository, Push> push : pushes)
        {
            Store.Repository repository = push.getKey();
            String base = request.getHost().getContextPath() + RepositoryPages.base(repository);
            String branch = push.getValue().branch();
            Store.Commit head = repository.getCommit(repository.getBranches().get(branch));
            items.append("<li><span class=\"suggestion-text\">You pushed to <a href=\"").append(Html.escape(base))
                    .append("/commits?until=").append(Html.encode(branch)).append("\">").append(Html.escape(branch))
                    .append("</a> in ").append(Html.escape(repository.getName()))
                    .append("</span> <a class=\"create-button aui-button\" href=\"").append(Html.escape(base))
                    .append("/pull-requests?create&amp;fromBranch=").append(Html.encode(branch))
                    .append("\">Create pull request</a>")
                    .append(head == null ? "" : CommitPages.buildIcon(head, " data-testid=\"build-summary-icon-link\""))
                    .append("</li>\n");
        }
        return items.append("</ul>").toString();
    }

    /**
     * @return the header menu's links to the repositories the user visited that still exist, or
     *         its note that there are none
     */
    static String recentRepositories(Request request)
    {
        Store.User user = request == null ? null : request.getUser();
        StringBuilder links = new StringBuilder();
        List<Store.Repository> visited = user == null ? List.of() : user.getVisitedRepositories();
        for (Store.Repository repository : visited)
        {
            if (request.getStore().getRepository(repository.getId()) == repository)
            {
                links.append("<a class=\"repository-link\" data-project-key=\"")
                        .append(Html.escape(repository.getProject().getKey())).append("\" data-repository-slug=\"")
                        .append(Html.escape(repository.getSlug())).append("\" href=\"")
                        .append(request.getHost().getContextPath()).append(Html.escape(RepositoryPages.base(repository)))
                        .append("/browse\">").append(Html.escape(repository.getName())).append("</a>\n");
            }
        }
        return links.length() == 0 ? "<p class=\"no-recent-repos\">No recent repositories.</p>" : links.toString();
    }

    /**
     * One row a pull request, or the empty state; closed ones carry their state as a badge.
     */
    private static String pullRequestTable(String context, List<Store.PullRequest> pullRequests,
                                           Predicate<Store.PullRequest> shown)
    {
        StringBuilder rows = new StringBuilder();
        for (Store.PullRequest pr : pullRequests)
        {
            if (shown.test(pr))
            {
                Store.Repository repository = pr.getRepository();
                String badge = pr.getState() == Store.PullRequestState.OPEN ? ""
                        : "<span class=\"aui-lozenge\">" + pr.getState() + "</span>";
                // The builds column is always empty here, while the server shows each pull
                // request's build status.
                rows.append("<tr><td class=\"title\"><a href=\"").append(context).append("/projects/")
                        .append(Html.escape(repository.getProject().getKey())).append("/repos/")
                        .append(Html.escape(repository.getSlug())).append("/pull-requests/").append(pr.getId())
                        .append("\">").append(Html.escape(pr.getTitle())).append("</a></td><td class=\"state-column\">")
                        .append(badge).append("</td><td class=\"builds-column\"></td></tr>\n");
            }
        }
        return rows.length() == 0 ? "<p class=\"empty-state\">No pull requests.</p>"
                : "<table><tbody>\n" + rows + "</tbody></table>";
    }

    private static String repositoryList(String context, List<Store.Repository> repositories)
    {
        if (repositories.isEmpty())
        {
            return "<div class=\"empty\"><p class=\"message\">There are no repositories yet.</p></div>";
        }
        StringBuilder items = new StringBuilder("<ul class=\"dashboard-repositories-list\">\n");
        for (Store.Repository repository : repositories)
        {
            String key = Html.escape(repository.getProject().getKey());
            items.append("<li><a href=\"").append(context).append("/projects/").append(key).append("/repos/")
                    .append(Html.escape(repository.getSlug())).append("/browse\"><span class=\"project-name\">")
                    .append(Html.escape(repository.getProject().getName())).append("</span> / ")
                    .append("<span class=\"repository-name\">").append(Html.escape(repository.getName()))
                    .append("</span></a></li>\n");
        }
        return items.append("</ul>").toString();
    }
}

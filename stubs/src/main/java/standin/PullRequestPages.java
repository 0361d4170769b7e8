// Stand-in for the server whose web UI the page objects drive: the form creating a pull request of
// a repository or from it into its origin, which refuses a missing title and equal branches, and
// the page of one pull request.
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class PullRequestPages
{
    private static final String REPO = "/projects/([^/]+)/repos/([^/]+)";

    private PullRequestPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", REPO + "/pull-requests", true, request -> RepositoryPages.withRepository(request,
                repository -> request.param("create") == null ? PullRequestActionPages.listPage(request, repository)
                        : createPage(request, repository, "", "")));
        host.route("POST", REPO + "/pull-requests", true, request -> RepositoryPages.withRepository(request,
                repository -> create(request, repository)));
        host.route("GET", REPO + "/pull-requests/(\\d+)(?:/overview)?", true, request -> RepositoryPages.withRepository(
                request, repository -> repository.getPullRequests().stream()
                        .filter(pr -> pr.getId() == Long.parseLong(request.group(3)))
                        .findFirst().map(pr -> pullRequestPage(request, pr)).orElseGet(() -> Response.notFound(request))));
    }

    private static Response create(Request request, Store.Repository repository)
    {
        String from = value(request, "fromBranch");
        String to = value(request, "toBranch");
        String title = value(request, "title").trim();
        Store.Repository fromRepository = picked(request, repository, "source");
        Store.Repository toRepository = picked(request, repository, "target");
        if (!fromRepository.getBranches().containsKey(from) || !toRepository.getBranches().containsKey(to))
        {
            return createPage(request, repository, "Choose a source and a target branch.", "");
        }
        if (from.equals(to) && fromRepository == toRepository)
        {
            return createPage(request, repository, "The source and target branch must differ.", "");
        }
        if (title.isEmpty())
        {
            return createPage(request, repository, "", "Enter a title.");
        }
        // No open pull request with the same source and target branches is looked for here, so a
        // second one is created, unlike Bitbucket Server, which refuses it.
        Store.PullRequest pullRequest = toRepository.addPullRequest(title, request.getUser().getName())
                .setDescription(value(request, "description"))
                .setBranches(from, to)
                .setFromRepository(fromRepository == toRepository ? null : fromRepository);
        // A name that is not a user is skipped without an error. The author is added like anyone
        // else, unlike Bitbucket Server, which does not let the author of a pull request be one of
        // its reviewers.
        for (String reviewer : value(request, "reviewers").split(","))
        {
            if (request.getStore().getUser(reviewer.trim()) != null)
            {
                pullRequest.addReviewer(reviewer.trim());
            }
        }
        return Response.redirect(RepositoryPages.base(toRepository) + "/pull-requests/" + pullRequest.getId() + "/overview");
    }

    private static Response createPage(Request request, Store.Repository repository, String error, String titleError)
    {
        Map<String, String> values = new HashMap<>();
        values.put("base", Html.escape(RepositoryPages.base(repository)));
        values.put("error", error.isEmpty() ? "" : "<div class=\"aui-message aui-message-error\">" + Html.escape(error) + "</div>");
        values.put("titleError", titleError.isEmpty() ? "" : "<div class=\"error\">" + Html.escape(titleError) + "</div>");
        for (String name : new String[] {"title", "description", "reviewers"})
        {
            values.put(name, Html.escape(value(request, name)));
        }
        values.put("sourceSelector", branchSelector(request, repository, picked(request, repository, "source"), "source", "fromBranch",
                value(request, "fromBranch")));
        values.put("targetSelector", branchSelector(request, repository, picked(request, repository, "target"), "target", "toBranch",
                value(request, "toBranch")));
        return Response.page(request, "PullRequestCreatePage", "Create pull request", values);
    }

    static Response pullRequestPage(Request request, Store.PullRequest pullRequest)
    {
        Map<String, String> values = new HashMap<>();
        values.put("title", Html.escape(pullRequest.getTitle()));
        values.put("from", Html.escape(pullRequest.getFromBranch()));
        values.put("to", Html.escape(pullRequest.getToBranch()));
        values.put("state", pullRequest.getState().name());
        values.put("author", Html.escape(pullRequest.getAuthor()));
        values.put("description", Html.escape(pullRequest.getDescription()));
        StringBuilder reviewers = new StringBuilder();
        pullRequest.getReviewers().forEach(name -> reviewers.append("<li class=\"reviewer\">").append(Html.escape(name)).append("</li>"));
        values.put("reviewers", reviewers.toString());
        values.put("activity", PullRequestReviewPages.activity(request, pullRequest));
        values.put("tabs", PullRequestReviewPages.tabs(request, pullRequest));
        values.put("actions", PullRequestActionPages.actions(request, pullRequest));
        return Response.page(request, "PullRequestPage", pullRequest.getTitle(), values);
    }

    /**
     * The source or the target repository and branch selectors of a form: for each a trigger
     * showing it, its field, and a dialog of the repositories (the page's, its origin and its forks) or of the
     * picked repository's branches, each putting its own there; then the branch's head commit.
     *
     * @param side "source" or "target"
     * @param name the name of the branch's field
     */
    static String branchSelector(Request request, Store.Repository repository, Store.Repository picked, String side, String name, String branch)
    {
        StringBuilder items = new StringBuilder();
        picked.getBranches().keySet().forEach(each -> items.append(item(side + "Branch", each, each)
                .replace("<a ", "<a data-badge=\"" + Html.escape(badge(picked, side, each)) + "\" ")));
        StringBuilder repoItems = new StringBuilder();
        for (Store.Repository each : related(request, repository))
        {
            repoItems.append(item(side + "Repo", Integer.toString(each.getId()), each.getProject().getName() + " / " + each.getName()));
        }
        return Pages.fragment("SourceTargetSelector", Map.of("side", side, "name", name, "branch", Html.escape(branch),
                "items", items.toString(), "repo", Html.escape(picked.getName()), "repoId", Integer.toString(picked.getId()),
                "repoItems", repoItems.toString(), "badge", badge(picked, side, branch)));
    }

    /**
     * The head commit of a side's branch: its detailed badge (author, id, date) and its build
     * icon; nothing when the branch's head is not a seeded commit.
     */
    private static String badge(Store.Repository repository, String side, String branch)
    {
        Store.Commit head = CommitPages.resolve(repository, branch);
        return head == null ? "" : "<div class=\"commit-badge-detailed\"><span class=\"commit-author\">" + Html.escape(head.getAuthor())
                + "</span> <span class=\"commitid\">" + head.getId().substring(0, 11) + "</span> " + CommitPages.time(head)
                + "</div><span id=\"build-status-" + side + "-selector\">" + CommitPages.buildIcon(head, "") + "</span>";
    }

    private static List<Store.Repository> related(Request request, Store.Repository repository)
    {
        return request.getStore().getRepositories().stream()
                .filter(each -> each == repository || each == repository.getOrigin() || each.getOrigin() == repository)
                .collect(Collectors.toList());
    }

    private static String item(String selector, String id, String text)
    {
        return "<li><a href=\"#\" class=\"result\" data-field=\"#" + selector + "-field\" data-id=\"" + Html.escape(id) + "\">"
                + Html.escape(text) + "</a></li>";
    }

    /**
     * @return the repository of a side that the request names in {@code <side>RepoId}, else the page's
     */
    static Store.Repository picked(Request request, Store.Repository repository, String side)
    {
        String id = request.param(side + "RepoId");
        Store.Repository picked = id == null || id.isEmpty() ? null : request.getStore().getRepository(Integer.parseInt(id));
        return picked == null ? repository : picked;
    }

    private static String value(Request request, String name)
    {
        return request.param(name) == null ? "" : request.param(name);
    }
}

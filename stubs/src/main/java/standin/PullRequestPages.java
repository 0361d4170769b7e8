// Stand-in for the server whose web UI the page objects drive: the form creating a pull request of
// a repository, which refuses a missing title and equal branches, and the page of one pull request.
package standin;

import java.util.HashMap;
import java.util.Map;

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
        if (!repository.getBranches().containsKey(from) || !repository.getBranches().containsKey(to))
        {
            return createPage(request, repository, "Choose a source and a target branch.", "");
        }
        if (from.equals(to))
        {
            return createPage(request, repository, "The source and target branch must differ.", "");
        }
        if (title.isEmpty())
        {
            return createPage(request, repository, "", "Enter a title.");
        }
        Store.PullRequest pullRequest = repository.addPullRequest(title, request.getUser().getName())
                .setDescription(value(request, "description"))
                .setBranches(from, to);
        for (String reviewer : value(request, "reviewers").split(","))
        {
            if (request.getStore().getUser(reviewer.trim()) != null)
            {
                pullRequest.addReviewer(reviewer.trim());
            }
        }
        return Response.redirect(RepositoryPages.base(repository) + "/pull-requests/" + pullRequest.getId() + "/overview");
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
        values.put("sourceSelector", branchSelector(repository, "source", "fromBranch", value(request, "fromBranch")));
        values.put("targetSelector", branchSelector(repository, "target", "toBranch", value(request, "toBranch")));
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
     * The source or the target branch selector of a form: a trigger showing the branch, the field
     * {@code name} holding it, and a dialog of the repository's branches, each putting its branch
     * there.
     *
     * @param side "source" or "target"
     */
    static String branchSelector(Store.Repository repository, String side, String name, String branch)
    {
        StringBuilder items = new StringBuilder();
        repository.getBranches().keySet().forEach(each -> items.append("<li><a href=\"#\" class=\"result\" data-field=\"#")
                .append(side).append("Branch-field\" data-id=\"").append(Html.escape(each)).append("\">")
                .append(Html.escape(each)).append("</a></li>"));
        return Pages.fragment("SourceTargetSelector", Map.of("side", side, "name", name, "branch", Html.escape(branch),
                "items", items.toString()));
    }

    private static String value(Request request, String name)
    {
        return request.param(name) == null ? "" : request.param(name);
    }
}

// Stand-in for the server whose web UI the page objects drive: what a user can do with one pull
// request from its page (approve, needs work, add or remove oneself as reviewer, edit, merge,
// decline, reopen, delete), the page of a pull request in a user's personal repository, and the
// list of a repository's pull requests that a deleted one leaves the user on.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

final class PullRequestActionPages
{
    /**
     * A pull request's page, under a project or under a user (whose personal project is keyed by a
     * tilde and the name in capitals).
     */
    private static final String PULL_REQUEST = "/(projects|users)/([^/]+)/repos/([^/]+)/pull-requests/(\\d+)(?:/overview)?";

    private PullRequestActionPages()
    {
    }

    static void register(HostServer host)
    {
        // Under a project, the page is PullRequestPages' own.
        host.route("GET", PULL_REQUEST.replace("(projects|users)", "(users)"), true,
                request -> withPullRequest(request, pullRequest -> PullRequestPages.pullRequestPage(request, pullRequest)));
        host.route("POST", PULL_REQUEST, true, request -> withPullRequest(request, pullRequest -> act(request, pullRequest)));
    }

    /**
     * @return the pull requests of a repository, newest first
     */
    static Response listPage(Request request, Store.Repository repository)
    {
        StringBuilder rows = new StringBuilder();
        for (Store.PullRequest pullRequest : repository.getPullRequests())
        {
            rows.append("<li><a href=\"").append(request.getHost().getContextPath()).append(RepositoryPages.base(repository))
                    .append("/pull-requests/").append(pullRequest.getId()).append("/overview\">")
                    .append(Html.escape(pullRequest.getTitle())).append("</a> <span class=\"aui-lozenge\">")
                    .append(pullRequest.getState()).append("</span></li>");
        }
        return Response.page(request, "PullRequestListPage", "Pull requests", Map.of("rows", rows.toString()));
    }

    /**
     * @return the toolbar of what the user can do with the pull request in its state, its "more"
     *         menu, and the dialogs that ask first; each posts its action to the page shown
     */
    static String actions(Request request, Store.PullRequest pullRequest)
    {
        String user = request.getUser().getName();
        String action = request.getHost().getContextPath() + request.getPath();
        boolean open = pullRequest.getState() == Store.PullRequestState.OPEN;
        StringBuilder toolbar = new StringBuilder();
        List<String> more = new ArrayList<>();
        if (open)
        {
            // A reviewer's own avatar asks whether to stop reviewing; anyone else can start.
            toolbar.append(pullRequest.getReviewers().contains(user)
                    ? "<button type=\"button\" class=\"self-avatar\" data-dialog=\"#"
                            + dialogId("remove-self") + "-template\">" + Html.escape(user) + "</button>"
                    : "<span class=\"add-self\"><button class=\"aui-button\" name=\"action\" value=\"add-self\">"
                            + "Add yourself as reviewer</button></span>");
            Store.ReviewerStatus status = pullRequest.getStatus(user);
            toolbar.append(statusButton("approve", "Approve", status == Store.ReviewerStatus.APPROVED))
                    .append(statusButton("needs-work", "Needs work", status == Store.ReviewerStatus.NEEDS_WORK))
                    .append("<button type=\"button\" class=\"aui-button merge-button\" data-dialog=\"#")
                    .append(dialogId("merge")).append("-template\">Merge</button>");
            more.addAll(Arrays.asList("edit", "decline"));
        }
        else if (pullRequest.getState() == Store.PullRequestState.DECLINED)
        {
            toolbar.append("<button class=\"aui-button reopen-button\" name=\"action\" value=\"reopen\">Reopen</button>");
        }
        if (pullRequest.getState() != Store.PullRequestState.MERGED)
        {
            more.add("delete");
        }
        StringBuilder items = new StringBuilder();
        for (String item : more)
        {
            items.append("<button type=\"button\" data-action=\"").append(item).append("\" data-dialog=\"#")
                    .append(dialogId(item)).append("-template\">").append(item).append("</button>");
        }
        Map<String, String> values = new HashMap<>();
        values.put("action", Html.escape(action));
        values.put("toolbar", toolbar.toString());
        values.put("more", items.toString());
        String branches = Html.escape(pullRequest.getFromBranch()) + " into " + Html.escape(pullRequest.getToBranch());
        values.put("dialogs", dialog(action, "merge", "Merge pull request", "<p>Merge " + branches + ".</p>")
                + dialog(action, "decline", "Decline pull request", "<p>It can be reopened later.</p>")
                + dialog(action, "delete", "Delete pull request", "<p>It cannot be restored.</p>")
                + dialog(action, "remove-self", "Remove yourself", "<p>You will no longer review it.</p>")
                + dialog(action, "edit", "Edit pull request", Pages.fragment("PullRequestEditDialog", Map.of(
                        "title", Html.escape(pullRequest.getTitle()),
                        "description", Html.escape(pullRequest.getDescription()),
                        "reviewers", Html.escape(String.join(",", pullRequest.getReviewers()))))));
        return Pages.fragment("PullRequestPageActions", values);
    }

    private static Response withPullRequest(Request request, Function<Store.PullRequest, Response> handler)
    {
        String key = request.group(1).equals("users") ? "~" + request.group(2).toUpperCase() : request.group(2);
        Store.Project project = request.getStore().getProject(key);
        Store.Repository repository = project == null ? null : project.getRepository(request.group(3));
        Store.PullRequest pullRequest = repository == null ? null : repository.getPullRequests().stream()
                .filter(pr -> pr.getId() == Long.parseLong(request.group(4))).findFirst().orElse(null);
        return pullRequest == null ? Response.notFound(request) : handler.apply(pullRequest);
    }

    /**
     * Changes the pull request as the action posted says, and shows its page again; a deleted one
     * leaves the user on the repository's pull requests.
     */
    private static Response act(Request request, Store.PullRequest pullRequest)
    {
        String user = request.getUser().getName();
        String action = String.valueOf(request.param("action"));
        switch (action)
        {
            case "approve", "needs-work" ->
            {
                Store.ReviewerStatus status = action.equals("approve") ? Store.ReviewerStatus.APPROVED
                        : Store.ReviewerStatus.NEEDS_WORK;
                // A second click takes back what the user said.
                pullRequest.setStatus(user, pullRequest.getStatus(user) == status ? null : status);
            }
            case "add-self" -> pullRequest.addReviewer(user);
            case "remove-self" -> pullRequest.removeReviewer(user);
            case "edit" -> edit(request, pullRequest);
            case "merge" -> pullRequest.setState(Store.PullRequestState.MERGED);
            case "decline" -> pullRequest.setState(Store.PullRequestState.DECLINED);
            case "reopen" -> pullRequest.setState(Store.PullRequestState.OPEN);
            case "delete" ->
            {
                pullRequest.getRepository().deletePullRequest(pullRequest);
                return Response.redirect(RepositoryPages.base(pullRequest.getRepository()) + "/pull-requests");
            }
            default ->
            {
                return Response.error(400, "No action " + action);
            }
        }
        return Response.redirect(request.getPath());
    }

    /**
     * Takes the title and description posted, and the reviewers named (users that exist, separated
     * by commas) in place of the old ones.
     */
    private static void edit(Request request, Store.PullRequest pullRequest)
    {
        pullRequest.setTitle(Objects.toString(request.param("title"), "").trim())
                .setDescription(Objects.toString(request.param("description"), ""));
        List<String> reviewers = new ArrayList<>();
        for (String name : Objects.toString(request.param("reviewers"), "").split(","))
        {
            if (request.getStore().getUser(name.trim()) != null)
            {
                reviewers.add(name.trim());
            }
        }
        pullRequest.getReviewers().stream().filter(name -> !reviewers.contains(name)).forEach(pullRequest::removeReviewer);
        reviewers.stream().filter(name -> !pullRequest.getReviewers().contains(name)).forEach(pullRequest::addReviewer);
    }

    private static String statusButton(String action, String label, boolean pressed)
    {
        return "<button class=\"aui-button " + action + "\" name=\"action\" value=\"" + action + "\" aria-pressed=\""
                + pressed + "\">" + label + "</button>";
    }

    private static String dialogId(String action)
    {
        return action.equals("edit") ? "edit-pull-request-dialog" : "pull-request-" + action + "-dialog";
    }

    /**
     * @return the template of the dialog asking before the action is posted
     */
    private static String dialog(String action, String name, String title, String content)
    {
        return Pages.fragment("PullRequestPageDialog", Map.of("id", dialogId(name), "action", Html.escape(action),
                "name", name, "title", title, "content", content));
    }
}

// Stand-in for the server whose web UI the page objects drive: the review of a pull request. Its
// commits; its diff (all its changes, or those between two of its commits) with the comments and
// code insights annotations on its files and lines; comments on the pull request, replies, edits,
// likes and deletes; applying a suggested change; the comments in the activity of its overview.
package standin;

import com.atlassian.bitbucket.codeinsights.report.InsightResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PullRequestReviewPages
{
    private static final String PULL_REQUEST = "/projects/([^/]+)/repos/([^/]+)/pull-requests/(\\d+)";
    private static final Pattern SUGGESTION = Pattern.compile("```suggestion\\n(.*?)\\n?```", Pattern.DOTALL);

    private PullRequestReviewPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", PULL_REQUEST + "/diff", true, request -> withPullRequest(request,
                pullRequest -> diffPage(request, pullRequest, mergeBase(pullRequest),
                        head(pullRequest.getFromRepository(), pullRequest.getFromBranch()), "All changes in this pull request")));
        host.route("GET", PULL_REQUEST + "/commits", true, request -> withPullRequest(request, pullRequest ->
        {
            Map<String, String> values = RepositoryPages.repositoryValues(request, pullRequest.getRepository());
            values.put("title", Html.escape(pullRequest.getTitle()));
            values.put("tabs", tabs(request, pullRequest));
            values.put("commits", CommitPages.table(request, pullRequest.getFromRepository(),
                    commits(mergeBase(pullRequest), head(pullRequest.getFromRepository(), pullRequest.getFromBranch()))));
            return Response.page(request, "PullRequestCommitsPage", pullRequest.getTitle(), values);
        }));
        host.route("GET", PULL_REQUEST + "/commits/([0-9a-f]{40})", true, request -> withPullRequest(request, pullRequest ->
        {
            Store.Repository repository = pullRequest.getFromRepository();
            Store.Commit until = repository.getCommit(request.group(4));
            Store.Commit since = request.param("since") != null ? repository.getCommit(request.param("since"))
                    : until == null ? null : until.getParent();
            if (until == null)
            {
                return Response.notFound(request);
            }
            return diffPage(request, pullRequest, since, until, since == null ? "Changes up to " + until.getId().substring(0, 11)
                    : "Changes between " + since.getId().substring(0, 11) + " and " + until.getId().substring(0, 11));
        }));
        host.route("POST", PULL_REQUEST + "/comments", true, request -> withPullRequest(request,
                pullRequest -> addComment(request, pullRequest)));
        host.route("POST", PULL_REQUEST + "/comments/(\\d+)/(edit|delete|like|apply)", true, request -> withPullRequest(
                request, pullRequest ->
                {
                    Store.Comment comment = pullRequest.getComment(Long.parseLong(request.group(4)));
                    return comment == null ? Response.error(404, "No such comment.")
                            : changeComment(request, pullRequest, comment, request.group(5));
                }));
    }

    /**
     * The activity of a pull request's overview: a form for a comment on the pull request, and each
     * comment with its replies, a comment on a file or a line with the line it is on.
     */
    static String activity(Request request, Store.PullRequest pullRequest)
    {
        Store.Commit base = mergeBase(pullRequest);
        Store.Commit head = head(pullRequest.getFromRepository(), pullRequest.getFromBranch());
        StringBuilder items = new StringBuilder();
        for (Store.Comment comment : pullRequest.getComments())
        {
            if (comment.getParent() != null)
            {
                continue;
            }
            if (comment.getPath() == null)
            {
                items.append("<li class=\"activity-item comment-activity\"><ul class=\"comment-list\">")
                        .append(comment(request, pullRequest, comment)).append("</ul></li>\n");
                continue;
            }
            String line = "";
            for (String[] diffLine : CommitPages.diff(lines(base, comment.getPath()), lines(head, comment.getPath())))
            {
                boolean from = "FROM".equals(comment.getFileType());
                if (comment.getLine() != null && diffLine[from ? 1 : 2].equals(comment.getLine().toString()))
                {
                    line = CommitPages.line(diffLine[0].charAt(0), diffLine[from ? 1 : 2], comment.getFileType(), 0,
                            diffLine[3], "");
                }
            }
            items.append("<li class=\"activity-item diff-comment-activity\"><div class=\"file-content\" data-path=\"")
                    .append(Html.escape(comment.getPath())).append("\"><div class=\"content-view unified-diff fully-loaded\">")
                    .append(line).append("</div></div><ul class=\"comment-list\">").append(comment(request, pullRequest, comment))
                    .append("</ul></li>\n");
        }
        return Pages.fragment("PullRequestActivity", Map.of("url", url(request, pullRequest), "items", items.toString(),
                "commentForm", Pages.fragment("CommentForm", Map.of()),
                "dialogs", Pages.fragment("CommentDialogs", Map.of("from", Html.escape(pullRequest.getFromBranch())))));
    }

    /**
     * The tabs between a pull request's overview, its diff and its commits.
     */
    static String tabs(Request request, Store.PullRequest pullRequest)
    {
        return Pages.fragment("PullRequestTabs", Map.of("url", url(request, pullRequest)));
    }

    private static Response withPullRequest(Request request, Function<Store.PullRequest, Response> handler)
    {
        return RepositoryPages.withRepository(request, repository -> repository.getPullRequests().stream()
                .filter(pullRequest -> pullRequest.getId() == Long.parseLong(request.group(3)))
                .findFirst().map(handler).orElseGet(() -> Response.notFound(request)));
    }

    /**
     * The changes from {@code since} (nothing, when null) to {@code until}: each file a commit
     * between them changed, with its comments and the annotations of the reports on {@code until}.
     */
    private static Response diffPage(Request request, Store.PullRequest pullRequest, Store.Commit since, Store.Commit until,
            String selectorTitle)
    {
        Store.Repository repository = pullRequest.getRepository();
        Set<String> paths = new LinkedHashSet<>();
        List<Store.Commit> commits = commits(since, until);
        commits.forEach(commit -> paths.addAll(commit.getChanges().keySet()));
        List<Store.Report> reports = until == null ? List.of() : until.getReports();
        StringBuilder tree = new StringBuilder();
        StringBuilder files = new StringBuilder();
        for (String path : new TreeSet<>(paths))
        {
            tree.append("<li class=\"jstree-leaf\"><a href=\"#").append(Html.escape(path)).append("\">")
                    .append(Html.escape(path)).append("</a></li>");
            files.append(CommitPages.file(request, repository, until, path, since == null ? null : since.getContent(path),
                    fileParts(request, pullRequest, reports, path),
                    line -> lineParts(request, pullRequest, reports, path, line)));
        }
        StringBuilder commitItems = new StringBuilder();
        commits.forEach(commit -> commitItems.append("<li><a href=\"").append(url(request, pullRequest)).append("/commits/")
                .append(commit.getId()).append("\"><span class=\"commitid\">").append(commit.getId(), 0, 11)
                .append("</span> ").append(Html.escape(commit.getMessage())).append("</a></li>"));
        Map<String, String> values = RepositoryPages.repositoryValues(request, repository);
        values.put("url", url(request, pullRequest));
        values.put("title", Html.escape(pullRequest.getTitle()));
        values.put("from", Html.escape(pullRequest.getFromBranch()));
        values.put("to", Html.escape(pullRequest.getToBranch()));
        values.put("selectorTitle", Html.escape(selectorTitle));
        values.put("commits", commitItems.toString());
        values.put("tree", tree.toString());
        values.put("files", files.toString());
        values.put("tabs", tabs(request, pullRequest));
        values.put("diffView", Pages.fragment("DiffView", Map.of()));
        values.put("reports", reports(request, pullRequest, reports));
        values.put("commentForm", Pages.fragment("CommentForm", Map.of()));
        values.put("dialogs", Pages.fragment("CommentDialogs", Map.of("from", Html.escape(pullRequest.getFromBranch()))));
        return Response.page(request, "PullRequestDiffPage", pullRequest.getTitle(), values);
    }

    /**
     * What a file shows above its lines: the annotations on the whole file, its comments, and the
     * trigger of a new comment on it.
     */
    private static String fileParts(Request request, Store.PullRequest pullRequest, List<Store.Report> reports, String path)
    {
        StringBuilder annotations = new StringBuilder();
        reports.forEach(report -> report.getAnnotations().stream()
                .filter(annotation -> path.equals(annotation.path()) && annotation.line() == null)
                .forEach(annotation -> annotations.append(annotation(annotation))));
        StringBuilder comments = new StringBuilder();
        pullRequest.getComments().stream()
                .filter(comment -> comment.getParent() == null && path.equals(comment.getPath()) && comment.getLine() == null)
                .forEach(comment -> comments.append(comment(request, pullRequest, comment)));
        return "<div class=\"file-part file-annotations-container\">" + annotations + "</div>\n"
                + "<button type=\"button\" class=\"file-part add-file-comment-trigger\">Comment on the file</button>\n"
                + "<ul class=\"file-part file-comments\">" + comments + "</ul>\n";
    }

    /**
     * What a line of the diff holds after its text: its number in the new version, the trigger of
     * a new comment on it, the annotations and the comments on it.
     */
    private static String lineParts(Request request, Store.PullRequest pullRequest, List<Store.Report> reports, String path,
            String[] line)
    {
        boolean removed = line[0].equals("-");
        String number = removed ? line[1] : line[2];
        String fileType = removed ? "FROM" : "TO";
        StringBuilder parts = new StringBuilder("<span class=\"line-number-to\">").append(line[2]).append("</span>")
                .append("<button type=\"button\" class=\"add-comment-trigger\">Comment</button>");
        if (!removed)
        {
            reports.forEach(report -> report.getAnnotations().stream()
                    .filter(annotation -> path.equals(annotation.path()) && number.equals(String.valueOf(annotation.line())))
                    .forEach(annotation -> parts.append(annotation(annotation))));
        }
        parts.append("<ul class=\"line-comments\">");
        pullRequest.getComments().stream()
                .filter(comment -> comment.getParent() == null && path.equals(comment.getPath())
                        && number.equals(String.valueOf(comment.getLine())) && fileType.equals(comment.getFileType()))
                .forEach(comment -> parts.append(comment(request, pullRequest, comment)));
        return parts.append("</ul>").toString();
    }

    private static String annotation(Store.Annotation annotation)
    {
        return "<div class=\"annotation\"><span class=\"annotation-severity\">" + severity(annotation) + "</span> "
                + "<span class=\"annotation-message\">" + Html.escape(annotation.message()) + "</span></div>";
    }

    /**
     * A comment with its text (a suggested change apart), its author, actions and likes, and its
     * replies.
     */
    private static String comment(Request request, Store.PullRequest pullRequest, Store.Comment comment)
    {
        String id = Long.toString(comment.getId());
        Matcher suggestion = SUGGESTION.matcher(comment.getText());
        String message = suggestion.find() ? (comment.getText().substring(0, suggestion.start())
                + comment.getText().substring(suggestion.end())).trim() : comment.getText();
        StringBuilder html = new StringBuilder("<li class=\"comment\" id=\"comment-").append(id).append("\" data-id=\"")
                .append(id).append("\" data-version=\"").append(comment.getVersion()).append("\"><div class=\"content\">")
                .append("<span class=\"user-name\">").append(Html.escape(comment.getAuthor())).append("</span>")
                .append("<div class=\"message\" data-text=\"").append(Html.escape(comment.getText())).append("\">")
                .append(Html.escape(message)).append("</div>");
        if (suggestion.find(0))
        {
            boolean applied = comment.isSuggestionApplied();
            html.append("<div class=\"suggestion-card\"><pre>").append(Html.escape(suggestion.group(1))).append("</pre>")
                    .append("<button type=\"button\" class=\"accept-suggestion\" data-id=\"").append(id).append("\"")
                    .append(applied ? " aria-disabled=\"true\"" : "").append(">Apply</button>")
                    .append(applied ? "<span class=\"suggestion-applied-lozenge\">Applied</span>" : "").append("</div>");
        }
        html.append("</div><div class=\"actions\"><button type=\"button\" class=\"reply\">Reply</button> ")
                .append("<button type=\"button\" class=\"edit\">Edit</button> ")
                .append("<button type=\"button\" class=\"delete\" data-toggle=\"#delete-repository-dialog\" ")
                .append("data-fill=\"#delete-comment-id\" data-value=\"").append(id).append("\">Delete</button></div>")
                .append("<div class=\"info\"><button type=\"button\" class=\"comment-likes-button\">")
                .append(comment.getLikes().contains(request.getUser().getName()) ? "Unlike" : "Like").append("</button>");
        List<String> likes = comment.getLikes();
        if (!likes.isEmpty())
        {
            html.append(" <span class=\"comment-likes-info\"><button type=\"button\" aria-controls=\"likes-").append(id)
                    .append("\" data-toggle=\"#likes-").append(id).append("\">").append(likes.size())
                    .append(likes.size() == 1 ? " like" : " likes").append("</button></span><div id=\"likes-").append(id)
                    .append("\" class=\"likes-dialog\" hidden><ul class=\"user-list\">");
            likes.forEach(name -> html.append("<li>").append(Html.escape(name)).append("</li>"));
            html.append("</ul></div>");
        }
        html.append("</div>");
        List<Store.Comment> replies = pullRequest.getComments().stream().filter(reply -> reply.getParent() == comment).toList();
        if (!replies.isEmpty())
        {
            html.append("<ul class=\"replies\">");
            replies.forEach(reply -> html.append(comment(request, pullRequest, reply)));
            html.append("</ul>");
        }
        return html.append("</li>").toString();
    }

    /**
     * The code insights dialog: a menu of the reports, the first one picked, and each report's
     * details and annotations for the page's script to show when it is picked.
     */
    private static String reports(Request request, Store.PullRequest pullRequest, List<Store.Report> reports)
    {
        StringBuilder items = new StringBuilder();
        StringBuilder details = new StringBuilder();
        for (Store.Report report : reports)
        {
            items.append("<li").append(items.length() == 0 ? " class=\"selected\"" : "")
                    .append("><div class=\"report-menu-item\"><span class=\"aui-icon aui-iconfont-addon\"></span> ")
                    .append("<span class=\"title\">").append(Html.escape(report.getTitle())).append("</span> ")
                    .append("<span class=\"aui-lozenge\">").append(report.getResult() == InsightResult.PASS ? "PASSED" : "FAILED")
                    .append("</span></div></li>");
            StringBuilder data = new StringBuilder();
            report.getData().forEach((name, value) -> data.append("<dt>").append(Html.escape(name)).append("</dt><dd>")
                    .append(Html.escape(value)).append("</dd>"));
            StringBuilder rows = new StringBuilder();
            for (Store.Annotation annotation : report.getAnnotations())
            {
                String link = url(request, pullRequest) + "/diff#" + Html.escape(annotation.path())
                        + (annotation.line() == null ? "" : "?T" + annotation.line());
                rows.append("<tr><td class=\"file-column\"><a href=\"").append(link).append("\"><span class=\"file-name\">")
                        .append(Html.escape(annotation.path())).append("</span>")
                        .append(annotation.line() == null ? "" : ":<span class=\"line-number\">" + annotation.line() + "</span>")
                        .append("</a></td><td class=\"message-column\"><span>").append(Html.escape(annotation.message()))
                        .append("</span></td><td class=\"severity-column\"><span class=\"severity-")
                        .append(annotation.severity().name()).append("\">").append(severity(annotation))
                        .append("</span></td></tr>");
            }
            details.append("<template class=\"report-detail\"><h1>").append(Html.escape(report.getTitle())).append("</h1><p>")
                    .append(Html.escape(report.getDetails())).append("</p><dl class=\"report-custom-data\">").append(data)
                    .append("</dl><table class=\"report-annotation-table\"><tbody>").append(rows)
                    .append("</tbody></table></template>\n");
        }
        return "<ul class=\"list\">" + items + "</ul>\n" + details;
    }

    private static Response addComment(Request request, Store.PullRequest pullRequest)
    {
        String text = text(request);
        if (text.isBlank())
        {
            return Response.error(400, "Enter a comment.");
        }
        Store.Comment parent = request.param("parent") == null ? null : pullRequest.getComment(Long.parseLong(request.param("parent")));
        String path = parent != null ? parent.getPath() : request.param("path");
        Integer line = parent != null ? parent.getLine()
                : request.param("line") == null ? null : Integer.valueOf(request.param("line"));
        String fileType = parent != null ? parent.getFileType() : request.param("fileType");
        pullRequest.addComment(request.getUser().getName(), text, path, line, fileType, parent);
        return Response.text("");
    }

    private static Response changeComment(Request request, Store.PullRequest pullRequest, Store.Comment comment, String action)
    {
        switch (action)
        {
            case "edit":
                // Any user may edit any comment, and the posted version is not compared with the
                // comment's own. Bitbucket Server lets only the author edit a comment and refuses
                // an edit made against an older version.
                if (text(request).isBlank())
                {
                    return Response.error(400, "Enter a comment.");
                }
                comment.setText(text(request));
                break;
            case "delete":
                // A comment is removed even when it has replies, unlike Bitbucket Server, which
                // refuses to delete a comment that has replies.
                pullRequest.removeComment(comment);
                break;
            case "like":
                comment.toggleLike(request.getUser().getName());
                break;
            default:
                return applySuggestion(request, pullRequest, comment);
        }
        return Response.text("");
    }

    /**
     * Commits the change a comment suggests to the pull request's source branch: the suggested
     * text in place of the line of the file's new version that the comment (or the one it replies
     * to) is on.
     */
    private static Response applySuggestion(Request request, Store.PullRequest pullRequest, Store.Comment comment)
    {
        Matcher suggestion = SUGGESTION.matcher(comment.getText());
        Store.Commit head = head(pullRequest.getFromRepository(), pullRequest.getFromBranch());
        if (!suggestion.find() || comment.isSuggestionApplied() || head == null || comment.getLine() == null
                || !"TO".equals(comment.getFileType()))
        {
            return Response.error(409, "This suggestion cannot be applied.");
        }
        List<String> lines = new ArrayList<>(lines(head, comment.getPath()));
        if (comment.getLine() > lines.size())
        {
            return Response.error(409, "This suggestion cannot be applied.");
        }
        lines.set(comment.getLine() - 1, suggestion.group(1));
        Store.Repository repository = pullRequest.getFromRepository();
        Store.Commit commit = repository.addCommit(head.getId(), request.getUser().getName(), text(request).trim(),
                Map.of(comment.getPath(), String.join("\n", lines) + "\n"));
        repository.addBranch(pullRequest.getFromBranch(), commit.getId());
        comment.setSuggestionApplied();
        return Response.text("");
    }

    /**
     * @return the newest commit of the source branch's history that the target branch holds too,
     *         or null when they share none
     */
    private static Store.Commit mergeBase(Store.PullRequest pullRequest)
    {
        Store.Commit source = head(pullRequest.getFromRepository(), pullRequest.getFromBranch());
        Store.Commit target = head(pullRequest.getRepository(), pullRequest.getToBranch());
        if (source == null || target == null)
        {
            return null;
        }
        List<Store.Commit> targetHistory = target.getHistory();
        return source.getHistory().stream().filter(targetHistory::contains).findFirst().orElse(null);
    }

    /**
     * @return the commits from {@code until} back to {@code since} (all of them, when null), newest
     *         first
     */
    private static List<Store.Commit> commits(Store.Commit since, Store.Commit until)
    {
        List<Store.Commit> commits = new ArrayList<>();
        for (Store.Commit commit : until == null ? List.<Store.Commit>of() : until.getHistory())
        {
            if (commit == since)
            {
                break;
            }
            commits.add(commit);
        }
        return commits;
    }

    private static Store.Commit head(Store.Repository repository, String branch)
    {
        return repository.getCommit(repository.getBranches().get(branch));
    }

    private static List<String> lines(Store.Commit commit, String path)
    {
        return CommitPages.lines(commit == null ? null : commit.getContent(path));
    }

    private static String severity(Store.Annotation annotation)
    {
        String name = annotation.severity().name();
        return name.charAt(0) + name.substring(1).toLowerCase();
    }

    private static String url(Request request, Store.PullRequest pullRequest)
    {
        return request.getHost().getContextPath() + Html.escape(RepositoryPages.base(pullRequest.getRepository()))
                + "/pull-requests/" + pullRequest.getId();
    }

    private static String text(Request request)
    {
        return request.param("text") == null ? "" : request.param("text");
    }
}

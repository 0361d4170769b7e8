// Stand-in for the server whose web UI the page objects drive: a repository's commits, a commit's
// diff with its changed files, the branches holding it and its builds, and one file's diff at a
// revision with the file's revision history.
package standin;

import com.atlassian.bitbucket.test.BuildStatusTestHelper;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

final class CommitPages
{
    private static final String REPO = "/projects/([^/]+)/repos/([^/]+)";
    private static final String HEADS = "refs/heads/";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("d MMM yyyy HH:mm", Locale.ENGLISH)
            .withZone(ZoneOffset.UTC);

    private CommitPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", REPO + "/commits/([0-9a-f]{40})", true, request -> RepositoryPages.withRepository(request,
                repository ->
                {
                    Store.Commit commit = repository.getCommit(request.group(3));
                    return commit == null ? Response.notFound(request) : commitPage(request, repository, commit);
                }));
        host.route("GET", REPO + "/diff/(.+)", true, request -> RepositoryPages.withRepository(request,
                repository -> fileDiffPage(request, repository, request.group(3))));
    }

    /**
     * The rows of the commits table: the commits up to the branch or commit named (the default
     * branch's head when none is), newest first.
     */
    static String rows(Request request, Store.Repository repository, String until)
    {
        Store.Commit head = resolve(repository, until);
        return rows(request, repository, head == null ? List.<Store.Commit>of() : head.getHistory());
    }

    /**
     * The commits table with the commits given, in that order.
     */
    static String table(Request request, Store.Repository repository, List<Store.Commit> commits)
    {
        return "<table class=\"commits-table\"><thead><tr><th>Author</th><th>Commit</th>"
                + "<th>Message</th><th>Date</th><th>Builds</th><th>Signature</th></tr></thead><tbody>"
                + rows(request, repository, commits) + "</tbody></table>";
    }

    /**
     * The rows of the commits table for the commits given, in that order.
     */
    static String rows(Request request, Store.Repository repository, List<Store.Commit> commits)
    {
        StringBuilder rows = new StringBuilder();
        for (Store.Commit commit : commits)
        {
            rows.append("<tr><td class=\"author\"><span class=\"user-avatar\"></span>").append(Html.escape(commit.getAuthor()))
                    .append("</td><td class=\"commit\"><a href=\"").append(commitUrl(request, repository, commit))
                    .append("\">").append(commit.getId(), 0, 11).append("</a>")
                    .append(commit.getMerged() == null ? "" : "<span class=\"merge-lozenge\">Merge</span>")
                    .append("</td><td class=\"message\">")
                    .append(Html.escape(commit.getMessage())).append("</td><td class=\"timestamp\">").append(time(commit))
                    .append("</td><td class=\"build-status-commit-list-col\">").append(buildIcon(commit, ""))
                    .append("</td><td class=\"signature\">").append(signature(commit)).append("</td></tr>\n");
        }
        return rows.toString();
    }

    /**
     * The commit named: a branch (with or without "refs/heads/") or a commit id; with none, the
     * default branch's head, or the newest commit while the repository has no branch.
     */
    static Store.Commit resolve(Store.Repository repository, String ref)
    {
        if (ref == null)
        {
            String branch = repository.getDefaultBranch();
            if (branch == null)
            {
                List<Store.Commit> commits = repository.getCommits();
                return commits.isEmpty() ? null : commits.get(0);
            }
            return repository.getCommit(repository.getBranches().get(branch));
        }
        String branch = ref.startsWith(HEADS) ? ref.substring(HEADS.length()) : ref;
        String head = repository.getBranches().get(branch);
        return repository.getCommit(head != null ? head : ref);
    }

    private static Response commitPage(Request request, Store.Repository repository, Store.Commit commit)
    {
        Store.Commit from = request.param("to") != null ? repository.getCommit(request.param("to")) : commit.getParent();
        List<String> branches = new ArrayList<>();
        repository.getBranches().forEach((name, head) ->
        {
            Store.Commit headCommit = repository.getCommit(head);
            if (headCommit != null && headCommit.getHistory().contains(commit))
            {
                branches.add(name);
            }
        });
        StringBuilder statuses = new StringBuilder();
        commit.getBuildStatuses().forEach((key, state) -> statuses.append("<li><span class=\"summary\" data-key=\"")
                .append(Html.escape(key)).append("\">").append(Html.escape(key)).append("</span>")
                .append(buildIcon(state)).append("</li>"));
        Map<String, String> values = RepositoryPages.repositoryValues(request, repository);
        values.put("diff", diff(request, repository, commit, from, commit.getChanges().keySet()));
        values.put("branchInfo", branchInfo(request, repository, branches));
        values.put("buildIcon", buildIcon(commit, " data-toggle=\"#build-status-dialog .aui-dialog2-content\""));
        values.put("buildStatuses", statuses.toString());
        return Response.page(request, "CommitPage", commit.getId().substring(0, 11), values);
    }

    /**
     * The diff view of the paths given, {@code ${diff}}: their file tree, the diff options, and
     * each file's changes from {@code from} (null: from nothing) to {@code commit}.
     */
    static String diff(Request request, Store.Repository repository, Store.Commit commit, Store.Commit from,
            Collection<String> paths)
    {
        StringBuilder tree = new StringBuilder();
        StringBuilder files = new StringBuilder();
        for (String path : paths)
        {
            tree.append("<li class=\"jstree-leaf\"><a href=\"#").append(Html.escape(path)).append("\">")
                    .append(Html.escape(path)).append("</a></li>");
            files.append(file(request, repository, commit, path, from == null ? null : from.getContent(path)));
        }
        return Pages.fragment("DiffTree", Map.of("tree", tree.toString(), "files", files.toString(),
                "diffView", Pages.fragment("DiffView", Map.of())));
    }

    /**
     * The changes a revision made to one file: the newest commit up to {@code until} (the default
     * branch's head when it is not given) that changed it, and the file's revision history.
     */
    private static Response fileDiffPage(Request request, Store.Repository repository, String path)
    {
        Store.Commit head = resolve(repository, request.param("until"));
        Store.Commit revision = head == null ? null : head.getHistory().stream()
                .filter(commit -> commit.getChanges().containsKey(path)).findFirst().orElse(null);
        if (revision == null)
        {
            return Response.notFound(request);
        }
        Store.Commit latest = resolve(repository, null);
        List<Store.Commit> revisions = (latest == null ? head : latest).getHistory().stream()
                .filter(commit -> commit.getChanges().containsKey(path)).toList();
        StringBuilder items = new StringBuilder();
        for (Store.Commit commit : revisions)
        {
            items.append("<li><a href=\"").append(request.getHost().getContextPath())
                    .append(Html.escape(RepositoryPages.base(repository) + "/diff/" + path + "?until=" + commit.getId()))
                    .append("\"><span class=\"commitid\">").append(commit.getId(), 0, 11).append("</span> ")
                    .append(Html.escape(commit.getMessage())).append("</a></li>");
        }
        Map<String, String> values = RepositoryPages.repositoryValues(request, repository);
        values.put("author", Html.escape(revision.getAuthor()));
        values.put("time", time(revision));
        values.put("commitId", revision.getId().substring(0, 11));
        values.put("revisions", items.toString());
        Store.Commit parent = revision.getParent();
        values.put("files", file(request, repository, revision, path, parent == null ? null : parent.getContent(path)));
        values.put("diffView", Pages.fragment("DiffView", Map.of()));
        return Response.page(request, "FileDiffPage", path, values);
    }

    /**
     * One changed file for the page's script to show: its toolbar and its lines, unified and side
     * by side, each line of a change numbered by that change in {@code data-change}.
     */
    private static String file(Request request, Store.Repository repository, Store.Commit commit, String path,
            String oldContent)
    {
        return file(request, repository, commit, path, oldContent, "", line -> "");
    }

    /**
     * One changed file, as above, with {@code fileParts} shown above its lines and, inside each
     * line, what {@code lineParts} gives for it (the line as {@link #diff} gives it); a binary file
     * (one holding a NUL) shows no lines but a notice, and so does a file with none.
     */
    static String file(Request request, Store.Repository repository, Store.Commit commit, String path,
            String oldContent, String fileParts, Function<String[], String> lineParts)
    {
        String newContent = commit.getContent(path);
        String type = oldContent == null ? "ADDED" : newContent == null ? "DELETED" : "MODIFIED";
        StringBuilder unified = new StringBuilder();
        StringBuilder from = new StringBuilder();
        StringBuilder to = new StringBuilder();
        int change = -1;
        char last = ' ';
        boolean binary = String.valueOf(oldContent).indexOf('\0') >= 0 || String.valueOf(newContent).indexOf('\0') >= 0;
        List<String[]> lines = binary ? List.of() : diff(lines(oldContent), lines(newContent));
        for (String[] line : lines)
        {
            char kind = line[0].charAt(0);
            if (kind != ' ' && last == ' ')
            {
                change++;
            }
            last = kind;
            String html = line(kind, kind == '-' ? line[1] : line[2], kind == '-' ? "FROM" : "TO", change, line[3],
                    lineParts.apply(line));
            unified.append(html);
            if (kind != '+')
            {
                from.append(kind == ' ' ? line(kind, line[1], "FROM", change, line[3], "") : html);
            }
            if (kind != '-')
            {
                to.append(html);
            }
        }
        return "<template class=\"diff-file\" data-path=\"" + Html.escape(path) + "\">\n"
                + "<div class=\"file-toolbar\"><span class=\"breadcrumbs\">" + Html.escape(path) + "</span> "
                + "<span class=\"change-type-lozenge\">" + type + "</span> <a class=\"source-view-link\" href=\""
                + request.getHost().getContextPath()
                + Html.escape(RepositoryPages.base(repository) + "/browse/" + path + "?at=" + commit.getId())
                + "\">View source</a></div>\n"
                + fileParts
                + (binary ? "<div class=\"file-part binary-container\">Binary file</div>\n" : lines.isEmpty()
                        ? "<div class=\"file-part message-content\">The file is empty.</div>\n" : "")
                + "<div class=\"content-view unified-diff\">" + unified + "</div>\n"
                + "<div class=\"content-view side-by-side-diff\"><div class=\"side-by-side-diff-editor-from\">" + from
                + "</div><div class=\"side-by-side-diff-editor-to\">" + to + "</div></div>\n</template>\n";
    }

    static String line(char kind, String number, String fileType, int change, String text, String parts)
    {
        String type = kind == '+' ? "ADDED" : kind == '-' ? "REMOVED" : "CONTEXT";
        return "<div class=\"line" + (kind == '+' ? " added" : kind == '-' ? " removed" : "") + "\""
                + (kind == ' ' ? "" : " data-change=\"" + change + "\"") + "><span class=\"line-number-marker\" data-line-number=\""
                + number + "\" data-line-type=\"" + type + "\" data-file-type=\"" + fileType + "\">" + number
                + "</span><pre>" + (text.isEmpty() ? " " : Html.escape(text)) + "</pre>" + parts + "</div>";
    }

    static List<String> lines(String content)
    {
        if (content == null || content.isEmpty())
        {
            return List.of();
        }
        return List.of((content.endsWith("\n") ? content.substring(0, content.length() - 1) : content).split("\n", -1));
    }

    /**
     * The lines of both versions in order, by the longest run of lines they share: each is
     * {kind (' ' kept, '-' removed, '+' added), old line number, new line number, text}.
     */
    static List<String[]> diff(List<String> a, List<String> b)
    {
        int[][] common = new int[a.size() + 1][b.size() + 1];
        for (int i = a.size() - 1; i >= 0; i--)
        {
            for (int j = b.size() - 1; j >= 0; j--)
            {
                common[i][j] = a.get(i).equals(b.get(j)) ? common[i + 1][j + 1] + 1
                        : Math.max(common[i + 1][j], common[i][j + 1]);
            }
        }
        List<String[]> lines = new ArrayList<>();
        int i = 0;
        int j = 0;
        while (i < a.size() || j < b.size())
        {
            if (i < a.size() && j < b.size() && a.get(i).equals(b.get(j)))
            {
                lines.add(new String[] {" ", Integer.toString(++i), Integer.toString(++j), a.get(i - 1)});
            }
            else if (i < a.size() && (j == b.size() || common[i + 1][j] >= common[i][j + 1]))
            {
                lines.add(new String[] {"-", Integer.toString(++i), "", a.get(i - 1)});
            }
            else
            {
                lines.add(new String[] {"+", "", Integer.toString(++j), b.get(j - 1)});
            }
        }
        return lines;
    }

    /**
     * The branches holding the commit: the one there is as a link, or several behind a dropdown.
     */
    private static String branchInfo(Request request, Store.Repository repository, List<String> branches)
    {
        String base = request.getHost().getContextPath() + RepositoryPages.base(repository) + "/commits?until=";
        if (branches.size() == 1)
        {
            return "<a class=\"branch-info-branch-single\" href=\"" + Html.escape(base + Html.encode(branches.get(0)))
                    + "\">" + Html.escape(branches.get(0)) + "</a>";
        }
        StringBuilder items = new StringBuilder();
        branches.forEach(branch -> items.append("<li><a class=\"branch-info-branch\" href=\"")
                .append(Html.escape(base + Html.encode(branch))).append("\">").append(Html.escape(branch)).append("</a></li>"));
        return "<button class=\"branch-info-dropdown-trigger\" type=\"button\" data-toggle=\"#branch-info-dropdown\">"
                + branches.size() + " branches</button><ul id=\"branch-info-dropdown\" hidden>" + items + "</ul>";
    }

    /**
     * The icon of a commit's builds: failed when one failed, else in progress, cancelled or unknown
     * when one is, in that order, else successful; nothing without builds.
     */
    static String buildIcon(Store.Commit commit, String attributes)
    {
        Map<String, BuildStatusTestHelper.State> statuses = commit.getBuildStatuses();
        if (statuses.isEmpty())
        {
            return "";
        }
        BuildStatusTestHelper.State state = Stream.of(BuildStatusTestHelper.State.FAILED, BuildStatusTestHelper.State.INPROGRESS,
                BuildStatusTestHelper.State.CANCELLED, BuildStatusTestHelper.State.UNKNOWN).filter(statuses::containsValue)
                .findFirst().orElse(BuildStatusTestHelper.State.SUCCESSFUL);
        return buildIcon(state).replace("<span ", "<span" + attributes + " ");
    }

    private static String buildIcon(BuildStatusTestHelper.State state)
    {
        return "<span class=\"build-icon " + state.name().toLowerCase() + "-build-icon\">" + state.name().toLowerCase()
                + "</span>";
    }

    /**
     * Whether the commit's signature is verified, with the dialog its button opens; nothing when it
     * is not signed.
     */
    private static String signature(Store.Commit commit)
    {
        if (commit.getVerified() == null)
        {
            return "";
        }
        String state = commit.getVerified() ? "verified" : "not-verified";
        return "<span class=\"commit-signature " + state + "\"><button type=\"button\" data-testid=\"commit-signature-dialog-button\""
                + " data-toggle=\"#signature-" + commit.getId() + "\">Signature</button><span id=\"signature-"
                + commit.getId() + "\" data-testid=\"commit-signature-dialog\" hidden>"
                + (commit.getVerified() ? "Verified signature" : "Signature not verified") + "</span></span>";
    }

    private static String commitUrl(Request request, Store.Repository repository, Store.Commit commit)
    {
        return request.getHost().getContextPath() + Html.escape(RepositoryPages.base(repository) + "/commits/" + commit.getId());
    }

    static String time(Store.Commit commit)
    {
        String shown = DATE.format(commit.getDate());
        return "<time datetime=\"" + commit.getDate() + "\" title=\"" + shown + "\">" + shown + "</time>";
    }
}

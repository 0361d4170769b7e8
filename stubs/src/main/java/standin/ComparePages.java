// Stand-in for the server whose web UI the page objects drive: the comparison of two branches of a
// repository, in its commits tab and its diff tab, from which a pull request is started; a branch
// that the repository lacks is shown as an error.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class ComparePages
{
    private static final String REPO = "/projects/([^/]+)/repos/([^/]+)";
    private static final String HEADS = "refs/heads/";

    private ComparePages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", REPO + "/compare(?:/(commits|diff))?", true, request -> RepositoryPages.withRepository(request,
                repository -> comparePage(request, repository, request.group(3) == null ? "commits" : request.group(3))));
    }

    /**
     * The commits of the source branch that the target branch lacks, newest first, or the changes
     * they make to the files; a branch not given is the default one. A pull request can be started
     * only while there are such commits.
     */
    private static Response comparePage(Request request, Store.Repository repository, String tab)
    {
        Store.Repository sourceRepository = PullRequestPages.picked(request, repository, "source");
        Store.Repository targetRepository = PullRequestPages.picked(request, repository, "target");
        String source = branch(sourceRepository, request.param("sourceBranch"));
        String target = branch(targetRepository, request.param("targetBranch"));
        Store.Commit sourceHead = CommitPages.resolve(sourceRepository, source);
        Store.Commit targetHead = CommitPages.resolve(targetRepository, target);
        List<Store.Commit> history = sourceHead == null ? List.of() : sourceHead.getHistory();
        List<Store.Commit> commits = new ArrayList<>(history);
        if (targetHead != null)
        {
            commits.removeAll(targetHead.getHistory());
        }
        String base = request.getHost().getContextPath() + RepositoryPages.base(repository) + "/compare/";
        String repositories = "&sourceRepoId=" + sourceRepository.getId() + "&targetRepoId=" + targetRepository.getId();
        String query = "?sourceBranch=" + Html.encode(source) + "&targetBranch=" + Html.encode(target) + repositories;
        Map<String, String> values = RepositoryPages.repositoryValues(request, repository);
        values.put("base", Html.escape(RepositoryPages.base(repository)));
        values.put("tab", tab);
        values.put("sourceSelector", PullRequestPages.branchSelector(request, repository, sourceRepository, "source", "sourceBranch", source));
        values.put("targetSelector", PullRequestPages.branchSelector(request, repository, targetRepository, "target", "targetBranch", target));
        values.put("swapUrl", Html.escape(base + tab + "?sourceBranch=" + Html.encode(target) + "&targetBranch="
                + Html.encode(source) + "&sourceRepoId=" + targetRepository.getId() + "&targetRepoId=" + sourceRepository.getId()));
        values.put("commitsUrl", Html.escape(base + "commits" + query));
        values.put("diffUrl", Html.escape(base + "diff" + query));
        values.put("from", Html.escape(source));
        values.put("to", Html.escape(target));
        values.put("sourceRepoId", Integer.toString(sourceRepository.getId()));
        values.put("targetRepoId", Integer.toString(targetRepository.getId()));
        values.put("disabled", commits.isEmpty() ? "disabled" : "");
        values.put("error", missing(sourceRepository, source) + missing(targetRepository, target));
        if (tab.equals("diff"))
        {
            TreeSet<String> paths = new TreeSet<>();
            commits.forEach(commit -> paths.addAll(commit.getChanges().keySet()));
            Store.Commit mergeBase = history.size() > commits.size() ? history.get(commits.size()) : null;
            values.put("content", CommitPages.diff(request, repository, sourceHead, mergeBase, paths));
        }
        else
        {
            values.put("content", CommitPages.table(request, repository, commits));
        }
        return Response.page(request, "ComparePage", "Compare", values);
    }

    /**
     * @return the error shown when the repository has no such branch, else nothing
     */
    private static String missing(Store.Repository repository, String branch)
    {
        return repository.getBranches().containsKey(branch) ? "" : "<div class=\"aui-message aui-message-error branch-compare-errors\">"
                + Html.escape(repository.getName() + " has no branch " + branch + ".") + "</div>";
    }

    /**
     * @return the branch a ref names, without "refs/heads/"; the default branch for none
     */
    static String branch(Store.Repository repository, String ref)
    {
        if (ref == null || ref.isEmpty())
        {
            return repository.getDefaultBranch() == null ? "" : repository.getDefaultBranch();
        }
        return ref.startsWith(HEADS) ? ref.substring(HEADS.length()) : ref;
    }
}

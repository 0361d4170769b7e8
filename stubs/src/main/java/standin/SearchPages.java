// Stand-in for the server whose web UI the page objects drive: the header's quick search, which
// suggests repositories by name and commits by hash, and the code search over the files of every
// repository.
package standin;

import java.util.Locale;
import java.util.Map;

final class SearchPages
{
    private static final String SEARCH = "/plugins/servlet/search";

    private SearchPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", SEARCH + "/quick", true, SearchPages::quickResults);
        host.route("GET", SEARCH, true, SearchPages::codeResults);
    }

    /**
     * The items of the quick search dialog: repositories whose name holds the term, then commits
     * at a branch head whose hash starts with it.
     */
    private static Response quickResults(Request request)
    {
        String term = term(request);
        String context = request.getHost().getContextPath();
        StringBuilder items = new StringBuilder();
        for (Store.Repository repository : request.getStore().getRepositories())
        {
            if (!term.isEmpty() && repository.getName().toLowerCase(Locale.ROOT).contains(term))
            {
                items.append("<li class=\"repository\"><a class=\"repository-link\" href=\"").append(context)
                        .append(RepositoryPages.base(repository)).append("/browse\" data-project-key=\"")
                        .append(Html.escape(repository.getProject().getKey())).append("\" data-repository-slug=\"")
                        .append(Html.escape(repository.getSlug())).append("\">")
                        .append(Html.escape(repository.getName())).append("</a></li>\n");
            }
        }
        for (Store.Repository repository : request.getStore().getRepositories())
        {
            for (String commit : repository.getBranches().values())
            {
                if (!term.isEmpty() && commit.startsWith(term))
                {
                    items.append("<li class=\"commit\"><a class=\"commit-link\" href=\"").append(context)
                            .append(RepositoryPages.base(repository)).append("/commits\" data-commit-id=\"")
                            .append(Html.escape(commit)).append("\">").append(Html.escape(commit))
                            .append("</a></li>\n");
                }
            }
        }
        return Response.text(items.toString());
    }

    /**
     * The results page: each file, of any repository, whose content holds the term.
     */
    private static Response codeResults(Request request)
    {
        String term = term(request);
        String context = request.getHost().getContextPath();
        StringBuilder results = new StringBuilder();
        // Every repository in the store is searched, whatever the logged-in user may read, unlike
        // the real server, whose code search gives results only from repositories the user has
        // access to.
        for (Store.Repository repository : request.getStore().getRepositories())
        {
            for (Map.Entry<String, String> file : repository.getFiles().entrySet())
            {
                if (!term.isEmpty() && file.getValue().toLowerCase(Locale.ROOT).contains(term))
                {
                    results.append("<li class=\"code-search-result\"><a class=\"code-search-filename\" href=\"")
                            .append(context).append(RepositoryPages.base(repository)).append("/browse/")
                            .append(Html.escape(file.getKey())).append("\">").append(Html.escape(file.getKey()))
                            .append("</a><div class=\"code-search-repository\">")
                            .append(Html.escape(repository.getName())).append("</div></li>\n");
                }
            }
        }
        return Response.page(request, "SearchResultsPage", "Search", Map.of("results", results.toString(),
                "term", Html.escape(request.param("q") == null ? "" : request.param("q"))));
    }

    private static String term(Request request)
    {
        String term = request.param("q");
        return term == null ? "" : term.trim().toLowerCase(Locale.ROOT);
    }
}

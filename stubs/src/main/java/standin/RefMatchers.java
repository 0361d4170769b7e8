// Stand-in for the server whose web UI the page objects drive: the ref matcher selector of its
// settings forms, which picks the branches a rule applies to, and the display of a saved matcher.
package standin;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

final class RefMatchers
{
    private RefMatchers()
    {
    }

    /**
     * A selector whose radio {@code <name>-type} posts the kind of matcher picked and whose field
     * {@code <name>-<kind>} posts its branch, pattern or branch type; its branch field searches the
     * repository's branches.
     */
    static String selector(Store.Repository repository, String name, String testId)
    {
        return selector(repository.getBranches().keySet(), name, testId, null);
    }

    /**
     * A selector as above whose branch field searches these branches, with the matcher
     * {@code picked} (null for none) chosen.
     */
    static String selector(Collection<String> branchNames, String name, String testId, Store.RefMatcher picked)
    {
        StringBuilder branches = new StringBuilder();
        branchNames.forEach(branch -> branches.append("<li data-value=\"")
                .append(Html.escape(branch)).append("\">").append(Html.escape(branch)).append("</li>"));
        StringBuilder models = new StringBuilder();
        BranchPages.TYPES.keySet().forEach(type -> models.append("<li class=\"branch-model-selector__option\">")
                .append("<span class=\"model-name\">").append(Html.escape(type)).append("</span></li>"));
        Map<String, String> values = new HashMap<>();
        values.put("name", Html.escape(name));
        values.put("testId", Html.escape(testId));
        values.put("branches", branches.toString());
        values.put("models", models.toString());
        if (picked != null)
        {
            values.put(picked.type(), "checked");
            values.put(picked.type() + "-value", Html.escape(picked.value()));
        }
        return Pages.fragment("RefMatcherSelector", values);
    }

    /**
     * @return the matcher the selector {@code name} posted, or null when none was picked
     */
    static Store.RefMatcher read(Request request, String name)
    {
        String type = request.param(name + "-type");
        if (type == null || type.isEmpty())
        {
            return null;
        }
        String value = request.param(name + "-" + type);
        return new Store.RefMatcher(type, "ANY_REF".equals(type) || value == null ? "" : value.trim());
    }

    /**
     * @return whether the matcher names what its kind needs: any branch, or a branch, pattern or
     *         branch type
     */
    static boolean isComplete(Store.RefMatcher matcher)
    {
        return "ANY_REF".equals(matcher.type()) || !matcher.value().isEmpty();
    }

    /**
     * A saved matcher as its list shows it; nothing for none.
     */
    static String display(Store.RefMatcher matcher)
    {
        if (matcher == null)
        {
            return "";
        }
        String text = "ANY_REF".equals(matcher.type()) ? "All branches" : matcher.value();
        return "<span class=\"ref-match\" data-test-value=\"" + Html.escape(matcher.type()) + "\"><span class=\"pattern\">"
                + Html.escape(text) + "</span></span>";
    }
}

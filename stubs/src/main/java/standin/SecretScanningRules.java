// Stand-in for the server whose web UI the page objects drive: the global secret-scanning rules,
// each a name with a pattern for the lines and one for the paths that hold a secret.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class SecretScanningRules
{
    private final Map<Integer, Rule> rules = new TreeMap<>();
    private int nextId = 1;

    SecretScanningRules()
    {
    }

    /**
     * @return the new rule's id
     */
    public synchronized int add(String name, String lineRegex, String pathRegex)
    {
        int id = nextId++;
        rules.put(id, new Rule(id, name, lineRegex, pathRegex));
        return id;
    }

    public synchronized Rule get(int id)
    {
        return rules.get(id);
    }

    public synchronized void update(int id, String name, String lineRegex, String pathRegex)
    {
        rules.computeIfPresent(id, (key, rule) -> new Rule(id, name, lineRegex, pathRegex));
    }

    public synchronized void remove(int id)
    {
        rules.remove(id);
    }

    /**
     * @param filter what the names must hold, in any case
     * @param order "asc" or "desc" to sort by name, else the order the rules were added in
     */
    public synchronized List<Rule> find(String filter, String order)
    {
        List<Rule> found = new ArrayList<>();
        for (Rule rule : rules.values())
        {
            if (rule.name().toLowerCase().contains(filter.toLowerCase()))
            {
                found.add(rule);
            }
        }
        Comparator<Rule> byName = Comparator.comparing(rule -> rule.name().toLowerCase());
        if ("asc".equals(order) || "desc".equals(order))
        {
            found.sort("asc".equals(order) ? byName : byName.reversed());
        }
        return found;
    }

    /**
     * A rule; a pattern it does not have is empty.
     */
    public record Rule(int id, String name, String lineRegex, String pathRegex)
    {
    }
}

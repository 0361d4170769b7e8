// Stand-in for the server whose web UI the page objects drive: one request to the host stand-in.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * The path after the context path, the query and form parameters, and the logged-in user.
 */
public final class Request
{
    static final String SESSION_COOKIE = "STANDINSESSION";

    private final HostServer host;
    private final String method;
    private final String path;
    private final String query;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final String session;
    private Matcher match;

    Request(HostServer host, HttpExchange exchange, String path) throws IOException
    {
        this.host = host;
        this.method = exchange.getRequestMethod();
        this.path = path;
        this.query = exchange.getRequestURI().getRawQuery();
        parse(query);
        if ("POST".equals(method))
        {
            parse(HostServer.read(exchange.getRequestBody()));
        }
        String found = null;
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList()))
        {
            for (String cookie : header.split(";\\s*"))
            {
                if (cookie.startsWith(SESSION_COOKIE + "="))
                {
                    found = cookie.substring(SESSION_COOKIE.length() + 1);
                }
            }
        }
        this.session = found;
    }

    private void parse(String encoded)
    {
        if (encoded == null || encoded.isEmpty())
        {
            return;
        }
        for (String pair : encoded.split("&"))
        {
            String[] keyValue = pair.split("=", 2);
            String key = URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8);
            String value = keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "";
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    void setMatch(Matcher match)
    {
        this.match = match;
    }

    public HostServer getHost()
    {
        return host;
    }

    public Store getStore()
    {
        return host.getStore();
    }

    public String getMethod()
    {
        return method;
    }

    public String getPath()
    {
        return path;
    }

    /**
     * @return the path with its query, as the request had it
     */
    public String getPathAndQuery()
    {
        return query == null ? path : path + "?" + query;
    }

    /**
     * @return a group of the route's path pattern, decoded
     */
    public String group(int index)
    {
        String value = match.group(index);
        return value == null ? null : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    /**
     * @return the first value of a query or form parameter, or null
     */
    public String param(String name)
    {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public List<String> params(String name)
    {
        return params.getOrDefault(name, Collections.emptyList());
    }

    /**
     * @return the logged-in user, or null
     */
    public Store.User getUser()
    {
        return session == null ? null : getStore().sessionUser(session);
    }

    /**
     * @return whether this session has entered its password again for the administration pages
     */
    public boolean hasWebSudo()
    {
        return session != null && getStore().hasWebSudo(session);
    }

    boolean grantWebSudo(String password)
    {
        return session != null && getStore().grantWebSudo(session, password);
    }
}

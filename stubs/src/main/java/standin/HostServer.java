// Stand-in for the server whose web UI the page objects drive. It is not a second server: a small
// HTTP server on 127.0.0.1 that serves one plain page per screen a job visits, computed from what
// callers seed and what forms post, kept in memory.
package standin;

import com.atlassian.pageobjects.Defaults;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Starts once per JVM and product, at a free port under the context path of the product's
 * {@link Defaults}, and points the setting {@code baseurl.<instanceId>} at itself.
 */
public final class HostServer
{
    private static final Map<String, HostServer> instances = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final String contextPath;
    private final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private final boolean mirror;
    private String hostName = "127.0.0.1";

    private HostServer(String contextPath, boolean mirror) throws IOException
    {
        this.contextPath = contextPath;
        this.mirror = mirror;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        CorePages.register(this);
        MirrorPages.register(this);
        MeshPages.register(this);
        AdminPages.register(this);
        RateLimitPages.register(this);
        SecretScanningPages.register(this);
        ProjectPages.register(this);
        DashboardPages.register(this);
        AccountPages.register(this);
        JiraPages.register(this);
        SetupPages.register(this);
        ApplinksPages.register(this);
        AccessTokenPages.register(this);
        RepositoryPages.register(this);
        RepositorySettingsPages.register(this);
        MergeStrategyPages.register(this);
        HookPages.register(this);
        WatchPages.register(this);
        RepositoryListPages.register(this);
        BranchPages.register(this);
        CommitPages.register(this);
        PullRequestPages.register(this);
        PullRequestReviewPages.register(this);
        PullRequestActionPages.register(this);
        ComparePages.register(this);
        WebhookPages.register(this);
        SearchPages.register(this);
        ImportPages.register(this);
        RepositoryManagementPages.register(this);
        UserAdminPages.register(this);
        BuildPages.register(this);
        DefaultTaskPages.register(this);
        PermissionPages.register(this);
        AuditPages.register(this);
        BranchPermissionPages.register(this);
        ProjectSettingsPages.register(this);
        server.start();
    }

    public static HostServer start(Class<?> productClass)
    {
        return start(productClass, false);
    }

    /**
     * Starts the stand-in of a mirror server, with a store of its own: it serves the mirror's setup
     * and notification pages and registers with the host whose URL its setup names.
     */
    public static HostServer startMirror(Class<?> productClass)
    {
        return start(productClass, true);
    }

    /**
     * Starts a second host of the product on its own port, with a store of its own: an application
     * to link to. The browser reaches it as localhost, which keeps its session cookie apart from the
     * first host's.
     */
    public static synchronized HostServer startRemote(Class<?> productClass)
    {
        if (!instances.containsKey("remote"))
        {
            try
            {
                HostServer remote = new HostServer(productClass.getAnnotation(Defaults.class).contextPath(), false);
                remote.hostName = "localhost";
                instances.put("remote", remote);
            }
            catch (IOException e)
            {
                throw new IllegalStateException("Cannot start the remote host stand-in", e);
            }
        }
        return instances.get("remote");
    }

    private static synchronized HostServer start(Class<?> productClass, boolean mirror)
    {
        Defaults defaults = productClass.getAnnotation(Defaults.class);
        HostServer instance = instances.get(defaults.instanceId());
        if (instance == null)
        {
            try
            {
                instance = new HostServer(defaults.contextPath(), mirror);
            }
            catch (IOException e)
            {
                throw new IllegalStateException("Cannot start the host stand-in", e);
            }
            instances.put(defaults.instanceId(), instance);
            System.setProperty("baseurl." + defaults.instanceId(), instance.getBaseUrl());
        }
        return instance;
    }

    /**
     * @return the running host at the base URL, or null
     */
    static HostServer at(String baseUrl)
    {
        return instances.values().stream()
                .filter(host -> host.getBaseUrl().equals(baseUrl.replaceAll("/+$", "")))
                .findFirst()
                .orElse(null);
    }

    public String getBaseUrl()
    {
        return "http://" + hostName + ":" + server.getAddress().getPort() + contextPath;
    }

    public String getContextPath()
    {
        return contextPath;
    }

    public Store getStore()
    {
        return store;
    }

    public boolean isMirror()
    {
        return mirror;
    }

    /**
     * Serves requests whose path, after the context path, matches the pattern (a regular
     * expression; its groups reach the handler as {@link Request#group(int)}).
     */
    public void route(String method, String pathPattern, boolean loginRequired, Handler handler)
    {
        routes.add(new Route(method, pathPattern, loginRequired, handler));
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try (exchange)
        {
            Response response = respond(exchange);
            byte[] body = response.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
            if (response.location != null)
            {
                exchange.getResponseHeaders().set("Location", response.location.startsWith("/")
                        ? contextPath + response.location : response.location);
            }
            if (response.cookie != null)
            {
                exchange.getResponseHeaders().add("Set-Cookie", response.cookie);
            }
            exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
            if (body.length > 0)
            {
                try (OutputStream out = exchange.getResponseBody())
                {
                    out.write(body);
                }
            }
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    private Response respond(HttpExchange exchange) throws IOException
    {
        URI uri = exchange.getRequestURI();
        String path = uri.getRawPath();
        if (!path.startsWith(contextPath))
        {
            return Response.notFound(null);
        }
        path = path.substring(contextPath.length());
        if (path.startsWith("/static/"))
        {
            return Response.staticFile(path.substring("/static/".length()));
        }
        Request request = new Request(this, exchange, path);
        for (Route route : routes)
        {
            if (route.matches(exchange.getRequestMethod(), path, request))
            {
                if (route.loginRequired && request.getUser() == null)
                {
                    return Response.redirect("/login?next=" + Html.encode(path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())));
                }
                return route.handler.handle(request);
            }
        }
        return Response.notFound(request);
    }

    static String read(InputStream in) throws IOException
    {
        try (in)
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Answers one kind of request.
     */
    public interface Handler
    {
        Response handle(Request request);
    }

    private static final class Route
    {
        private final String method;
        private final java.util.regex.Pattern pattern;
        private final boolean loginRequired;
        private final Handler handler;

        private Route(String method, String pathPattern, boolean loginRequired, Handler handler)
        {
            this.method = method;
            this.pattern = java.util.regex.Pattern.compile(pathPattern);
            this.loginRequired = loginRequired;
            this.handler = handler;
        }

        private boolean matches(String requestMethod, String path, Request request)
        {
            java.util.regex.Matcher matcher = pattern.matcher(path);
            if (!method.equals(requestMethod) || !matcher.matches())
            {
                return false;
            }
            request.setMatch(matcher);
            return true;
        }
    }
}

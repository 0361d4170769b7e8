// Stand-in for the server whose web UI the page objects drive: what the host stand-in answers.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * A page, a redirect, plain text, an image or a static file.
 */
public final class Response
{
    final int status;
    final String body;
    final String contentType;
    String location;
    String cookie;

    private Response(int status, String body, String contentType)
    {
        this.status = status;
        this.body = body;
        this.contentType = contentType;
    }

    /**
     * @param path where to go, after the context path, or an absolute URL
     */
    public static Response redirect(String path)
    {
        Response response = new Response(302, "", "text/plain");
        response.location = path;
        return response;
    }

    /**
     * A page from its template, inside the common layout.
     *
     * @see Pages#render
     */
    public static Response page(Request request, String template, String title, Map<String, String> values)
    {
        return page(request, 200, template, title, values);
    }

    public static Response page(Request request, int status, String template, String title, Map<String, String> values)
    {
        return new Response(status, Pages.render(request, template, title, values), "text/html; charset=utf-8");
    }

    /**
     * A part of a page, for a script to put in place.
     */
    public static Response fragment(String html)
    {
        return new Response(200, html, "text/html; charset=utf-8");
    }

    /**
     * A refusal, for a script to show.
     */
    public static Response error(int status, String message)
    {
        return new Response(status, message, "text/plain; charset=utf-8");
    }

    /**
     * Plain text, which the browser shows as it is.
     */
    public static Response text(String body)
    {
        return new Response(200, body, "text/plain; charset=utf-8");
    }

    /**
     * An SVG image.
     */
    public static Response image(String svg)
    {
        return new Response(200, svg, "image/svg+xml");
    }

    static Response notFound(Request request)
    {
        return new Response(404, Pages.render(request, "ErrorPage", "Page not found",
                Map.of("status", "404", "message", "The page you are looking for does not exist.")),
                "text/html; charset=utf-8");
    }

    static Response staticFile(String name) throws IOException
    {
        String resource = name.equals("jquery.js") ? "META-INF/resources/webjars/jquery/3.7.1/jquery.min.js"
                : "standin/" + name;
        InputStream in = Response.class.getClassLoader().getResourceAsStream(resource);
        if (in == null)
        {
            return new Response(404, "", "text/plain");
        }
        String type = name.endsWith(".js") ? "application/javascript" : name.endsWith(".css") ? "text/css" : "text/plain";
        return new Response(200, HostServer.read(in), type);
    }

    /**
     * Starts a session for the user with this response.
     */
    public Response withSession(String session)
    {
        cookie = Request.SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly";
        return this;
    }
}

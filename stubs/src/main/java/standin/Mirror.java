// Stand-in for the server whose web UI the page objects drive: a mirror server registered with it,
// or still asking to be, with its nodes and settings.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A mirror is a request until an administrator approves it; its pages live under
 * {@code /plugins/servlet/admin/mirrors/<type>/<id>}.
 */
public final class Mirror
{
    public static final String TYPE = "mirror";

    private final String id;
    private final String requestId;
    private final String name;
    private final String baseUrl;
    private final List<Node> nodes = new CopyOnWriteArrayList<>();
    private volatile boolean approved;
    private volatile boolean debugLogging;
    private volatile boolean profiling;

    Mirror(String id, String requestId, String name, String baseUrl)
    {
        this.id = id;
        this.requestId = requestId;
        this.name = name;
        this.baseUrl = baseUrl;
    }

    public String getId()
    {
        return id;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public String getName()
    {
        return name;
    }

    public String getBaseUrl()
    {
        return baseUrl;
    }

    public boolean isApproved()
    {
        return approved;
    }

    public Mirror approve()
    {
        approved = true;
        return this;
    }

    /**
     * Makes the mirror a request again, to be approved anew.
     */
    Mirror withdrawApproval()
    {
        approved = false;
        return this;
    }

    public Node addNode(String name, boolean online)
    {
        Node node = new Node(name, online);
        nodes.add(node);
        return node;
    }

    public List<Node> getNodes()
    {
        return new ArrayList<>(nodes);
    }

    Node getNode(String name)
    {
        return nodes.stream().filter(node -> node.name.equals(name)).findFirst().orElse(null);
    }

    public boolean isDebugLogging()
    {
        return debugLogging;
    }

    public boolean isProfiling()
    {
        return profiling;
    }

    void setLogging(boolean debugLogging, boolean profiling)
    {
        this.debugLogging = debugLogging;
        this.profiling = profiling;
    }

    /**
     * A server of the mirror; a support zip can be made of it while it is online.
     */
    public static final class Node
    {
        private final String name;
        private final boolean online;
        private volatile String supportZip;

        private Node(String name, boolean online)
        {
            this.name = name;
            this.online = online;
        }

        public String getName()
        {
            return name;
        }

        public boolean isOnline()
        {
            return online;
        }

        /**
         * @return what the node's support zip holds, or null before one is made
         */
        public String getSupportZip()
        {
            return supportZip;
        }

        void setSupportZip(String supportZip)
        {
            this.supportZip = supportZip;
        }
    }
}

// Stand-in for the server whose web UI the page objects drive: a node of its git storage mesh.
package standin;

/**
 * A mesh node; its availability zone can be changed only while it is online.
 */
public final class MeshNode
{
    private final String name;
    private final String url;
    private final String availabilityZone;
    private final boolean online;

    MeshNode(String name, String url, String availabilityZone, boolean online)
    {
        this.name = name;
        this.url = url;
        this.availabilityZone = availabilityZone;
        this.online = online;
    }

    public String getName()
    {
        return name;
    }

    public String getUrl()
    {
        return url;
    }

    public String getAvailabilityZone()
    {
        return availabilityZone;
    }

    public boolean isOnline()
    {
        return online;
    }
}

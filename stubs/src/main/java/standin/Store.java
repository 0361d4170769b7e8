// Stand-in for the server whose web UI the page objects drive: what it keeps, in memory, and the
// API callers seed it through.
package standin;

import com.atlassian.bitbucket.test.DefaultFuncTestData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Users and sessions. It starts with the admin and the regular user of {@link DefaultFuncTestData}.
 */
public final class Store
{
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private volatile boolean signUpEnabled;

    Store()
    {
        addUser(DefaultFuncTestData.getAdminUser(), "Administrator", "admin@example.com",
                DefaultFuncTestData.getAdminPassword());
        addUser(DefaultFuncTestData.getRegularUser(), "Regular User", "user@example.com",
                DefaultFuncTestData.getRegularUserPassword());
    }

    public User addUser(String name, String displayName, String email, String password)
    {
        User user = new User(name, displayName, email, password);
        users.put(name, user);
        return user;
    }

    public User getUser(String name)
    {
        return name == null ? null : users.get(name);
    }

    public boolean isSignUpEnabled()
    {
        return signUpEnabled;
    }

    public void setSignUpEnabled(boolean signUpEnabled)
    {
        this.signUpEnabled = signUpEnabled;
    }

    /**
     * @return a new session for the user, or null when the password is wrong
     */
    String logIn(String name, String password)
    {
        User user = getUser(name);
        if (user == null || !user.password.equals(password))
        {
            return null;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, name);
        return session;
    }

    User sessionUser(String session)
    {
        return getUser(sessions.get(session));
    }

    public static final class User
    {
        private final String name;
        private final String displayName;
        private final String email;
        private final String password;

        private User(String name, String displayName, String email, String password)
        {
            this.name = name;
            this.displayName = displayName;
            this.email = email;
            this.password = password;
        }

        public String getName()
        {
            return name;
        }

        public String getDisplayName()
        {
            return displayName;
        }

        public String getEmail()
        {
            return email;
        }
    }
}

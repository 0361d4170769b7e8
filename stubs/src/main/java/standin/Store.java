// Stand-in for the server whose web UI the page objects drive: what it keeps, in memory, and the
// API callers seed it through.
package standin;

import com.atlassian.bitbucket.test.DefaultFuncTestData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Users, sessions, projects and their repositories. It starts with the admin and the regular user of {@link DefaultFuncTestData}.
 */
public final class Store
{
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Project> projects = new ConcurrentHashMap<>();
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

    public Project addProject(String key, String name, String description)
    {
        Project project = new Project(key, name, description);
        projects.put(key, project);
        return project;
    }

    public Project getProject(String key)
    {
        return key == null ? null : projects.get(key);
    }

    /**
     * @return the projects, by name
     */
    public List<Project> getProjects()
    {
        List<Project> list = new ArrayList<>(projects.values());
        list.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        return list;
    }

    public void removeProject(String key)
    {
        projects.remove(key);
    }

    /**
     * Files the project under a new key.
     */
    public synchronized void changeProjectKey(Project project, String newKey)
    {
        projects.remove(project.key);
        project.key = newKey;
        projects.put(newKey, project);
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

    public static final class Project
    {
        private volatile String key;
        private final Map<String, Repository> repositories = new ConcurrentHashMap<>();
        private volatile String name;
        private volatile String description;

        private Project(String key, String name, String description)
        {
            this.key = key;
            this.name = name;
            this.description = description;
        }

        public String getKey()
        {
            return key;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getDescription()
        {
            return description;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }

        /**
         * @return the new repository, whose slug is its name in lower case with dashes for spaces
         */
        public Repository addRepository(String name)
        {
            Repository repository = new Repository(this, name);
            repositories.put(repository.slug, repository);
            return repository;
        }

        public Repository getRepository(String slug)
        {
            return slug == null ? null : repositories.get(slug);
        }

        /**
         * @return the repositories, by name
         */
        public List<Repository> getRepositories()
        {
            List<Repository> list = new ArrayList<>(repositories.values());
            list.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
            return list;
        }

        public void removeRepository(String slug)
        {
            repositories.remove(slug);
        }
    }

    public static final class Repository
    {
        private final Project project;
        private final String name;
        private final String slug;
        private final Map<String, String> files = new TreeMap<>();
        private final List<Shortcut> shortcuts = new ArrayList<>();
        private int lastShortcutId;

        private Repository(Project project, String name)
        {
            this.project = project;
            this.name = name;
            this.slug = name.toLowerCase().replace(' ', '-');
        }

        public Project getProject()
        {
            return project;
        }

        public String getName()
        {
            return name;
        }

        public String getSlug()
        {
            return slug;
        }

        /**
         * @return the files of the default branch, by path ("dir/file.txt") to content
         */
        public synchronized Map<String, String> getFiles()
        {
            return new TreeMap<>(files);
        }

        public synchronized void addFile(String path, String content)
        {
            files.put(path, content);
        }

        /**
         * @return the new shortcut of the repository's sidebar, numbered after the last one
         */
        public synchronized Shortcut addShortcut(String url, String label)
        {
            Shortcut shortcut = new Shortcut(++lastShortcutId, url, label);
            shortcuts.add(shortcut);
            return shortcut;
        }

        /**
         * @return the sidebar's shortcuts, in the order they were added
         */
        public synchronized List<Shortcut> getShortcuts()
        {
            return new ArrayList<>(shortcuts);
        }

        /**
         * @return the shortcut with that number, or null
         */
        public synchronized Shortcut getShortcut(int id)
        {
            return shortcuts.stream().filter(shortcut -> shortcut.id == id).findFirst().orElse(null);
        }

        public synchronized void removeShortcut(int id)
        {
            shortcuts.removeIf(shortcut -> shortcut.id == id);
        }
    }

    /**
     * A link in a repository's sidebar.
     */
    public static final class Shortcut
    {
        private final int id;
        private volatile String url;
        private volatile String label;

        private Shortcut(int id, String url, String label)
        {
            this.id = id;
            this.url = url;
            this.label = label;
        }

        public int getId()
        {
            return id;
        }

        public String getUrl()
        {
            return url;
        }

        public String getLabel()
        {
            return label;
        }

        public void set(String url, String label)
        {
            this.url = url;
            this.label = label;
        }
    }
}

// Stand-in for the server whose web UI the page objects drive: what it keeps, in memory, and the
// API callers seed it through.
package standin;

import com.atlassian.bitbucket.codeinsights.annotation.AnnotationSeverity;
import com.atlassian.bitbucket.codeinsights.report.InsightResult;
import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.bitbucket.test.BuildStatusTestHelper;
import com.atlassian.bitbucket.test.DefaultFuncTestData;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Users with their keys and groups, sessions, password reset tokens, projects, their repositories
 * with their labels and watchers, the repositories' commits and pull requests, the system signing
 * key, application links, access tokens with their expiry policy, webhooks, mirrors and mesh nodes.
 * It starts with the admin and the regular user of {@link DefaultFuncTestData}.
 */
public final class Store
{
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Project> projects = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> groups = new TreeMap<>();
    private final Set<String> webSudoSessions = ConcurrentHashMap.newKeySet();
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private final Map<String, String> navLinks = new LinkedHashMap<>();
    private final List<String> sentMails = new ArrayList<>();
    private final RateLimits rateLimits = new RateLimits();
    private final SecretScanningRules secretScanningRules = new SecretScanningRules();
    private final Map<String, String> passwordResetTokens = new ConcurrentHashMap<>(); // user name to token
    private final List<Applink> applinks = new CopyOnWriteArrayList<>();
    private final Map<String, String> cloudConnections = new ConcurrentSkipListMap<>(); // name to status
    private final Map<String, List<AccessToken>> accessTokens = new ConcurrentHashMap<>(); // owner to tokens
    private final AtomicLong nextAccessTokenId = new AtomicLong(1);
    private volatile Integer accessTokenMaxExpiryDays;
    private final Map<String, List<Webhook>> webhooks = new ConcurrentHashMap<>(); // owner to webhooks
    private final AtomicLong nextWebhookId = new AtomicLong(1);
    private final Map<String, List<BranchRestriction>> branchRestrictions = new ConcurrentHashMap<>(); // owner to them
    private volatile boolean signUpEnabled;
    private volatile String systemSigningPublicKey;
    private volatile SetupStep setupStep = SetupStep.DONE;
    private volatile Database externalDatabase;
    private volatile List<String> crossgradeApps = List.of();
    private volatile int applinksListVersion = 3;
    private final Set<String> applinksOnboarded = ConcurrentHashMap.newKeySet(); // users the new list onboarded
    private final Map<String, Mirror> mirrors = new ConcurrentHashMap<>();
    private final AtomicInteger mirrorIds = new AtomicInteger();
    private volatile Mirror registration;
    private volatile String upstreamUrl;
    private final List<MeshNode> meshNodes = new CopyOnWriteArrayList<>();
    private final Map<Repository, String> migrationStatuses = new ConcurrentHashMap<>();
    private final Permissions globalPermissions = new Permissions();
    private final List<AuditEvent> auditEvents = new CopyOnWriteArrayList<>();

    Store()
    {
        addUser(DefaultFuncTestData.getAdminUser(), "Administrator", "admin@example.com",
                DefaultFuncTestData.getAdminPassword());
        addUser(DefaultFuncTestData.getRegularUser(), "Regular User", "user@example.com",
                DefaultFuncTestData.getRegularUserPassword());
        globalPermissions.getUsers().put(DefaultFuncTestData.getAdminUser(), "SYS_ADMIN");
        globalPermissions.getUsers().put(DefaultFuncTestData.getRegularUser(), "LICENSED_USER");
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

    /**
     * @return the users, by name
     */
    public List<User> getUsers()
    {
        List<User> list = new ArrayList<>(users.values());
        list.sort((a, b) -> a.name.compareTo(b.name));
        return list;
    }

    /**
     * Deletes the user, with their sessions and group memberships.
     */
    public synchronized void removeUser(String name)
    {
        users.remove(name);
        sessions.values().removeIf(name::equals);
        groups.values().forEach(members -> members.remove(name));
    }

    public synchronized void addGroup(String name)
    {
        groups.putIfAbsent(name, new TreeSet<>());
    }

    public synchronized boolean hasGroup(String name)
    {
        return groups.containsKey(name);
    }

    /**
     * @return the group names, sorted
     */
    public synchronized List<String> getGroups()
    {
        return new ArrayList<>(groups.keySet());
    }

    public synchronized void removeGroup(String name)
    {
        groups.remove(name);
    }

    /**
     * @return the usernames of the group's members, sorted; empty for an unknown group
     */
    public synchronized List<String> getMembers(String group)
    {
        return new ArrayList<>(groups.getOrDefault(group, Set.of()));
    }

    /**
     * @return whether the user joined the group: false when either is unknown or the user is a member already
     */
    public synchronized boolean addMember(String group, String user)
    {
        Set<String> members = groups.get(group);
        return members != null && users.containsKey(user) && members.add(user);
    }

    /**
     * @return whether the user left the group: false when they were not a member
     */
    public synchronized boolean removeMember(String group, String user)
    {
        Set<String> members = groups.get(group);
        return members != null && members.remove(user);
    }

    /**
     * @return the names of the groups the user is a member of, sorted
     */
    public synchronized List<String> getGroupsOf(String user)
    {
        List<String> list = new ArrayList<>();
        groups.forEach((group, members) -> {
            if (members.contains(user))
            {
                list.add(group);
            }
        });
        return list;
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
     * @return the repositories of all projects, by project name, then by name
     */
    public List<Repository> getRepositories()
    {
        List<Repository> list = new ArrayList<>();
        getProjects().forEach(project -> list.addAll(project.getRepositories()));
        return list;
    }

    public RateLimits getRateLimits()
    {
        return rateLimits;
    }

    public SecretScanningRules getSecretScanningRules()
    {
        return secretScanningRules;
    }

    /**
     * Records an event in the audit log.
     *
     * @param project the project it touched, or null
     * @param repository the repository it touched, or null
     * @param commitId the commit of that repository it touched, or null
     */
    public AuditEvent audit(String user, String category, String summary, Project project, Repository repository,
            String commitId)
    {
        AuditEvent event = new AuditEvent(user, category, summary, project, repository, commitId);
        auditEvents.add(event);
        return event;
    }

    /**
     * @return the audit log, newest first
     */
    public List<AuditEvent> getAuditEvents()
    {
        List<AuditEvent> list = new ArrayList<>(auditEvents);
        java.util.Collections.reverse(list);
        return list;
    }

    /**
     * @return the repository with that id, in any project, or null
     */
    public Repository getRepository(int id)
    {
        return projects.values().stream().flatMap(project -> project.getRepositories().stream())
                .filter(repository -> repository.id == id).findFirst().orElse(null);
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

    /**
     * @param owner whose tokens: {@code users/<name>}, {@code projects/<key>} or
     *              {@code projects/<key>/repos/<slug>}
     * @return the owner's access tokens, newest first
     */
    public List<AccessToken> getAccessTokens(String owner)
    {
        List<AccessToken> list = new ArrayList<>(accessTokens.getOrDefault(owner, List.of()));
        list.sort((a, b) -> Long.compare(b.id, a.id));
        return list;
    }

    /**
     * @param expiryDays how many days the token lasts, or null when it never expires
     */
    public AccessToken addAccessToken(String owner, String name, List<Permission> permissions, Integer expiryDays)
    {
        AccessToken token = new AccessToken(nextAccessTokenId.getAndIncrement(), name, permissions, expiryDays);
        accessTokens.computeIfAbsent(owner, key -> new CopyOnWriteArrayList<>()).add(token);
        return token;
    }

    AccessToken getAccessToken(String owner, long id)
    {
        return getAccessTokens(owner).stream().filter(token -> token.id == id).findFirst().orElse(null);
    }

    void removeAccessToken(String owner, long id)
    {
        accessTokens.getOrDefault(owner, new ArrayList<>()).removeIf(token -> token.id == id);
    }

    /**
     * @param owner whose webhooks: {@code projects/<key>} or {@code projects/<key>/repos/<slug>}
     * @return the owner's webhooks, in the order they were created
     */
    public List<Webhook> getWebhooks(String owner)
    {
        return List.copyOf(webhooks.getOrDefault(owner, List.of()));
    }

    /**
     * @param events the events that call the webhook's URL, by their labels
     */
    public Webhook addWebhook(String owner, String name, String url, List<String> events, String authentication)
    {
        Webhook webhook = new Webhook(nextWebhookId.getAndIncrement(), name, url, events, authentication);
        webhooks.computeIfAbsent(owner, key -> new CopyOnWriteArrayList<>()).add(webhook);
        return webhook;
    }

    void removeWebhook(String owner, long id)
    {
        webhooks.getOrDefault(owner, new ArrayList<>()).removeIf(webhook -> webhook.id == id);
    }

    /**
     * @param owner whose branch restrictions: {@code projects/<key>} or {@code projects/<key>/repos/<slug>}
     * @return the owner's branch restrictions, oldest first, to read, add to or remove from
     */
    public List<BranchRestriction> getBranchRestrictions(String owner)
    {
        return branchRestrictions.computeIfAbsent(owner, key -> new CopyOnWriteArrayList<>());
    }

    /**
     * @return the most days a new access token may last, or null when tokens may also never expire
     */
    public Integer getAccessTokenMaxExpiryDays()
    {
        return accessTokenMaxExpiryDays;
    }

    public void setAccessTokenMaxExpiryDays(Integer accessTokenMaxExpiryDays)
    {
        this.accessTokenMaxExpiryDays = accessTokenMaxExpiryDays;
    }

    /**
     * @return the new link; it is its type's primary link when it is the first of its type
     */
    public synchronized Applink addApplink(String name, String type, String rpcUrl)
    {
        Applink applink = new Applink(name, type, rpcUrl);
        applink.primary = applinks.stream().noneMatch(other -> other.type.equals(type));
        applinks.add(applink);
        return applink;
    }

    public Applink getApplink(String id)
    {
        return applinks.stream().filter(applink -> applink.id.equals(id)).findFirst().orElse(null);
    }

    public Applink getApplinkByRpcUrl(String rpcUrl)
    {
        return applinks.stream().filter(applink -> applink.rpcUrl.equals(rpcUrl)).findFirst().orElse(null);
    }

    /**
     * @return the links, oldest first
     */
    public List<Applink> getApplinks()
    {
        return new ArrayList<>(applinks);
    }

    /**
     * Makes the link its type's only primary link.
     */
    public synchronized void setPrimaryApplink(String id)
    {
        Applink primary = getApplink(id);
        for (Applink applink : applinks)
        {
            if (applink.type.equals(primary.type))
            {
                applink.primary = applink == primary;
            }
        }
    }

    /**
     * Removes the link; when it was primary, the oldest other link of its type becomes primary.
     */
    public synchronized void removeApplink(String id)
    {
        Applink removed = getApplink(id);
        applinks.remove(removed);
        if (removed.primary)
        {
            applinks.stream().filter(applink -> applink.type.equals(removed.type)).findFirst()
                    .ifPresent(applink -> applink.primary = true);
        }
    }

    public Applink getApplinkByClientId(String clientId)
    {
        return applinks.stream().filter(applink -> applink.clientId != null && applink.clientId.equals(clientId))
                .findFirst().orElse(null);
    }

    /**
     * @return the cloud connections by name, with their status
     */
    public Map<String, String> getCloudConnections()
    {
        return cloudConnections;
    }

    /**
     * @return which generation of the applinks list the server shows: 2, 3 or 4 (the OAuth 2 list)
     */
    public int getApplinksListVersion()
    {
        return applinksListVersion;
    }

    public void setApplinksListVersion(int applinksListVersion)
    {
        this.applinksListVersion = applinksListVersion;
    }

    /**
     * @return whether the user opens the applinks list of generation 3 for the first time, which
     * shows them its onboarding
     */
    boolean onboardApplinks(String user)
    {
        return applinksOnboarded.add(user);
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
     * @return a new mirror request, to be approved before it mirrors
     */
    public Mirror addMirror(String name, String baseUrl)
    {
        Mirror mirror = new Mirror(Integer.toString(mirrorIds.incrementAndGet()),
                Integer.toString(mirrorIds.incrementAndGet()), name, baseUrl);
        mirrors.put(mirror.getId(), mirror);
        return mirror;
    }

    public Mirror getMirror(String id)
    {
        return id == null ? null : mirrors.get(id);
    }

    /**
     * @return the mirrors and mirror requests, oldest first
     */
    public List<Mirror> getMirrors()
    {
        List<Mirror> list = new ArrayList<>(mirrors.values());
        list.sort((a, b) -> Integer.parseInt(a.getId()) - Integer.parseInt(b.getId()));
        return list;
    }

    public void removeMirror(String id)
    {
        mirrors.remove(id);
    }

    /**
     * Takes back a removed mirror under its old id, as a request to be approved again.
     */
    void reregisterMirror(Mirror mirror)
    {
        mirrors.put(mirror.getId(), mirror.withdrawApproval());
    }

    /**
     * On a mirror: what the primary at the URL keeps of it, or null before its setup.
     */
    Mirror getRegistration()
    {
        return registration;
    }

    String getUpstreamUrl()
    {
        return upstreamUrl;
    }

    void setRegistration(Mirror registration, String upstreamUrl)
    {
        this.registration = registration;
        this.upstreamUrl = upstreamUrl;
    }

    public MeshNode addMeshNode(String name, String url, String availabilityZone, boolean online)
    {
        MeshNode node = new MeshNode(name, url, availabilityZone, online);
        meshNodes.add(node);
        return node;
    }

    public List<MeshNode> getMeshNodes()
    {
        return new ArrayList<>(meshNodes);
    }

    /**
     * @param status how far moving the repository to the mesh has come, e.g. "Migrated"
     */
    public void setMigrationStatus(Repository repository, String status)
    {
        migrationStatuses.put(repository, status);
    }

    public String getMigrationStatus(Repository repository)
    {
        return migrationStatuses.getOrDefault(repository, "Not migrated");
    }

    /**
     * @return the armoured public key the server signs with, or null while it has none
     */
    public String getSystemSigningPublicKey()
    {
        return systemSigningPublicKey;
    }

    public void setSystemSigningPublicKey(String systemSigningPublicKey)
    {
        this.systemSigningPublicKey = systemSigningPublicKey;
    }

    /**
     * Starts a password reset, as the mail the server sends its user would: the user's new token
     * replaces the one sent before.
     *
     * @return false when no user has that name or email address
     */
    boolean requestPasswordReset(String nameOrEmail)
    {
        for (User user : users.values())
        {
            if (user.name.equals(nameOrEmail) || user.email.equalsIgnoreCase(nameOrEmail))
            {
                passwordResetTokens.put(user.name, UUID.randomUUID().toString());
                return true;
            }
        }
        return false;
    }

    /**
     * @return the token of the reset link sent to the user, or null
     */
    public String getPasswordResetToken(String name)
    {
        return passwordResetTokens.get(name);
    }

    /**
     * @return the user a token resets the password of, or null for an unknown or used token
     */
    User passwordResetUser(String token)
    {
        for (Map.Entry<String, String> entry : passwordResetTokens.entrySet())
        {
            if (entry.getValue().equals(token))
            {
                return getUser(entry.getKey());
            }
        }
        return null;
    }

    /**
     * Sets the new password of a user who asked for a reset; their token is used up.
     */
    void resetPassword(User user, String password)
    {
        passwordResetTokens.remove(user.name);
        user.password = password;
    }

    /**
     * @return the step of the first-run setup the server shows at {@code /setup}; DONE once it is set up
     */
    public SetupStep getSetupStep()
    {
        return setupStep;
    }

    public void setSetupStep(SetupStep setupStep)
    {
        this.setupStep = setupStep;
    }

    /**
     * @return the external database the server can reach, or null
     */
    public Database getExternalDatabase()
    {
        return externalDatabase;
    }

    public void setExternalDatabase(Database externalDatabase)
    {
        this.externalDatabase = externalDatabase;
    }

    /**
     * @return the installed apps that a new license makes the server warn about: their licenses must
     * be crossgraded
     */
    public List<String> getCrossgradeApps()
    {
        return crossgradeApps;
    }

    public void setCrossgradeApps(List<String> crossgradeApps)
    {
        this.crossgradeApps = List.copyOf(crossgradeApps);
    }

    /**
     * Logs the user in, which clears their CAPTCHA; a third wrong password in a row makes them
     * answer one.
     *
     * @return a new session for the user, or null when the password is wrong
     */
    String logIn(String name, String password)
    {
        User user = getUser(name);
        if (user == null || !user.password.equals(password))
        {
            if (user != null && user.failedLogins.incrementAndGet() >= 3)
            {
                user.captchaRequired = true;
            }
            return null;
        }
        user.failedLogins.set(0);
        user.captchaRequired = false;
        String session = UUID.randomUUID().toString();
        sessions.put(session, name);
        return session;
    }

    User sessionUser(String session)
    {
        return getUser(sessions.get(session));
    }

    /**
     * Gives the session administrative access when the password is its user's.
     *
     * @return whether the password was right
     */
    boolean grantWebSudo(String session, String password)
    {
        User user = sessionUser(session);
        if (user == null || !user.password.equals(password))
        {
            return false;
        }
        webSudoSessions.add(session);
        return true;
    }

    boolean hasWebSudo(String session)
    {
        return webSudoSessions.contains(session);
    }

    /**
     * @return the global permissions; the admin starts as system administrator
     */
    public Permissions getGlobalPermissions()
    {
        return globalPermissions;
    }

    /**
     * @return the value the administration pages saved under the key, else the default
     */
    public String getSetting(String key, String defaultValue)
    {
        return settings.getOrDefault(key, defaultValue);
    }

    public void setSetting(String key, String value)
    {
        settings.put(key, value);
    }

    public void removeSetting(String key)
    {
        settings.remove(key);
    }

    /**
     * @return the addresses the test mails went to, oldest first
     */
    public synchronized List<String> getSentMails()
    {
        return new ArrayList<>(sentMails);
    }

    synchronized void sendMail(String to)
    {
        sentMails.add(to);
    }

    /**
     * @return the application navigator's own links, by display name to URL, in the order added
     */
    public synchronized Map<String, String> getNavLinks()
    {
        return new LinkedHashMap<>(navLinks);
    }

    public synchronized void addNavLink(String displayName, String url)
    {
        navLinks.put(displayName, url);
    }

    public synchronized void removeNavLink(String displayName)
    {
        navLinks.remove(displayName);
    }

    public enum SetupStep
    {
        DATABASE, SETTINGS, ADMIN, JIRA, DONE
    }

    /**
     * Where an external database listens and who may log in to it.
     */
    public record Database(String type, String host, int port, String name, String user, String password)
    {
    }

    public static final class User
    {
        private final String name;
        private volatile String displayName;
        private final Keys sshKeys = new Keys();
        private final Keys gpgKeys = new Keys();
        private volatile String email;
        private volatile String password;
        private volatile boolean licensed = true;
        private volatile LocalDate lastActive;
        private volatile boolean captchaRequired;
        private final AtomicInteger failedLogins = new AtomicInteger();
        private volatile String avatar;
        private final List<Repository> visited = new ArrayList<>();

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

        public void setDisplayName(String displayName)
        {
            this.displayName = displayName;
        }

        public void setEmail(String email)
        {
            this.email = email;
        }

        public void setPassword(String password)
        {
            this.password = password;
        }

        /**
         * @return whether the user counts against the licence; new users do
         */
        public boolean isLicensed()
        {
            return licensed;
        }

        public void setLicensed(boolean licensed)
        {
            this.licensed = licensed;
        }

        /**
         * @return the day the user was last active, or null when never
         */
        public LocalDate getLastActive()
        {
            return lastActive;
        }

        public void setLastActive(LocalDate lastActive)
        {
            this.lastActive = lastActive;
        }

        /**
         * @return whether the user must answer a CAPTCHA at their next login
         */
        public boolean isCaptchaRequired()
        {
            return captchaRequired;
        }

        public void setCaptchaRequired(boolean captchaRequired)
        {
            this.captchaRequired = captchaRequired;
        }

        /**
         * @return the user's own avatar as a data URL, or null when they have none
         */
        public String getAvatar()
        {
            return avatar;
        }

        public void setAvatar(String avatar)
        {
            this.avatar = avatar;
        }

        boolean isPassword(String password)
        {
            return this.password.equals(password);
        }

        /**
         * @return the user's SSH keys, by their labels
         */
        public Keys getSshKeys()
        {
            return sshKeys;
        }

        /**
         * @return the user's GPG keys, by their armoured text
         */
        public Keys getGpgKeys()
        {
            return gpgKeys;
        }

        /**
         * Puts the repository first among those the user visited.
         */
        public synchronized void visit(Repository repository)
        {
            visited.remove(repository);
            visited.add(0, repository);
        }

        /**
         * @return the repositories the user visited, the latest first
         */
        public synchronized List<Repository> getVisitedRepositories()
        {
            return new ArrayList<>(visited);
        }
    }

    /**
     * Keys of one kind that a user holds, each under a number.
     */
    public static final class Keys
    {
        private final Map<Long, String> keys = new ConcurrentSkipListMap<>();
        private final AtomicLong nextId = new AtomicLong(1);
        private final Map<Long, List<String>> details = new ConcurrentHashMap<>();

        /**
         * @return the new key's number
         */
        public long add(String key)
        {
            long id = nextId.getAndIncrement();
            keys.put(id, key);
            return id;
        }

        /**
         * @return the keys by number, in the order they were added
         */
        public Map<Long, String> get()
        {
            return new TreeMap<>(keys);
        }

        public void remove(long id)
        {
            keys.remove(id);
            details.remove(id);
        }

        /**
         * Gives an SSH key what its row shows besides the label; the warning may be null.
         */
        public void describe(long id, String expiryDate, String lastAuthenticated, String permission, String warning)
        {
            details.put(id, Arrays.asList(expiryDate, lastAuthenticated, permission, warning));
        }

        /**
         * @return the key's expiry date, last authentication, permission and warning, each null if not given
         */
        public List<String> getDetails(long id)
        {
            return details.getOrDefault(id, Arrays.asList(null, null, null, null));
        }
    }

    public static final class Project
    {
        private static final AtomicInteger LAST_ID = new AtomicInteger();

        private final int id = LAST_ID.incrementAndGet();
        private volatile String key;
        private final Map<String, Repository> repositories = new ConcurrentHashMap<>();
        private volatile String name;
        private volatile String description;
        private final Set<String> enabledHooks = ConcurrentHashMap.newKeySet();
        private final Set<String> restrictedHooks = ConcurrentHashMap.newKeySet();
        private final Map<String, String> hookSettings = new ConcurrentHashMap<>();
        private final List<DefaultTask> defaultTasks = new CopyOnWriteArrayList<>();
        private final Permissions permissions = new Permissions();
        private volatile String allUsersPermission;
        private volatile boolean publicAccess;
        private final Map<String, List<String>> reviewerGroups = new ConcurrentSkipListMap<>();

        private Project(String key, String name, String description)
        {
            this.key = key;
            this.name = name;
            this.description = description;
        }

        public int getId()
        {
            return id;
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

        /**
         * @return the keys of the hooks enabled for the project, which its repositories inherit
         */
        public Set<String> getEnabledHooks()
        {
            return enabledHooks;
        }

        /**
         * @return the keys of the hooks the project restricts: its repositories take the project's
         *         state of them and can't change it
         */
        public Set<String> getRestrictedHooks()
        {
            return restrictedHooks;
        }

        /**
         * @return the project's settings of its hooks, by hook key
         */
        public Map<String, String> getHookSettings()
        {
            return hookSettings;
        }

        /**
         * @return the project's default tasks, oldest first, to read or change
         */
        public List<DefaultTask> getDefaultTasks()
        {
            return defaultTasks;
        }

        public Permissions getPermissions()
        {
            return permissions;
        }

        /**
         * @return the permission every licensed user has on the project, or null for none
         */
        public String getAllUsersPermission()
        {
            return allUsersPermission;
        }

        public void setAllUsersPermission(String allUsersPermission)
        {
            this.allUsersPermission = allUsersPermission;
        }

        /**
         * @return whether anyone, even without logging in, may read the project's repositories
         */
        public boolean isPublic()
        {
            return publicAccess;
        }

        public void setPublic(boolean publicAccess)
        {
            this.publicAccess = publicAccess;
        }

        /**
         * @return the project's reviewer groups by name, each to the usernames of its reviewers
         */
        public Map<String, List<String>> getReviewerGroups()
        {
            return reviewerGroups;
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

        /**
         * Moves a repository of any project into this one, under a new name and the slug made of it.
         *
         * @return false, moving nothing, when this project has another repository with that slug
         */
        public synchronized boolean moveHere(Repository repository, String name)
        {
            String slug = Repository.slugOf(name);
            Repository other = repositories.get(slug);
            if (other != null && other != repository)
            {
                return false;
            }
            repository.project.repositories.remove(repository.slug);
            repository.project = this;
            repository.name = name;
            repository.slug = slug;
            repositories.put(slug, repository);
            return true;
        }

        /**
         * Gives the repository a new name, and the slug made from it.
         */
        public synchronized void renameRepository(Repository repository, String name)
        {
            repositories.remove(repository.slug);
            repository.name = name;
            repository.slug = Repository.slugOf(name);
            repositories.put(repository.slug, repository);
        }
    }

    public static final class Repository
    {
        private static final AtomicInteger LAST_ID = new AtomicInteger();

        private final int id = LAST_ID.incrementAndGet();
        private volatile Project project;
        private volatile String name;
        private volatile String slug;
        private volatile boolean forkable = true;
        private volatile boolean diffTranscoding;
        private volatile boolean lfsEnabled;
        private volatile boolean archived;
        private final MergeSettings mergeSettings = new MergeSettings();
        private final Map<String, Boolean> hookStates = new ConcurrentHashMap<>();
        private final Map<String, String> hookSettings = new ConcurrentHashMap<>();
        private final Map<String, String> branches = new LinkedHashMap<>(); // name to head commit
        private String defaultBranch;
        private volatile Repository refSyncOrigin;
        private volatile Repository origin;
        private final List<Push> pushes = new CopyOnWriteArrayList<>();
        private final Map<String, String> files = new TreeMap<>();
        private final Map<String, Commit> commits = new LinkedHashMap<>(); // id to commit, oldest first
        private final List<PullRequest> pullRequests = new CopyOnWriteArrayList<>();
        private final List<RequiredBuilds> requiredBuilds = new CopyOnWriteArrayList<>();
        private final List<DefaultTask> defaultTasks = new CopyOnWriteArrayList<>();
        private final List<Shortcut> shortcuts = new ArrayList<>();
        private final Set<String> labels = new TreeSet<>();
        private final Map<String, Watch> watches = new HashMap<>(); // user name to what the user watches
        private int lastShortcutId;
        private long lastPullRequestId;
        private volatile boolean publicAccess;
        private final Permissions permissions = new Permissions();

        private Repository(Project project, String name)
        {
            this.project = project;
            this.name = name;
            this.slug = slugOf(name);
        }

        static String slugOf(String name)
        {
            return name.toLowerCase().replace(' ', '-');
        }

        public int getId()
        {
            return id;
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

        public boolean isForkable()
        {
            return forkable;
        }

        public boolean isDiffTranscoding()
        {
            return diffTranscoding;
        }

        public boolean isLfsEnabled()
        {
            return lfsEnabled;
        }

        /**
         * The settings the repository's settings form saves, apart from its name.
         */
        public void setSettings(boolean forkable, boolean diffTranscoding, boolean lfsEnabled)
        {
            this.forkable = forkable;
            this.diffTranscoding = diffTranscoding;
            this.lfsEnabled = lfsEnabled;
        }

        public boolean isArchived()
        {
            return archived;
        }

        public void setArchived(boolean archived)
        {
            this.archived = archived;
        }

        public MergeSettings getMergeSettings()
        {
            return mergeSettings;
        }

        /**
         * @return whether the hook is enabled for the repository: its own state, else (or while the
         *         project restricts the hook) the project's
         */
        public boolean isHookEnabled(String hook)
        {
            return isHookInherited(hook) ? project.enabledHooks.contains(hook) : hookStates.get(hook);
        }

        public boolean isHookInherited(String hook)
        {
            return project.restrictedHooks.contains(hook) || !hookStates.containsKey(hook);
        }

        /**
         * @param enabled the repository's own state of the hook, or null to inherit the project's
         */
        public void setHookState(String hook, Boolean enabled)
        {
            if (enabled == null)
            {
                hookStates.remove(hook);
            }
            else
            {
                hookStates.put(hook, enabled);
            }
        }

        /**
         * @return the hook's settings, by hook key
         */
        public Map<String, String> getHookSettings()
        {
            return hookSettings;
        }

        /**
         * Adds the branch, or moves it, to the commit; the first branch added is the default one.
         */
        public synchronized void addBranch(String name, String headCommit)
        {
            branches.put(name, headCommit);
            if (defaultBranch == null)
            {
                defaultBranch = name;
            }
        }

        /**
         * @return the branches, by name (without "refs/heads/") to head commit, in the order added
         */
        public synchronized Map<String, String> getBranches()
        {
            return new LinkedHashMap<>(branches);
        }

        /**
         * @return the repository whose branches this one, a fork, keeps in sync with; null when
         *         it keeps none
         */
        public Repository getRefSyncOrigin()
        {
            return refSyncOrigin;
        }

        public void setRefSyncOrigin(Repository refSyncOrigin)
        {
            this.refSyncOrigin = refSyncOrigin;
        }

        /**
         * @return the repository this one is a fork of, or null
         */
        public Repository getOrigin()
        {
            return origin;
        }

        public void setOrigin(Repository origin)
        {
            this.origin = origin;
        }

        /**
         * Pushes a branch to a commit, creating the branch when it is new.
         *
         * @param trigger what pushed it, as the push log names it
         */
        public synchronized Push push(String user, String branch, String toHash, String trigger)
        {
            Push push = new Push(user, branch, branches.getOrDefault(branch, Push.NO_COMMIT), toHash, trigger);
            addBranch(branch, toHash);
            pushes.add(push);
            return push;
        }

        /**
         * @return the pushes, newest first
         */
        public List<Push> getPushes()
        {
            List<Push> list = new ArrayList<>(pushes);
            java.util.Collections.reverse(list);
            return list;
        }

        public synchronized void removeBranch(String name)
        {
            branches.remove(name);
        }

        /**
         * @return the default branch's name, or null while the repository has no branch
         */
        public synchronized String getDefaultBranch()
        {
            return defaultBranch;
        }

        /**
         * @param parentId the commit it follows, or null for a first commit
         * @param changes each path it changes, to the file's new content (null deletes the file)
         * @return the new commit, dated now, with an id made from what it holds
         */
        public synchronized Commit addCommit(String parentId, String author, String message, Map<String, String> changes)
        {
            Commit parent = parentId == null ? null : commits.get(parentId);
            if (parentId != null && parent == null)
            {
                throw new IllegalArgumentException("No commit " + parentId);
            }
            Commit commit = new Commit(parent, author, message, changes, commits.size());
            commits.put(commit.id, commit);
            return commit;
        }

        /**
         * Keeps a commit of another repository, with those before it, as this one's too: a fork
         * taking its origin's.
         */
        public synchronized void adopt(Commit commit)
        {
            commit.getHistory().forEach(each -> commits.putIfAbsent(each.id, each));
        }

        /**
         * @return the commit with that id, or null
         */
        public synchronized Commit getCommit(String id)
        {
            return id == null ? null : commits.get(id);
        }

        /**
         * @return the commits, newest first
         */
        public synchronized List<Commit> getCommits()
        {
            List<Commit> list = new ArrayList<>(commits.values());
            java.util.Collections.reverse(list);
            return list;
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
         * @return the new pull request, open, whose id is the next in this repository (from 1)
         */
        public synchronized PullRequest addPullRequest(String title, String author)
        {
            PullRequest pullRequest = new PullRequest(this, ++lastPullRequestId, title, author);
            pullRequests.add(pullRequest);
            return pullRequest;
        }

        public void deletePullRequest(PullRequest pullRequest)
        {
            pullRequests.remove(pullRequest);
        }

        /**
         * @return the pull requests, newest first
         */
        public List<PullRequest> getPullRequests()
        {
            List<PullRequest> list = new ArrayList<>(pullRequests);
            list.sort((a, b) -> Long.compare(b.id, a.id));
            return list;
        }

        /**
         * @return its required-builds merge checks, oldest first, to read or add to
         */
        public List<RequiredBuilds> getRequiredBuilds()
        {
            return requiredBuilds;
        }

        /**
         * @return the repository's default tasks, oldest first, to read or change
         */
        public List<DefaultTask> getDefaultTasks()
        {
            return defaultTasks;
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

        /**
         * @return whether anyone, even without logging in, may read the repository, or its project
         */
        public boolean isPublic()
        {
            return publicAccess || project.isPublic();
        }

        public void setPublic(boolean publicAccess)
        {
            this.publicAccess = publicAccess;
        }

        public Permissions getPermissions()
        {
            return permissions;
        }

        /**
         * Labels are kept in lower case, each once.
         *
         * @return whether the label is new to the repository
         */
        public synchronized boolean addLabel(String label)
        {
            return labels.add(label.trim().toLowerCase());
        }

        /**
         * @return the labels, in alphabetical order
         */
        public synchronized List<String> getLabels()
        {
            return new ArrayList<>(labels);
        }

        /**
         * @return what the user is notified of, or null when the user does not watch the repository
         */
        public synchronized Watch getWatch(String user)
        {
            return watches.get(user);
        }

        public synchronized void watch(String user, Watch watch)
        {
            watches.put(user, watch);
        }

        public synchronized void unwatch(String user)
        {
            watches.remove(user);
        }
    }

    /**
     * What a user who watches a repository is notified of: the scope of pull request
     * notifications ({@code ALL}, {@code STATE_CHANGES} or {@code NONE}) and of push notifications
     * ({@code ALL}, {@code DEFAULT_BRANCH} or {@code NONE}).
     */
    public record Watch(String pullRequestScope, String pushScope)
    {
    }

    /**
     * Which branches a rule applies to: the kind of matcher ({@code ANY_REF}, {@code BRANCH},
     * {@code PATTERN} or {@code BRANCHING_MODEL}) and the branch, pattern or branch type it names
     * (empty for {@code ANY_REF}).
     */
    public record RefMatcher(String type, String value)
    {
    }

    /**
     * A merge check: pull requests into the branches {@code destination} matches need successful
     * builds with these keys, except those from the branches {@code exemption} matches (null for
     * none).
     */
    public record RequiredBuilds(List<String> buildKeys, RefMatcher destination, RefMatcher exemption)
    {
    }

    /**
     * A task added to each new pull request from the branches {@code source} matches into those
     * {@code target} matches.
     */
    public record DefaultTask(int id, RefMatcher source, RefMatcher target, String description)
    {
    }

    /**
     * A branch restriction: the branches {@code matcher} matches may be changed only by the users
     * and the members of the groups exempt from it.
     */
    public record BranchRestriction(int id, RefMatcher matcher, List<String> users, List<String> groups)
    {
        private static final AtomicInteger LAST_ID = new AtomicInteger();

        public BranchRestriction(RefMatcher matcher, List<String> users, List<String> groups)
        {
            this(LAST_ID.incrementAndGet(), matcher, List.copyOf(users), List.copyOf(groups));
        }
    }

    /**
     * A commit of a repository: who made it, when, why, the files it changed, whether its
     * signature is verified and the results of its builds.
     */
    public static final class Commit
    {
        private final String id;
        private final Commit parent;
        private final String author;
        private final String message;
        private final Instant date = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        private final Map<String, String> changes;
        private final Map<String, BuildStatusTestHelper.State> buildStatuses = new ConcurrentSkipListMap<>();
        private volatile Boolean verified;
        private volatile Commit merged;
        private final List<Report> reports = new CopyOnWriteArrayList<>();

        private Commit(Commit parent, String author, String message, Map<String, String> changes, int number)
        {
            this.parent = parent;
            this.author = author;
            this.message = message;
            this.changes = new TreeMap<>(changes);
            try
            {
                byte[] hash = MessageDigest.getInstance("SHA-1").digest((number + "\n" + (parent == null ? "" : parent.id)
                        + "\n" + author + "\n" + message + "\n" + changes).getBytes(StandardCharsets.UTF_8));
                this.id = HexFormat.of().formatHex(hash);
            }
            catch (NoSuchAlgorithmException e)
            {
                throw new IllegalStateException(e);
            }
        }

        public String getId()
        {
            return id;
        }

        /**
         * @return the commit it follows, or null for a first commit
         */
        public Commit getParent()
        {
            return parent;
        }

        public String getAuthor()
        {
            return author;
        }

        public String getMessage()
        {
            return message;
        }

        public Instant getDate()
        {
            return date;
        }

        /**
         * @return each path it changed, to the file's new content (null when it deleted the file)
         */
        public Map<String, String> getChanges()
        {
            return new TreeMap<>(changes);
        }

        /**
         * @return the file's content at this commit, or null when the file does not exist here
         */
        public String getContent(String path)
        {
            for (Commit commit = this; commit != null; commit = commit.parent)
            {
                if (commit.changes.containsKey(path))
                {
                    return commit.changes.get(path);
                }
            }
            return null;
        }

        /**
         * @return this commit and those before it, newest first: those it merged come before the
         *         first commit of its parent's history that they follow
         */
        public List<Commit> getHistory()
        {
            List<Commit> history = parent == null ? new ArrayList<>() : parent.getHistory();
            if (merged != null)
            {
                List<String> ids = history.stream().map(Commit::getId).toList();
                List<Commit> side = merged.getHistory();
                List<String> sideIds = side.stream().map(Commit::getId).toList();
                history.addAll((int) ids.stream().takeWhile(id -> !sideIds.contains(id)).count(),
                        side.stream().filter(commit -> !ids.contains(commit.id)).toList());
            }
            history.add(0, this);
            return history;
        }

        /**
         * @return its second parent, the commit it merged; null when it has one parent
         */
        public Commit getMerged()
        {
            return merged;
        }

        public Commit setMerged(Commit merged)
        {
            this.merged = merged;
            return this;
        }

        /**
         * @return whether its signature is verified; null when it is not signed
         */
        public Boolean getVerified()
        {
            return verified;
        }

        public Commit setVerified(Boolean verified)
        {
            this.verified = verified;
            return this;
        }

        /**
         * @return the state of each build of it, by build key
         */
        public Map<String, BuildStatusTestHelper.State> getBuildStatuses()
        {
            return buildStatuses;
        }

        /**
         * @return a new code insights report on this commit, with no annotations yet
         */
        public Report addReport(String title, InsightResult result)
        {
            Report report = new Report(title, result);
            reports.add(report);
            return report;
        }

        /**
         * @return its code insights reports, in the order added
         */
        public List<Report> getReports()
        {
            return new ArrayList<>(reports);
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

    public enum PullRequestState
    {
        OPEN,
        MERGED,
        DECLINED
    }

    /**
     * What a user said of a pull request from its toolbar.
     */
    public enum ReviewerStatus
    {
        APPROVED,
        NEEDS_WORK
    }

    public static final class PullRequest
    {
        private final Repository repository;
        private final long id;
        private volatile String title;
        private final String author;
        private final List<String> reviewers = new CopyOnWriteArrayList<>();
        private final Map<String, ReviewerStatus> statuses = new ConcurrentHashMap<>(); // user name to status
        private volatile PullRequestState state = PullRequestState.OPEN;
        private volatile String description = "";
        private volatile String fromBranch = "";
        private volatile String toBranch = "";
        private volatile Repository fromRepository;
        private final List<Comment> comments = new CopyOnWriteArrayList<>();

        private PullRequest(Repository repository, long id, String title, String author)
        {
            this.repository = repository;
            this.id = id;
            this.title = title;
            this.author = author;
        }

        public Repository getRepository()
        {
            return repository;
        }

        public long getId()
        {
            return id;
        }

        public String getTitle()
        {
            return title;
        }

        /**
         * @return the name of the user who opened it
         */
        public String getAuthor()
        {
            return author;
        }

        /**
         * @return the names of its reviewers
         */
        public List<String> getReviewers()
        {
            return new ArrayList<>(reviewers);
        }

        public String getDescription()
        {
            return description;
        }

        public PullRequest setDescription(String description)
        {
            this.description = description;
            return this;
        }

        /**
         * @return the branch it merges from
         */
        public String getFromBranch()
        {
            return fromBranch;
        }

        /**
         * @return the branch it merges into
         */
        public String getToBranch()
        {
            return toBranch;
        }

        public PullRequest setBranches(String fromBranch, String toBranch)
        {
            this.fromBranch = fromBranch;
            this.toBranch = toBranch;
            return this;
        }

        /**
         * @return the repository its source branch is in: a fork of its own, or its own
         */
        public Repository getFromRepository()
        {
            return fromRepository == null ? repository : fromRepository;
        }

        public PullRequest setFromRepository(Repository fromRepository)
        {
            this.fromRepository = fromRepository;
            return this;
        }

        public PullRequest addReviewer(String name)
        {
            reviewers.add(name);
            return this;
        }

        public PullRequestState getState()
        {
            return state;
        }

        public PullRequest setState(PullRequestState state)
        {
            this.state = state;
            return this;
        }

        public PullRequest setTitle(String title)
        {
            this.title = title;
            return this;
        }

        /**
         * Takes the user away from the reviewers, with what they said.
         */
        public PullRequest removeReviewer(String name)
        {
            reviewers.remove(name);
            statuses.remove(name);
            return this;
        }

        /**
         * @return what the user said of it, or null (not approved, no work asked for)
         */
        public ReviewerStatus getStatus(String name)
        {
            return statuses.get(name);
        }

        /**
         * @param status what the user says of it now, or null to take back what they said
         */
        public PullRequest setStatus(String name, ReviewerStatus status)
        {
            if (status == null)
            {
                statuses.remove(name);
            }
            else
            {
                statuses.put(name, status);
            }
            return this;
        }

        /**
         * @param path the file it is on, or null for a comment on the pull request itself
         * @param line the line of the file it is on ({@code fileType} tells which side's number),
         *        or null for a comment on the whole file
         * @param parent the comment it replies to, or null
         * @return the new comment
         */
        public Comment addComment(String author, String text, String path, Integer line, String fileType, Comment parent)
        {
            Comment comment = new Comment(author, text, path, line, fileType, parent);
            comments.add(comment);
            return comment;
        }

        /**
         * @return its comments and replies, oldest first
         */
        public List<Comment> getComments()
        {
            return new ArrayList<>(comments);
        }

        /**
         * @return the comment or reply with that id, or null
         */
        public Comment getComment(long id)
        {
            return comments.stream().filter(comment -> comment.id == id).findFirst().orElse(null);
        }

        /**
         * Removes the comment and its replies.
         */
        public void removeComment(Comment comment)
        {
            comments.removeIf(other ->
            {
                for (Comment at = other; at != null; at = at.parent)
                {
                    if (at == comment)
                    {
                        return true;
                    }
                }
                return false;
            });
        }
    }

    /**
     * A comment on a pull request, on one of its files or on a line of one; or a reply to one.
     */
    public static final class Comment
    {
        private static final AtomicLong LAST_ID = new AtomicLong();

        private final long id = LAST_ID.incrementAndGet();
        private final String author;
        private final String path;
        private final Integer line;
        private final String fileType;
        private final Comment parent;
        private final Set<String> likes = new LinkedHashSet<>();
        private volatile String text;
        private volatile int version;
        private volatile boolean suggestionApplied;

        private Comment(String author, String text, String path, Integer line, String fileType, Comment parent)
        {
            this.author = author;
            this.text = text;
            this.path = path;
            this.line = line;
            this.fileType = fileType;
            this.parent = parent;
        }

        public long getId()
        {
            return id;
        }

        public String getAuthor()
        {
            return author;
        }

        public String getText()
        {
            return text;
        }

        /**
         * Changes the text, and the version with it.
         */
        public void setText(String text)
        {
            this.text = text;
            version++;
        }

        public int getVersion()
        {
            return version;
        }

        /**
         * @return the file it is on, or null when it is on the pull request itself
         */
        public String getPath()
        {
            return path;
        }

        /**
         * @return the line it is on, or null when it is on a whole file or the pull request
         */
        public Integer getLine()
        {
            return line;
        }

        /**
         * @return {@code FROM} when its line is numbered in the old version of the file, else {@code TO}
         */
        public String getFileType()
        {
            return fileType;
        }

        /**
         * @return the comment it replies to, or null
         */
        public Comment getParent()
        {
            return parent;
        }

        /**
         * @return the names of the users who like it, in the order they liked it
         */
        public synchronized List<String> getLikes()
        {
            return new ArrayList<>(likes);
        }

        /**
         * The user likes it, or no longer does when the user already did.
         */
        public synchronized void toggleLike(String user)
        {
            if (!likes.remove(user))
            {
                likes.add(user);
            }
        }

        /**
         * @return whether the change its text suggests was committed
         */
        public boolean isSuggestionApplied()
        {
            return suggestionApplied;
        }

        public void setSuggestionApplied()
        {
            suggestionApplied = true;
        }
    }

    /**
     * A code insights report on a commit: its result, details, data and annotations.
     */
    public static final class Report
    {
        private final String title;
        private final InsightResult result;
        private final Map<String, String> data = new LinkedHashMap<>();
        private final List<Annotation> annotations = new CopyOnWriteArrayList<>();
        private volatile String details = "";

        private Report(String title, InsightResult result)
        {
            this.title = title;
            this.result = result;
        }

        public String getTitle()
        {
            return title;
        }

        public InsightResult getResult()
        {
            return result;
        }

        public String getDetails()
        {
            return details;
        }

        public Report setDetails(String details)
        {
            this.details = details;
            return this;
        }

        /**
         * @return the report's data, by title to value, in the order added
         */
        public Map<String, String> getData()
        {
            return data;
        }

        /**
         * @param line the line of the file's new version, or null for an annotation on the whole file
         */
        public Report addAnnotation(String path, Integer line, String message, AnnotationSeverity severity)
        {
            annotations.add(new Annotation(path, line, message, severity));
            return this;
        }

        public List<Annotation> getAnnotations()
        {
            return new ArrayList<>(annotations);
        }
    }

    /**
     * An annotation of a code insights report, on a file or on a line of its new version.
     */
    public record Annotation(String path, Integer line, String message, AnnotationSeverity severity)
    {
    }

    /**
     * A link to another application, with the outgoing OAuth settings it was created with.
     */
    public static final class Applink
    {
        private final String id = UUID.randomUUID().toString();
        private final String type;
        private final String rpcUrl;
        private final Map<String, String> outgoingOAuth = new ConcurrentHashMap<>();
        private final Map<String, String> localAuth = new ConcurrentHashMap<>();
        private volatile boolean primary;
        private volatile boolean system;
        private volatile String name;
        private volatile String redirectUri;
        private volatile String scope;
        private volatile String clientId;
        private volatile String clientSecret;
        private volatile int grants;

        private Applink(String name, String type, String rpcUrl)
        {
            this.name = name;
            this.type = type;
            this.rpcUrl = rpcUrl;
        }

        public String getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getType()
        {
            return type;
        }

        public String getRpcUrl()
        {
            return rpcUrl;
        }

        /**
         * @return the outgoing OAuth settings by field name (consumerKey, ..., or for OAuth 2
         *         clientId, clientSecret, scopes)
         */
        public Map<String, String> getOutgoingOAuth()
        {
            return outgoingOAuth;
        }

        public boolean isPrimary()
        {
            return primary;
        }

        public boolean isSystem()
        {
            return system;
        }

        public void setSystem(boolean system)
        {
            this.system = system;
        }

        /**
         * @return the local authentication of each direction ("incoming", "outgoing") by its id;
         *         "oauth" until set
         */
        public Map<String, String> getLocalAuth()
        {
            return localAuth;
        }

        /**
         * Lets the application in as an OAuth 2 client; it gets a client id and secret the first
         * time.
         */
        public synchronized void setIncomingOAuth2(String redirectUri, String scope)
        {
            this.redirectUri = redirectUri;
            this.scope = scope;
            if (clientId == null)
            {
                resetCredentials();
            }
        }

        /**
         * Gives the OAuth 2 client a new id and secret.
         */
        public synchronized void resetCredentials()
        {
            clientId = UUID.randomUUID().toString().replace("-", "");
            rotateSecret();
        }

        /**
         * Gives the OAuth 2 client a new secret and keeps its id.
         */
        public synchronized void rotateSecret()
        {
            clientSecret = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        }

        /**
         * Counts one more access a user granted the OAuth 2 client.
         */
        public synchronized void grant()
        {
            grants++;
        }

        /**
         * Takes back every access granted to the OAuth 2 client.
         */
        public synchronized void revokeGrants()
        {
            grants = 0;
        }

        public String getRedirectUri()
        {
            return redirectUri;
        }

        public String getScope()
        {
            return scope;
        }

        /**
         * @return the OAuth 2 client id, or null when the application is not let in as a client
         */
        public String getClientId()
        {
            return clientId;
        }

        public String getClientSecret()
        {
            return clientSecret;
        }

        public int getGrants()
        {
            return grants;
        }
    }

    /**
     * A token that stands in for its owner's password on HTTP requests, with the permissions it
     * grants; its secret is shown once, when it is created.
     */
    public static final class AccessToken
    {
        private static final SecureRandom RANDOM = new SecureRandom();

        private final long id;
        private final Instant created = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        private final Instant expires;
        private final String secret;
        private volatile String name;
        private volatile List<Permission> permissions;

        private AccessToken(long id, String name, List<Permission> permissions, Integer expiryDays)
        {
            this.id = id;
            this.name = name;
            this.permissions = List.copyOf(permissions);
            this.expires = expiryDays == null ? null : created.plus(expiryDays, ChronoUnit.DAYS);
            byte[] bytes = new byte[33];
            RANDOM.nextBytes(bytes);
            this.secret = Base64.getUrlEncoder().encodeToString(bytes);
        }

        public long getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        public List<Permission> getPermissions()
        {
            return permissions;
        }

        public Instant getCreated()
        {
            return created;
        }

        /**
         * @return when the token stops working, or null when it never does
         */
        public Instant getExpires()
        {
            return expires;
        }

        public String getSecret()
        {
            return secret;
        }

        void update(String name, List<Permission> permissions)
        {
            this.name = name;
            this.permissions = List.copyOf(permissions);
        }
    }

    /**
     * A repository's merge strategies, its default one, the commit summaries and the commit
     * message template.
     */
    public static final class MergeSettings
    {
        /**
         * The strategies a repository can merge with, in the order the settings page lists them.
         */
        public static final List<String> STRATEGIES = List.of("no-ff", "ff", "ff-only", "rebase-no-ff",
                "rebase-ff-only", "squash", "squash-ff-only");

        private volatile boolean inherited = true;
        private volatile Set<String> enabled = Set.of("no-ff");
        private volatile String defaultStrategy = "no-ff";
        private volatile int commitSummaries = 20;
        private volatile boolean templateEnabled;
        private volatile String templateTitle = "";
        private volatile String templateBody = "";

        public boolean isInherited()
        {
            return inherited;
        }

        public Set<String> getEnabled()
        {
            return enabled;
        }

        public String getDefaultStrategy()
        {
            return defaultStrategy;
        }

        public int getCommitSummaries()
        {
            return commitSummaries;
        }

        public boolean isTemplateEnabled()
        {
            return templateEnabled;
        }

        public String getTemplateTitle()
        {
            return templateTitle;
        }

        public String getTemplateBody()
        {
            return templateBody;
        }

        public synchronized void set(boolean inherited, Set<String> enabled, String defaultStrategy,
                int commitSummaries)
        {
            this.inherited = inherited;
            this.enabled = Set.copyOf(enabled);
            this.defaultStrategy = defaultStrategy;
            this.commitSummaries = commitSummaries;
        }

        /**
         * @param title the template's title and body, or null to keep those saved
         */
        public synchronized void setTemplate(boolean enabled, String title, String body)
        {
            templateEnabled = enabled;
            if (title != null)
            {
                templateTitle = title;
                templateBody = body;
            }
        }
    }

    /**
     * A URL the server calls when one of its events happens in the project or repository that owns
     * the webhook.
     */
    public static final class Webhook
    {
        private final long id;
        private final String name;
        private final String url;
        private final List<String> events;
        private final String authentication;

        private Webhook(long id, String name, String url, List<String> events, String authentication)
        {
            this.id = id;
            this.name = name;
            this.url = url;
            this.events = List.copyOf(events);
            this.authentication = authentication;
        }

        public long getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        public String getUrl()
        {
            return url;
        }

        public List<String> getEvents()
        {
            return events;
        }

        /**
         * @return how the server authenticates to the URL: "None" or "Basic"
         */
        public String getAuthentication()
        {
            return authentication;
        }
    }

    /**
     * The permission granted to each user and to each group, by name: on a project, on a
     * repository or on the whole server.
     */
    public static final class Permissions
    {
        private final Map<String, String> users = new ConcurrentSkipListMap<>();
        private final Map<String, String> groups = new ConcurrentSkipListMap<>();

        /**
         * @return the name of the permission of each user, by user name in order
         */
        public Map<String, String> getUsers()
        {
            return users;
        }

        /**
         * @return the name of the permission of each group, by group name in order
         */
        public Map<String, String> getGroups()
        {
            return groups;
        }
    }
}

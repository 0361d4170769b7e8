// Stand-in for the server whose web UI the page objects drive: the administration of users and
// groups.
package standin;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers admin-only GET and POST handlers for user and group paths on the host. The handlers
 * read request parameters and the request's Store, and some of them change that Store. Each
 * answers with a rendered page, a redirect, a plain-text export or an HTML table fragment. When
 * validation fails, the handler renders the same form again with the entered values and the error
 * messages.
 */
final class UserAdminPages
{
    private UserAdminPages()
    {
    }

    static void register(HostServer host)
    {
        AdminPages.admin(host, "GET", "/admin/users", request -> request.param("create") != null
                ? createForm(request, new HashMap<>()) : userList(request));
        AdminPages.admin(host, "POST", "/admin/users", UserAdminPages::createUser);
        AdminPages.admin(host, "POST", "/admin/users/delete", request -> {
            request.getStore().removeUser(request.param("name"));
            return Response.redirect("/admin/users?deleted=" + Html.encode(request.param("name")));
        });
        AdminPages.admin(host, "POST", "/admin/users/export", UserAdminPages::export);
        AdminPages.admin(host, "GET", "/admin/users/view", request -> userPage(request, new HashMap<>()));
        AdminPages.admin(host, "POST", "/admin/users/view", UserAdminPages::changeUser);
        AdminPages.admin(host, "POST", "/admin/users/view/groups", request -> changeMembership(request,
                request.param("member"), request.param("name")));
        AdminPages.admin(host, "GET", "/admin/users/anonymize", request -> anonymizePage(request, "", false));
        AdminPages.admin(host, "POST", "/admin/users/anonymize", UserAdminPages::anonymize);
        AdminPages.admin(host, "GET", "/admin/groups", request -> request.param("create") != null
                ? Response.page(request, "GroupCreatePage", "Create group", Map.of()) : groupList(request));
        AdminPages.admin(host, "POST", "/admin/groups", UserAdminPages::createGroup);
        AdminPages.admin(host, "POST", "/admin/groups/delete", request -> {
            request.getStore().removeGroup(request.param("name"));
            return Response.redirect("/admin/groups?deleted=" + Html.encode(request.param("name")));
        });
        AdminPages.admin(host, "GET", "/admin/groups/view", UserAdminPages::groupPage);
        AdminPages.admin(host, "POST", "/admin/groups/view/users", request -> changeMembership(request,
                request.param("name"), request.param("member")));
    }

    private static Response userList(Request request)
    {
        StringBuilder rows = new StringBuilder();
        for (Store.User user : request.getStore().getUsers())
        {
            String name = Html.escape(user.getName());
            rows.append("<tr data-licensed=\"").append(user.isLicensed()).append("\" data-last-active=\"")
                    .append(user.getLastActive() == null ? "" : user.getLastActive()).append("\">")
                    .append("<td class=\"col-name\"><a href=\"").append(request.getHost().getContextPath())
                    .append("/admin/users/view?name=").append(Html.encode(user.getName())).append("\">")
                    .append(Html.escape(user.getDisplayName())).append("</a></td>")
                    .append("<td class=\"col-username\">").append(name).append("</td>")
                    .append("<td class=\"col-email\">").append(Html.escape(user.getEmail())).append("</td>")
                    .append("<td><button data-testid=\"user-row-more-actions-menu-button\" data-user=\"")
                    .append(name).append("\" data-toggle=\"#user-row-actions\">...</button></td></tr>");
        }
        String deleted = request.param("deleted");
        return Response.page(request, "UserTablePage", "Users", Map.of("rows", rows.toString(),
                "today", LocalDate.now().toString(),
                "flag", deleted == null ? "" : flag("User " + deleted + " deleted.")));
    }

    /**
     * The export of all users, of the ones the filters showed (named in "name"), or of each user's
     * global permission, one line a user.
     */
    private static Response export(Request request)
    {
        String kind = request.param("kind");
        List<String> shown = List.of(request.param("name").split(","));
        StringBuilder lines = new StringBuilder("permissions".equals(kind) ? "username,permission\n"
                : "username,display name,email\n");
        for (Store.User user : request.getStore().getUsers())
        {
            if ("filtered".equals(kind) && !shown.contains(user.getName()))
            {
                continue;
            }
            lines.append(user.getName()).append(',').append("permissions".equals(kind)
                    ? request.getStore().getGlobalPermissions().getUsers().getOrDefault(user.getName(), "")
                    : user.getDisplayName() + "," + user.getEmail()).append('\n');
        }
        return Response.text(lines.toString());
    }

    private static Response createForm(Request request, Map<String, String> values)
    {
        for (String field : List.of("username", "fullname", "email"))
        {
            values.put(field, Html.escape(request.param(field)));
        }
        values.put("createAnother", "true".equals(request.param("createAnother")) ? "checked" : "");
        values.put("notify", request.getStore().getSetting("mail.hostname", "").isEmpty() ? ""
                : "<div class=\"field-group\"><input id=\"notify\" name=\"notify\" type=\"checkbox\" value=\"true\""
                + ("true".equals(request.param("notify")) ? " checked" : "") + "><label for=\"notify\">Send an email</label></div>");
        return Response.page(request, "UserAddPage", "Create user", values);
    }

    private static Response createUser(Request request)
    {
        Store store = request.getStore();
        String username = request.param("username");
        Map<String, String> errors = new HashMap<>();
        if (username == null || username.isBlank())
        {
            errors.put("usernameError", "Username is required.");
        }
        else if (store.getUser(username) != null)
        {
            errors.put("usernameError", "A user with this name already exists.");
        }
        if (request.param("email") == null || !request.param("email").contains("@"))
        {
            errors.put("emailError", "Enter a valid email address.");
        }
        String password = request.param("password");
        if (password == null || password.isEmpty())
        {
            errors.put("passwordError", "Password is required.");
        }
        else if (!password.equals(request.param("confirmPassword")))
        {
            errors.put("confirmPasswordError", "The passwords do not match.");
        }
        if (!errors.isEmpty())
        {
            return createForm(request, errors);
        }
        String fullname = request.param("fullname");
        store.addUser(username, fullname == null || fullname.isBlank() ? username : fullname, request.param("email"), password);
        if ("true".equals(request.param("notify")))
        {
            store.sendMail(request.param("email"));
        }
        return Response.redirect("true".equals(request.param("createAnother")) ? "/admin/users?create&createAnother=true"
                : "/admin/users/view?name=" + Html.encode(username));
    }

    private static Response userPage(Request request, Map<String, String> values)
    {
        Store.User user = request.getStore().getUser(request.param("name"));
        if (user == null)
        {
            return Response.notFound(request);
        }
        String name = user.getName();
        values.putIfAbsent("fullname", Html.escape(user.getDisplayName()));
        values.putIfAbsent("email", Html.escape(user.getEmail()));
        values.putIfAbsent("passwordDialogHidden", "hidden");
        values.put("name", Html.escape(name));
        values.put("nameParam", Html.encode(name));
        values.put("lastUpdated", Long.toString(System.currentTimeMillis()));
        values.put("groups", groupsOf(request, name));
        values.put("avatarUrl", user.getAvatar() == null ? "" : Html.escape(user.getAvatar()));
        values.put("deleteAvatar", user.getAvatar() == null ? "" : "<span style=\"opacity: 0\"><a class=\"avatar-delete-trigger\""
                + " href=\"#\" data-toggle=\"#delete-avatar-dialog\">Delete avatar</a></span>");
        values.put("sshTab", "true".equals(request.getStore().getSetting("sshEnabled", "false"))
                ? "<span id=\"ssh-tab\">SSH keys</span>" : "");
        values.put("gravatarHidden", "true".equals(request.getStore().getSetting("gravatar", "true")) ? "" : "hidden");
        values.put("clearCaptcha", user.isCaptchaRequired()
                ? "<a id=\"clear-captcha\" href=\"#\" data-toggle=\"#clear-captcha-dialog\">Clear CAPTCHA</a>" : "");
        if ("details".equals(request.param("updated")))
        {
            values.put("flag", flag("The details of " + name + " were updated."));
        }
        else if ("password".equals(request.param("updated")))
        {
            values.put("flag", flag("The password of " + name + " was changed."));
        }
        return Response.page(request, "UserEditPage", name, values);
    }

    /**
     * Saves one of the forms of the user's page, which says which in the parameter "form": an
     * avatar form without an image deletes the avatar.
     */
    private static Response changeUser(Request request)
    {
        Store.User user = request.getStore().getUser(request.param("name"));
        if ("details".equals(request.param("form")))
        {
            return saveDetails(request, user);
        }
        if ("password".equals(request.param("form")))
        {
            return changePassword(request, user);
        }
        if (user != null && "avatar".equals(request.param("form")))
        {
            String avatar = request.param("avatar");
            user.setAvatar(avatar == null || avatar.isEmpty() ? null : avatar);
        }
        else if (user != null)
        {
            user.setCaptchaRequired(false);
        }
        return Response.redirect("/admin/users/view?name=" + Html.encode(request.param("name")));
    }

    private static Response saveDetails(Request request, Store.User user)
    {
        String email = request.param("email");
        if (user == null || email == null || !email.contains("@"))
        {
            Map<String, String> values = new HashMap<>();
            values.put("editing", "editing");
            values.put("fullname", Html.escape(request.param("fullname")));
            values.put("email", Html.escape(email));
            values.put("emailError", "<div class=\"error\">Enter a valid email address.</div>");
            return userPage(request, values);
        }
        user.setDisplayName(request.param("fullname"));
        user.setEmail(email);
        return Response.redirect("/admin/users/view?name=" + Html.encode(user.getName()) + "&updated=details");
    }

    private static Response changePassword(Request request, Store.User user)
    {
        String password = request.param("password");
        if (user == null || password == null || password.isEmpty() || !password.equals(request.param("passwordConfirm")))
        {
            Map<String, String> values = new HashMap<>();
            values.put("passwordDialogHidden", "");
            values.put("passwordError", "<div class=\"error\">The passwords do not match.</div>");
            return userPage(request, values);
        }
        user.setPassword(password);
        return Response.redirect("/admin/users/view?name=" + Html.encode(user.getName()) + "&updated=password");
    }

    private static Response anonymizePage(Request request, String error, boolean confirming)
    {
        Map<String, String> values = new HashMap<>();
        values.put("username", Html.escape(request.param("username")));
        values.put("error", Html.escape(error));
        values.put("errorHidden", error.isEmpty() ? "hidden" : "");
        values.put("validationHidden", confirming ? "hidden" : "");
        values.put("confirmationHidden", confirming ? "" : "hidden");
        return Response.page(request, "UserAnonymizePage", "Anonymise user", values);
    }

    /**
     * Continue checks that the user exists; anonymising deletes them.
     */
    private static Response anonymize(Request request)
    {
        String username = request.param("username");
        Store store = request.getStore();
        String step = request.param("step");
        if ("back".equals(step))
        {
            return anonymizePage(request, "", false);
        }
        if (store.getUser(username) == null)
        {
            return anonymizePage(request, "There is no user named " + username + ".", false);
        }
        if ("anonymize".equals(step))
        {
            store.removeUser(username);
            return Response.redirect("/admin/users?deleted=" + Html.encode(username));
        }
        return anonymizePage(request, "", true);
    }

    private static Response groupList(Request request)
    {
        StringBuilder rows = new StringBuilder();
        for (String group : request.getStore().getGroups())
        {
            rows.append("<tr><td headers=\"group\"><a href=\"").append(request.getHost().getContextPath())
                    .append("/admin/groups/view?name=").append(Html.encode(group)).append("\">")
                    .append(Html.escape(group)).append("</a></td><td headers=\"actions\">")
                    .append("<a class=\"delete-group-link\" href=\"#\" data-group=\"").append(Html.escape(group))
                    .append("\">Delete</a></td></tr>");
        }
        String deleted = request.param("deleted");
        return Response.page(request, "GroupListPage", "Groups", Map.of("rows", rows.toString(),
                "lastUpdated", Long.toString(System.currentTimeMillis()),
                "flag", deleted == null ? "" : flag("Group " + deleted + " deleted.")));
    }

    private static Response createGroup(Request request)
    {
        String name = request.param("name");
        Store store = request.getStore();
        String error = name == null || name.isBlank() ? "Name is required."
                : store.hasGroup(name) ? "A group with this name already exists." : null;
        if (error != null)
        {
            return Response.page(request, "GroupCreatePage", "Create group",
                    Map.of("name", Html.escape(name), "nameError", error));
        }
        store.addGroup(name);
        return Response.redirect("/admin/groups/view?name=" + Html.encode(name));
    }

    private static Response groupPage(Request request)
    {
        String group = request.param("name");
        if (!request.getStore().hasGroup(group))
        {
            return Response.notFound(request);
        }
        return Response.page(request, "GroupEditPage", group, Map.of("name", Html.escape(group),
                "nameParam", Html.encode(group), "lastUpdated", Long.toString(System.currentTimeMillis()),
                "members", membersOf(request, group)));
    }

    /**
     * Adds a user to a group or removes them; answers with the table the change was made from.
     */
    private static Response changeMembership(Request request, String group, String user)
    {
        Store store = request.getStore();
        String action = request.param("action");
        boolean changed = "add".equals(action) ? store.addMember(group, user) : store.removeMember(group, user);
        if (!changed)
        {
            return Response.error(409, "add".equals(action) ? user + " cannot be added to " + group + "."
                    : user + " is not a member of " + group + ".");
        }
        return Response.fragment(request.getPath().endsWith("/groups") ? groupsOf(request, user) : membersOf(request, group));
    }

    private static String groupsOf(Request request, String user)
    {
        List<String> joined = request.getStore().getGroupsOf(user);
        StringBuilder options = new StringBuilder();
        StringBuilder rows = new StringBuilder();
        for (String group : request.getStore().getGroups())
        {
            String name = Html.escape(group);
            if (joined.contains(group))
            {
                rows.append("<tr><td><span data-groupname=\"").append(name).append("\">").append(name)
                        .append("</span></td><td>").append(deleteButton(name)).append("</td></tr>");
            }
            else
            {
                options.append(groupOption(group));
            }
        }
        return Pages.fragment("MembersTable", Map.of("selectClass", "groups-multi-selector",
                "options", options.toString(), "rows", rows.toString()));
    }

    private static String membersOf(Request request, String group)
    {
        List<String> members = request.getStore().getMembers(group);
        StringBuilder options = new StringBuilder();
        StringBuilder rows = new StringBuilder();
        for (Store.User user : request.getStore().getUsers())
        {
            String name = Html.escape(user.getName());
            if (members.contains(user.getName()))
            {
                rows.append("<tr><td><span class=\"avatar-with-name\"><a href=\"")
                        .append(request.getHost().getContextPath()).append("/admin/users/view?name=")
                        .append(Html.encode(user.getName())).append("\">").append(name).append("</a></span></td><td>")
                        .append(deleteButton(name)).append("</td></tr>");
            }
            else
            {
                options.append(userOption(user));
            }
        }
        return Pages.fragment("MembersTable", Map.of("selectClass", "users-multi-selector",
                "options", options.toString(), "rows", rows.toString()));
    }

    /**
     * @return the option of a group select that stands for the group
     */
    static String groupOption(String group)
    {
        String name = Html.escape(group);
        return "<li class=\"select2-result\" data-id=\"" + name + "\"><span class=\"group-avatar\" data-groupname=\""
                + name + "\">" + name + "</span></li>";
    }

    /**
     * @return the option of a user select that stands for the user
     */
    static String userOption(Store.User user)
    {
        String name = Html.escape(user.getName());
        return "<li class=\"select2-result\" data-id=\"" + name + "\"><span class=\"user-avatar\" data-username=\""
                + name + "\"><span class=\"aui-avatar-inner\"><img alt=\"\"></span></span>"
                + "<span class=\"avatar-with-name\" title=\"" + Html.escape(user.getDisplayName()) + "\">" + name
                + "</span></li>";
    }

    private static String deleteButton(String member)
    {
        return "<button class=\"delete-button\" type=\"button\" data-member=\"" + member
                + "\" style=\"visibility: hidden\">Remove</button>";
    }

    private static String flag(String message)
    {
        return "<div class=\"aui-flag\"><div class=\"aui-message aui-message-success\"><p class=\"title\">"
                + Html.escape(message) + "</p></div></div>";
    }
}

// Stand-in for the server whose web UI the page objects drive: the pages where users manage their
// own account (email address, password reset, GPG and SSH keys), a user's profile, and the system
// signing key.
package standin;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class AccountPages
{
    private static final String GPG_KEYS = "/plugins/servlet/gpg/keys";
    private static final String SSH_KEYS = "/plugins/servlet/ssh/account/keys";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+");

    private AccountPages()
    {
    }

    static void register(HostServer host)
    {
        host.route("GET", "/account/email", true,
                request -> emailPage(request, request.getUser().getEmail(), "", "", false));
        host.route("POST", "/account/email", true, AccountPages::changeEmail);
        host.route("GET", "/passwordreset", false, AccountPages::passwordResetPage);
        host.route("POST", "/passwordreset", false, AccountPages::resetPassword);
        host.route("GET", GPG_KEYS, true, request -> keysPage(request, "UserAccountGpgSettingsPage", "GPG keys",
                request.getUser().getGpgKeys(), "<tr><td><pre class=\"gpg-key-text\">%s</pre></td>"
                        + "<td><button class=\"aui-button delete-action\" data-toggle=\"#gpg-key-delete-dialog\""
                        + " data-fill=\"#gpg-key-delete-dialog [name=id]\" data-value=\"%d\">Delete</button></td></tr>"));
        host.route("GET", GPG_KEYS + "/add", true,
                request -> Response.page(request, "UserAccountAddGpgKeyPage", "Add a GPG key", Map.of()));
        host.route("POST", GPG_KEYS + "/add", true, request ->
        {
            request.getUser().getGpgKeys().add(request.param("keyText"));
            return Response.redirect(GPG_KEYS);
        });
        host.route("POST", GPG_KEYS + "/delete", true,
                request -> deleteKey(request, request.getUser().getGpgKeys(), GPG_KEYS));
        host.route("GET", SSH_KEYS, true, request -> keysPage(request, "UserAccountSshSettingsPage", "SSH keys",
                request.getUser().getSshKeys(), "<tr><td class=\"ssh-key-label\">%s</td>%3$s"
                        + "<td><button data-testid=\"ssh-key-dropdown-trigger-button\""
                        + " data-toggle=\"[data-testid=ssh-key-actions]\""
                        + " data-fill=\"[data-testid=ssh-key-delete-modal] [name=id]\" data-value=\"%d\">Actions</button>"
                        + "</td></tr>"));
        host.route("POST", SSH_KEYS + "/delete", true,
                request -> deleteKey(request, request.getUser().getSshKeys(), SSH_KEYS));
        host.route("GET", "/users/([^/]+)", true, request ->
        {
            Store.User user = request.getStore().getUser(request.group(1));
            return user == null ? Response.notFound(request) : Response.page(request, "UserProfilePage",
                    user.getDisplayName(), Map.of("name", Html.escape(user.getDisplayName())));
        });
        host.route("GET", "/signing/system-public-key.gpg", false, request ->
        {
            String key = request.getStore().getSystemSigningPublicKey();
            return key == null ? Response.notFound(request) : Response.text(key);
        });
    }

    private static Response changeEmail(Request request)
    {
        Store.User user = request.getUser();
        String email = request.param("emailAddress");
        String emailError = email != null && EMAIL.matcher(email).matches() ? ""
                : "Please enter a valid email address.";
        String passwordError = user.isPassword(request.param("currentPassword")) ? ""
                : "The password you entered is incorrect.";
        boolean saved = emailError.isEmpty() && passwordError.isEmpty();
        if (saved)
        {
            user.setEmail(email);
        }
        return emailPage(request, email, emailError, passwordError, saved);
    }

    private static Response emailPage(Request request, String email, String emailError, String passwordError,
                                      boolean saved)
    {
        return Response.page(request, "UserAccountEmailPage", "Email address", Map.of(
                "email", Html.escape(email),
                "emailError", fieldError("emailAddress", emailError),
                "passwordError", fieldError("currentPassword", passwordError),
                "successHidden", saved ? "" : "hidden"));
    }

    private static String fieldError(String field, String message)
    {
        return message.isEmpty() ? ""
                : "<div id=\"" + field + "-error-message-0\" class=\"error\">" + Html.escape(message) + "</div>";
    }

    private static Response passwordResetPage(Request request)
    {
        String token = request.param("token");
        if (token == null)
        {
            return resetRequestPage(request, "");
        }
        return request.getStore().passwordResetUser(token) == null ? resetConfirmPage(request, noTokenMatch(), false)
                : resetConfirmPage(request, "", true);
    }

    private static Response resetPassword(Request request)
    {
        Store store = request.getStore();
        String token = request.param("token");
        if (token == null)
        {
            String identifier = request.param("identifier");
            if (identifier == null || identifier.isBlank())
            {
                return resetRequestPage(request, message("error", "user-empty", "Enter your username or email address."));
            }
            if (store.getSetting("mail.hostname", "").isEmpty())
            {
                return resetRequestPage(request, message("error", "no-mail-config", "No mail server is set up to send the reset link."));
            }
            return resetRequestPage(request, store.requestPasswordReset(identifier.trim())
                    ? message("success", "reset-email-sent", "We have sent you an email with a link to reset your password.")
                    : message("error", "", "No user has that username or email address."));
        }
        Store.User user = store.passwordResetUser(token);
        String password = request.param("password");
        if (user == null)
        {
            return resetConfirmPage(request, noTokenMatch(), false);
        }
        if (password == null || password.isEmpty() || !password.equals(request.param("confirmPassword")))
        {
            return resetConfirmPage(request, message("error", "", "Enter the same new password twice."), true);
        }
        store.resetPassword(user, password);
        return resetConfirmPage(request, message("success", "password-reseted", "Your password has been reset."), false);
    }

    private static Response resetRequestPage(Request request, String message)
    {
        return Response.page(request, "UserPasswordResetPage", "Reset password", Map.of(
                "message", message, "identifier", Html.escape(request.param("identifier"))));
    }

    private static Response resetConfirmPage(Request request, String message, boolean showForm)
    {
        return Response.page(request, "UserPasswordResetConfirmPage", "Reset password", Map.of(
                "message", message, "token", Html.escape(request.param("token")), "formHidden", showForm ? "" : "hidden"));
    }

    private static String noTokenMatch()
    {
        return message("error", "no-token-match", "This password reset link is not valid, or it has expired.");
    }

    private static String message(String type, String extraClass, String text)
    {
        return "<div class=\"aui-message aui-message-" + type + " " + extraClass + "\">" + Html.escape(text) + "</div>";
    }

    /**
     * A page that lists the user's keys, one row each: the row format takes the key, escaped, its
     * number and the cells of its details.
     */
    private static Response keysPage(Request request, String template, String title, Store.Keys keys, String row)
    {
        StringBuilder rows = new StringBuilder();
        keys.get().forEach((id, key) -> rows.append(String.format(row, Html.escape(key), id, detailCells(keys.getDetails(id))))
                .append('\n'));
        return Response.page(request, template, title, Map.of("rows", rows.toString()));
    }

    private static String detailCells(List<String> details)
    {
        return String.format("<td class=\"col-expiry\">%s</td><td class=\"col-last-authenticated\">%s</td>"
                + "<td class=\"col-permission\">%s</td><td>%s</td>", Html.escape(details.get(0)), Html.escape(details.get(1)),
                Html.escape(details.get(2)), details.get(3) == null ? ""
                : "<span class=\"ssh-key-warning\">" + Html.escape(details.get(3)) + "</span>");
    }

    private static Response deleteKey(Request request, Store.Keys keys, String page)
    {
        keys.remove(Long.parseLong(request.param("id")));
        return Response.redirect(page);
    }
}

// Stand-in for the server whose web UI the page objects drive: the script every page shares. It
// gives the page a global AMD-style require with the modules the page objects ask for, and the
// few behaviours they wait for.
(function () {
    var modules = {};

    window.define = function (name, factory) {
        modules[name] = { factory: factory };
    };

    window.require = function (name) {
        var module = modules[name];
        if (!module) {
            throw new Error('No module ' + name);
        }
        if (!('value' in module)) {
            module.value = module.factory();
        }
        return module.value;
    };

    define('eve', function () {
        var listeners = {};
        return {
            on: function (event, fn) {
                (listeners[event] = listeners[event] || []).push({ fn: fn, once: false });
            },
            once: function (event, fn) {
                (listeners[event] = listeners[event] || []).push({ fn: fn, once: true });
            },
            trigger: function (event) {
                var args = Array.prototype.slice.call(arguments, 1);
                (listeners[event] || []).slice().forEach(function (listener) {
                    if (listener.once) {
                        listeners[event].splice(listeners[event].indexOf(listener), 1);
                    }
                    listener.fn.apply(null, args);
                });
            }
        };
    });

    define('bitbucket/internal/model/page-state', function () {
        return {
            getCurrentUser: function () {
                var name = document.body.getAttribute('data-current-user');
                return name ? { getName: function () { return name; } } : null;
            }
        };
    });

    // A trigger with data-toggle shows or hides each element its selector names.
    jQuery(document).on('click', '[data-toggle]', function (e) {
        e.preventDefault();
        jQuery(jQuery(this).attr('data-toggle')).each(function () {
            this.hidden = !this.hidden;
        });
    });

    // A trigger with data-fill also puts its data-value into the field that selector names: the
    // item that the shared menu or dialog it opens acts on.
    jQuery(document).on('click', '[data-fill]', function () {
        jQuery(jQuery(this).attr('data-fill')).val(jQuery(this).attr('data-value'));
    });

    // A dialog's cancel or close button takes the dialog away.
    jQuery(document).on('click', '.applinks-cancel', function () {
        jQuery(this).closest('.aui-dialog').remove();
    });

    // The delete item of an applink's menu points the confirmation at its link.
    jQuery(document).on('click', '[data-delete-id]', function () {
        jQuery('#applinks-delete-id').val(jQuery(this).attr('data-delete-id'));
    });

    // Only a link to an external application has a direction to choose.
    jQuery(document).on('change', 'input[name=type]', function () {
        var external = jQuery('#external-application-radio').prop('checked');
        jQuery('#incoming-type-radio, #outgoing-type-radio').prop('disabled', !external);
    });

    // A closeable message goes away with its close button.
    jQuery(document).on('click', '.aui-message.closeable .aui-close-button', function () {
        jQuery(this).closest('.aui-message').remove();
    });

    // A scope select: its indicator opens or closes the options; an option is picked (in a select
    // of several, added or taken away, the options staying open); a click elsewhere closes them.
    jQuery(document).on('click', function (e) {
        var target = jQuery(e.target);
        var select = target.closest('.scope-select');
        var menu = select.find('[role=listbox]');
        jQuery('.scope-select [role=listbox]').not(menu).prop('hidden', true);
        if (target.is('[class$=indicatorContainer]')) {
            menu.prop('hidden', !menu.prop('hidden'));
        } else if (target.is('[role=option]')) {
            var input = select.find('input[type=hidden]');
            var value = target.attr('data-value');
            var values = select.attr('data-multiple') === 'true' && input.val() ? input.val().split(',') : [];
            var at = values.indexOf(value);
            if (at < 0) {
                values.push(value);
            } else {
                values.splice(at, 1);
            }
            input.val(values.join(','));
            select.find('.scope-select-value').text(values.join(', '));
            menu.prop('hidden', select.attr('data-multiple') !== 'true');
        }
    });

    // A local authentication drop-down: Enter picks the option whose label was typed, and saves it.
    jQuery(document).on('keydown', '.local-auth-dropdown input', function (e) {
        if (e.key !== 'Enter') {
            return;
        }
        var input = jQuery(this);
        var dropdown = input.closest('.local-auth-dropdown');
        var option = dropdown.find('li').filter(function () {
            return jQuery(this).text().toLowerCase() === input.val().trim().toLowerCase();
        }).first();
        if (option.length) {
            dropdown.attr('value', option.attr('data-value'));
            input.val(option.text());
            // Saved before the key press ends, so that what comes next sees it saved.
            jQuery.ajax({ url: location.pathname, type: 'POST', async: false, data: { action: 'local-auth',
                id: dropdown.closest('[data-id]').attr('data-id'), direction: dropdown.attr('data-direction'),
                value: option.attr('data-value') } });
        }
    });

    // The edit dialog's close button takes the dialog away.
    jQuery(document).on('click', '#applinks-edit-dialog .cancel', function () {
        jQuery(this).closest('.aui-dialog').remove();
    });

    // A radio button with data-shows shows the element its selector names while it is checked.
    jQuery(document).on('change', 'input[type=radio]', function () {
        jQuery('input[type=radio][name="' + this.name + '"][data-shows]').each(function () {
            jQuery(jQuery(this).attr('data-shows')).prop('hidden', !this.checked);
        });
    });

    // j and k move the focus down and up the rows of the dashboard's pull-request tables.
    jQuery(document).on('keydown', function (e) {
        var rows = jQuery('.dashboard tbody tr');
        if ((e.key !== 'j' && e.key !== 'k') || jQuery(e.target).is('input, textarea') || !rows.length) {
            return;
        }
        var at = rows.index(rows.filter('.focused'));
        var next = e.key === 'j' ? Math.min(at + 1, rows.length - 1) : Math.max(at - 1, 0);
        rows.removeClass('focused').eq(next).addClass('focused');
    });

    // The dashboard's repository search: while something is typed, the list gives way to the
    // repositories whose name holds it, or to a message when none does.
    jQuery(document).on('input', '.dashboard-repositories-section .search input', function () {
        var section = jQuery(this).closest('.dashboard-repositories-section');
        var list = section.data('repositories') || section.find('.repositories');
        var results = section.find('.search-results').empty();
        var filter = this.value.trim().toLowerCase();
        section.data('repositories', list);
        if (!filter) {
            results.prop('hidden', true).before(list);
            section.find('.search-matches').text('');
            return;
        }
        list.detach();
        var matches = list.find('.dashboard-repositories-list > li').filter(function () {
            return jQuery(this).find('.repository-name').text().toLowerCase().indexOf(filter) >= 0;
        });
        if (matches.length) {
            results.append(jQuery('<ul class="dashboard-repositories-list"></ul>').append(matches.clone()));
        } else {
            results.append(jQuery('<div class="no-results"><p class="message"></p></div>'));
            results.find('.message').text('No repositories match "' + this.value.trim() + '".');
        }
        section.find('.search-matches').text(matches.length + (matches.length === 1 ? ' match' : ' matches'));
        results.prop('hidden', false);
    });

    // A react-style select: a click on it opens or closes its options, and a click on an option
    // picks it into the select's hidden input.
    function pickOption(option) {
        var select = option.closest('.react-select');
        select.find('input[type=hidden]').val(option.attr('data-value'));
        select.find('.single-value').text(option.text());
        select.find('.select-menu').prop('hidden', true);
    }

    jQuery(document).on('click', '.react-select', function (e) {
        var option = jQuery(e.target).closest('[data-value]');
        if (option.length) {
            pickOption(option);
        } else {
            var menu = jQuery(this).find('.select-menu');
            menu.prop('hidden', !menu.prop('hidden'));
        }
    });

    // An access token's Edit item opens the token form on that token.
    jQuery(document).on('click', '.edit-access-token', function () {
        var item = jQuery(this);
        var form = jQuery('.access-token-form').prop('hidden', false);
        form.find('[name=operation]').val('edit');
        form.find('[name=id]').val(item.attr('data-id'));
        form.find('[name=name]').val(item.attr('data-name'));
        item.attr('data-permissions').split(',').forEach(function (permission) {
            form.find('.react-select [data-value="' + permission + '"]').each(function () {
                pickOption(jQuery(this));
            });
        });
        item.closest('[data-testid=access-token-actions]').prop('hidden', true);
    });

    // A loading button shows a spinner from its click until the page it asked for replaces this one.
    jQuery(document).on('click', '.loading-button', function () {
        jQuery(this).append('<span class="aui-spinner"></span>');
    });

    // The access token policy asks before tokens may never expire, and before it is saved; a
    // confirmed save posts the form.
    jQuery(document).on('change', '#access-token-admin-expiry-disable', function () {
        jQuery('#are-you-sure-dialog').prop('hidden', false).removeAttr('data-submit');
    });

    jQuery(document).on('click', '#access-token-admin-save', function () {
        jQuery('#are-you-sure-dialog').prop('hidden', false).attr('data-submit', 'true');
    });

    jQuery(document).on('click', '#are-you-sure-dialog .confirm-button', function () {
        var dialog = jQuery('#are-you-sure-dialog').prop('hidden', true);
        if (dialog.attr('data-submit')) {
            jQuery('#access-token-admin-save').append('<span class="aui-spinner"></span>');
            jQuery('#access-token-admin-form').submit();
        }
    });
})();

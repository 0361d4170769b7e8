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

    // A trigger with data-open-window opens that address in a new window.
    jQuery(document).on('click', '[data-open-window]', function () {
        window.open(jQuery(this).attr('data-open-window'));
    });

    // A trigger with data-add-class adds that class to the element its data-target names.
    jQuery(document).on('click', '[data-add-class]', function () {
        jQuery(jQuery(this).attr('data-target')).addClass(jQuery(this).attr('data-add-class'));
    });

    // The avatar picker shows the picked image and keeps it, as a data URL, for its form to post.
    jQuery(document).on('change', '.faux-upload-field', function () {
        var form = jQuery(this).closest('form');
        var reader = new FileReader();
        reader.onload = function () {
            form.find('input[name=avatar]').val(reader.result);
            form.find('.image-explorer-container').removeClass('empty').find('img').attr('src', reader.result);
        };
        reader.readAsDataURL(this.files[0]);
    });

    // A checkbox with data-enables enables the elements its selector names while it is checked.
    jQuery(document).on('change', '[data-enables]', function () {
        jQuery(jQuery(this).attr('data-enables')).prop('disabled', !this.checked);
    });

    // The users table shows the rows that match the search, the licence status and the days of last
    // activity chosen; each row's menu acts on that row's user.
    var users = jQuery('.paged-table[data-today]');
    if (users.length) {
        var userRows = users.find('tbody > tr').detach();
        var filters = { text: '', licence: 'All', from: '', to: '' };
        var drawUsers = function () {
            var text = filters.text.toLowerCase();
            var invalid = filters.from && filters.to && filters.from > filters.to;
            var shown = userRows.filter(function () {
                var row = jQuery(this);
                var active = row.attr('data-last-active');
                return row.text().toLowerCase().indexOf(text) >= 0
                    && (filters.licence === 'All' || row.attr('data-licensed') === String(filters.licence === 'Licensed'))
                    && (invalid || ((!filters.from || (active && active >= filters.from))
                        && (!filters.to || (active && active <= filters.to))));
            });
            users.find('tbody').empty().append(shown);
            jQuery('.user-table-empty-state, [data-testid=invalid-dates]').remove();
            if (!shown.length) {
                users.after('<p class="user-table-empty-state">No users match.</p>');
            }
            if (invalid) {
                jQuery('.user-last-active-filter').append('<p data-testid="invalid-dates">The "from" day is after the "to" day.</p>');
            }
        };
        drawUsers();
        jQuery('#search-filter').on('input change', function () {
            filters.text = this.value;
            drawUsers();
        });
        jQuery('.license-status-select').on('click', function () {
            jQuery(this).find('.license-status-options').prop('hidden', function (i, hidden) { return !hidden; });
        }).on('click', '.license-status__option', function () {
            filters.licence = jQuery(this).text();
            jQuery('.license-status-value').text(filters.licence);
            drawUsers();
        });
        jQuery('.user-last-active-filter [data-field]').each(function () {
            var picker = jQuery(this);
            var field = picker.attr('data-field');
            var prefix = picker.attr('data-testid').replace('--container', '');
            var today = users.attr('data-today');
            var month;
            var input = jQuery('<input type="text" readonly>').appendTo(picker);
            var calendar = jQuery('<div hidden></div>').appendTo(picker);
            var drawMonth = function () {
                var parts = month.split('-').map(Number);
                var days = new Date(parts[0], parts[1], 0).getDate();
                var next = new Date(parts[0], parts[1], 1);
                calendar.empty()
                    .append(jQuery('<button type="button">Next month</button>').attr('data-testid', prefix + '--calendar--next-month')
                        .data('month', next.getFullYear() + '-' + String(next.getMonth() + 1).padStart(2, '0')))
                    .append(jQuery('<div></div>').attr('data-testid', prefix + '--calendar--container'));
                for (var day = 1; day <= days; day++) {
                    var date = month + '-' + String(day).padStart(2, '0');
                    calendar.find('div').append(jQuery('<button type="button"></button>').text(day)
                        .attr('data-date', date).attr('data-today', String(date === today)));
                }
            };
            picker.on('click', function (e) {
                if (e.target === this || e.target === input[0]) {
                    month = today.substring(0, 7);
                    drawMonth();
                    calendar.prop('hidden', false);
                    input.focus();
                }
            }).on('click', '[data-date]', function (e) {
                e.stopPropagation();
                filters[field] = jQuery(this).attr('data-date');
                input.val(filters[field]);
                calendar.prop('hidden', true);
                drawUsers();
            }).on('click', '[data-testid$=--calendar--next-month]', function (e) {
                e.stopPropagation();
                month = jQuery(this).data('month');
                drawMonth();
            });
            input.on('keydown', function (e) {
                if (e.key === 'Delete') {
                    filters[field] = '';
                    input.val('');
                    calendar.prop('hidden', true);
                    drawUsers();
                }
            });
        });
    }
    jQuery(document).on('click', '[data-testid=user-row-more-actions-menu-button]', function () {
        jQuery('#user-row-actions').attr('data-user', jQuery(this).attr('data-user'));
    });
    jQuery(document).on('click', '[data-testid=user-row-edit-action]', function (e) {
        e.preventDefault();
        location.href = document.body.getAttribute('data-context') + '/admin/users/view?name='
            + encodeURIComponent(jQuery('#user-row-actions').attr('data-user'));
    });
    jQuery(document).on('click', '[data-testid=user-row-delete-action]', function (e) {
        e.preventDefault();
        jQuery('#user-row-actions').prop('hidden', true);
        jQuery('[data-testid=confirm-action-modal]').prop('hidden', false)
            .find('input[name=name]').val(jQuery('#user-row-actions').attr('data-user'));
    });

    // The groups list shows the groups whose name holds the filter; a row's delete link opens the
    // dialog for that group.
    var groups = jQuery('#list-groups');
    if (groups.length) {
        var groupRows = groups.find('tbody > tr').detach();
        var drawGroups = function (text) {
            groups.find('tbody').empty().append(groupRows.filter(function () {
                return jQuery(this).find('td[headers=group]').text().toLowerCase().indexOf(text.toLowerCase()) >= 0;
            }));
            groups.attr('data-last-updated', Date.now());
        };
        drawGroups('');
        jQuery('.paged-table-filter-input').on('input', function () {
            drawGroups(this.value);
        });
    }
    jQuery(document).on('click', '.delete-group-link', function (e) {
        e.preventDefault();
        jQuery('#delete-dialog').prop('hidden', false).find('input[name=name]').val(jQuery(this).attr('data-group'));
    });

    // A select2 field lists the options that hold what is typed; escape closes them and a click picks one.
    jQuery(document).on('input', '.select2-input', function () {
        var text = this.value.toLowerCase();
        var results = jQuery(this).siblings('.select2-results').prop('hidden', false);
        results.children().each(function () {
            jQuery(this).prop('hidden', jQuery(this).attr('data-id').toLowerCase().indexOf(text) < 0);
        });
    });
    jQuery(document).on('keydown', '.select2-input', function (e) {
        if (e.key === 'Escape') {
            jQuery(this).siblings('.select2-results').prop('hidden', true);
        }
    });
    jQuery(document).on('click', '.select2-result', function () {
        var select = jQuery(this).closest('.select2-container');
        select.attr('data-selected', jQuery(this).attr('data-id'));
        select.find('.select2-input').val(jQuery(this).attr('data-id'));
        select.find('.select2-results').prop('hidden', true);
    });

    // A members table (data-member-url) adds the member picked in its select, or removes a row's
    // member, redraws from the answer and fires its data-event with .add or .remove, then .success
    // or .failed.
    var changeMember = function (table, action, member) {
        var event = table.attr('data-event') + '.' + action;
        jQuery.post(table.attr('data-member-url'), { action: action, member: member }).done(function (html) {
            table.html(html).attr('data-last-updated', Date.now());
            require('eve').trigger(event + '.success');
        }).fail(function (xhr) {
            table.find('.aui-message-error').text(xhr.responseText).prop('hidden', false);
            require('eve').trigger(event + '.failed');
        });
    };
    jQuery(document).on('click', '[data-member-url] .add-button', function () {
        var table = jQuery(this).closest('[data-member-url]');
        changeMember(table, 'add', table.find('.select2-container').attr('data-selected'));
    });
    jQuery(document).on('click', '[data-member-url] .delete-button', function () {
        changeMember(jQuery(this).closest('[data-member-url]'), 'remove', jQuery(this).attr('data-member'));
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

    // The sidebar's toggle collapses or expands it.
    jQuery(document).on('click', '.aui-sidebar-toggle', function () {
        var sidebar = jQuery(this).closest('.aui-sidebar');
        sidebar.attr('aria-expanded', sidebar.attr('aria-expanded') === 'false' ? 'true' : 'false');
    });

    // A search input with data-filter-rows keeps only the rows of that table body whose text
    // holds what was typed, as a table that loads its rows again would.
    jQuery('[data-filter-rows]').each(function () {
        var input = jQuery(this);
        var body = jQuery(input.attr('data-filter-rows'));
        var rows = body.children('tr').toArray();
        input.on('input', function () {
            var filter = input.val().toLowerCase();
            body.empty().append(rows.filter(function (row) {
                return jQuery(row).text().toLowerCase().indexOf(filter) >= 0;
            }));
        });
    });

    // The avatar picker shows the chosen image, and Done puts it in the form.
    jQuery(document).on('change', '.faux-upload-field', function () {
        var dialog = jQuery(this).closest('.aui-dialog2');
        var reader = new FileReader();
        reader.onload = function () {
            dialog.find('.image-explorer-container').removeClass('empty').find('img').attr('src', reader.result);
        };
        reader.readAsDataURL(this.files[0]);
    });
    jQuery(document).on('click', '.avatar-picker-save', function () {
        var dialog = jQuery(this).closest('.aui-dialog2');
        var image = dialog.find('.image-explorer-container img').attr('src');
        jQuery('.avatar-picker-field img').attr('src', image);
        jQuery('#avatar').val(image);
        dialog.prop('hidden', true);
    });
})();

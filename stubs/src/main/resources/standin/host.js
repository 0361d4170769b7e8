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

    // A trigger with data-toggle shows or hides each element its selector names. A dialog whose
    // content is a template.dialog-content draws that content a moment after it opens, afresh each
    // time, as a page does that renders the dialog first.
    jQuery(document).on('click', '[data-toggle]', function (e) {
        e.preventDefault();
        jQuery(jQuery(this).attr('data-toggle')).each(function () {
            this.hidden = !this.hidden;
            jQuery(this).not('[hidden]').children('template.dialog-content').each(function () {
                var template = jQuery(this);
                template.nextAll().remove();
                setTimeout(function () {
                    template.after(template.prop('content').cloneNode(true));
                }, 300);
            });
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

    // Opening an applink's menu, or a click elsewhere, closes the other applink menus.
    jQuery(document).on('click', function (e) {
        var own = jQuery(e.target).closest('[data-testid=applink-dropdown-button]').attr('data-toggle');
        jQuery('[id^=applink-actions-]').not(own || []).not(jQuery(e.target).closest('.aui-dropdown2'))
            .prop('hidden', true);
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

    // A trigger with data-popup shows a copy of the template its selector names (after itself when
    // it is a button, inside itself otherwise) and closes any other popup; a second click closes it.
    function closePopup() {
        jQuery('.popup-layer').remove();
    }

    jQuery(document).on('click', '[data-popup]', function (e) {
        e.preventDefault();
        var trigger = this;
        var open = jQuery('.popup-layer').filter(function () { return jQuery(this).data('trigger') === trigger; });
        closePopup();
        if (open.length === 0) {
            var layer = jQuery('<div class="popup-layer"></div>').data('trigger', trigger)
                .append(document.querySelector(jQuery(trigger).attr('data-popup')).content.cloneNode(true));
            if (jQuery(trigger).is('button')) {
                layer.insertAfter(trigger);
            } else {
                layer.appendTo(trigger);
            }
        }
    });

    // The rows of a body marked data-filtered-rows show only while they match every filter: a
    // data-filter-input field matches part of the row's data attribute of that name, an item with
    // data-filter-choice and data-value all of it (an empty value matches every row).
    var filters = {};
    var filteredRows = null;

    function applyFilters() {
        var body = jQuery('[data-filtered-rows]');
        filteredRows = filteredRows || body.children('tr').toArray();
        body.empty().append(filteredRows.filter(function (row) {
            return Object.keys(filters).every(function (name) {
                var value = row.getAttribute('data-' + name) || '';
                var wanted = filters[name];
                return wanted.exact ? !wanted.value || value === wanted.value
                    : value.toLowerCase().indexOf(wanted.value.toLowerCase()) >= 0;
            });
        }));
    }

    jQuery(document).on('input', '[data-filter-input]', function () {
        filters[jQuery(this).attr('data-filter-input')] = { value: this.value, exact: false };
        applyFilters();
    });

    jQuery(document).on('click', '[data-filter-choice]', function (e) {
        e.stopPropagation();
        filters[jQuery(this).attr('data-filter-choice')] = { value: jQuery(this).attr('data-value'), exact: true };
        closePopup();
        applyFilters();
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

    // A date picker: a click on it (or its input) opens the calendar of today's month, whose next
    // month button turns the page; a day picked, or Delete in the input, hands the day (or '') on.
    function datePicker(picker, today, pick) {
        var prefix = picker.attr('data-testid').replace('--container', '');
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
                    .attr('data-testid', prefix + '--calendar--day')
                    .attr('data-date', date).attr('data-today', String(date === today)));
            }
        };
        var choose = function (date) {
            input.val(date);
            calendar.prop('hidden', true);
            pick(date);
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
            choose(jQuery(this).attr('data-date'));
        }).on('click', '[data-testid$=--calendar--next-month]', function (e) {
            e.stopPropagation();
            month = jQuery(this).data('month');
            drawMonth();
        });
        input.on('keydown', function (e) {
            if (e.key === 'Delete') {
                choose('');
            }
        });
    }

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
            if (filters.text !== this.value) {
                filters.text = this.value;
                drawUsers();
            }
        });
        jQuery('.license-status-select').on('click', function () {
            jQuery(this).find('.license-status-options').prop('hidden', function (i, hidden) { return !hidden; });
        }).on('click', '.license-status__option', function () {
            filters.licence = jQuery(this).text();
            jQuery('.license-status-value').text(filters.licence);
            drawUsers();
        });
        jQuery('.user-last-active-filter [data-field]').each(function () {
            var field = jQuery(this).attr('data-field');
            datePicker(jQuery(this), users.attr('data-today'), function (date) {
                filters[field] = date;
                drawUsers();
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
            .attr('action', document.body.getAttribute('data-context') + '/admin/users/delete')
            .find('input[name=name]').val(jQuery('#user-row-actions').attr('data-user'));
    });

    // An export asks in the same modal, which then posts the kind of export and the users shown.
    jQuery(document).on('click', '[data-export]', function (e) {
        e.preventDefault();
        jQuery('#export-users-menu').prop('hidden', true);
        var modal = jQuery('[data-testid=confirm-action-modal]').prop('hidden', false)
            .attr('action', document.body.getAttribute('data-context') + '/admin/users/export');
        modal.find('.confirm-question').text(jQuery(this).text() + '?');
        modal.find('input[name=name]').val(jQuery(this).attr('data-export') === 'filtered'
            ? jQuery('.paged-table tbody .col-username').map(function () { return jQuery(this).text(); }).get().join(',')
            : '').after('<input type="hidden" name="kind" value="' + jQuery(this).attr('data-export') + '">');
    });

    // The new applinks list tells that its onboarding check ran.
    if (jQuery('#main-v3-ui-onboarding-panel').length) {
        document.body.setAttribute('data-v3-onboarding-dialog-code-loaded', '');
    }

    // A CAPTCHA's refresh or reload asks for a new image.
    jQuery(document).on('click', '#captcha-refresh-button, #captcha-reload', function (e) {
        e.preventDefault();
        jQuery('#captcha-image').attr('src', document.body.getAttribute('data-context') + '/captcha?' + Date.now());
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

    // Escape in a select2 filter clears it and closes the drop-down.
    jQuery(document).on('keydown', '.select2-input', function (e) {
        if (e.key === 'Escape') {
            jQuery(this).val('').trigger('input').closest('.select2-drop').prop('hidden', true);
        }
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
        changeMember(table, 'add', table.find('.select2-chosen').attr('data-id'));
    });
    jQuery(document).on('click', '[data-member-url] .delete-button', function () {
        changeMember(jQuery(this).closest('[data-member-url]'), 'remove', jQuery(this).attr('data-member'));
    });

    // A select2 picker: its trigger opens the drop-down, the filter shows the options that hold
    // its text, and a picked option becomes the chosen one and the value of the input whose id
    // follows "s2id_".
    jQuery(document).on('click', '.select2-choice', function (e) {
        e.preventDefault();
        var drop = jQuery(this).closest('.select2-container').find('.select2-drop');
        drop.prop('hidden', !drop.prop('hidden'));
        drop.find('.select2-input').trigger('focus');
    });
    jQuery(document).on('input keyup change', '.select2-input', function () {
        var text = this.value.toLowerCase();
        jQuery(this).closest('.select2-drop').find('.select2-result').each(function () {
            jQuery(this).prop('hidden', jQuery(this).text().toLowerCase().indexOf(text) < 0);
        });
    });
    jQuery(document).on('click', '.select2-result', function () {
        var option = jQuery(this);
        var container = option.closest('.select2-container');
        container.find('.select2-chosen').text(option.text()).attr('data-id', option.attr('data-id'));
        jQuery('#' + container.attr('id').substring('s2id_'.length)).val(option.attr('data-id'));
        container.find('.select2-input').val('').trigger('input');
        container.find('.select2-drop').prop('hidden', true);
    });

    // A permissions table (data-permission-url) grants the users or groups picked in its select,
    // revokes a row's, or loads more rows; it redraws from the answer, keeping the rows it showed,
    // and its data-last-updated grows. A refused revoke shows its error in the row.
    var changePermissions = function (table, type, data) {
        data.shown = table.find('tbody > tr').length;
        return jQuery.ajax({ url: table.attr('data-permission-url'), type: type, data: data, traditional: true })
            .done(function (html) {
                table.html(html).removeData('picked')
                    .attr('data-last-updated', Math.max(Date.now(), Number(table.attr('data-last-updated')) + 1));
            });
    };
    jQuery(document).on('click', '[data-permission-url] .select2-result', function () {
        var table = jQuery(this).closest('[data-permission-url]');
        table.data('picked', (table.data('picked') || []).concat(jQuery(this).attr('data-id')));
    });
    jQuery(document).on('click', '[data-permission-url] .add-button', function () {
        var table = jQuery(this).closest('[data-permission-url]');
        changePermissions(table, 'POST', { action: 'add', id: table.data('picked') || [] });
    });
    jQuery(document).on('click', '[data-permission-url] .remove-button', function () {
        var row = jQuery(this).closest('tr');
        changePermissions(row.closest('[data-permission-url]'), 'POST', { action: 'remove', id: row.attr('data-id') })
            .fail(function (xhr) {
                row.find('.error').remove();
                row.append(jQuery('<td class="error">').text(xhr.responseText));
            });
    });
    jQuery(document).on('click', '[data-permission-url] .load-more', function (e) {
        e.preventDefault();
        changePermissions(jQuery(this).closest('[data-permission-url]'), 'GET', { more: true });
    });

    // A section with data-save-url saves an input of it as soon as it changes; its spinner shows
    // until the answer, the page again, whose sections of that kind take the place of these.
    jQuery(document).on('change', '[data-save-url] input', function () {
        var section = jQuery(this).closest('[data-save-url]');
        section.find('.submit-spinner').prop('hidden', false);
        jQuery.post(section.attr('data-save-url'), { name: this.name, value: this.type === 'checkbox' ? String(this.checked) : this.value })
            .done(function (page) {
                jQuery('[data-save-url]').each(function () {
                    jQuery(this).replaceWith(jQuery(page).find('#' + this.id));
                });
            });
    });

    // The policies form: a change enables its buttons; Save posts the form and Cancel puts back the
    // saved choice, and either disables them again once done.
    jQuery(document).on('change', '.policies-form input', function () {
        jQuery(this).closest('form').find('button').prop('disabled', false);
    });
    jQuery(document).on('click', '.policies-form button[type=button]', function () {
        var form = jQuery(this).closest('form');
        form.find('input[value="' + form.attr('data-saved') + '"]').prop('checked', true);
        form.find('button').prop('disabled', true);
    });
    jQuery(document).on('submit', '.policies-form', function (e) {
        e.preventDefault();
        var form = jQuery(this);
        jQuery.post(form.attr('action'), form.serialize()).done(function () {
            form.attr('data-saved', form.find('input:checked').val()).find('button').prop('disabled', true);
        });
    });

    // The search server's authentication: its radio buttons have a name each, so picking one
    // clears the others, and shows only the fields of the one picked.
    jQuery(document).on('change', '.search-auth', function () {
        var picked = this;
        jQuery(picked.form).find('.search-auth').each(function () {
            this.checked = this === picked;
            if (jQuery(this).attr('data-fields')) {
                jQuery(jQuery(this).attr('data-fields')).prop('hidden', this !== picked);
            }
        });
    });

    // A code editor: a textarea inside .CodeMirror, with the editor object a page keeps on that
    // element; a dialog put in the page later gets its editors too.
    function initEditors() {
        jQuery('.CodeMirror').each(function () {
            var textarea = jQuery(this).find('textarea')[0];
            this.CodeMirror = {
                getValue: function () { return textarea.value; },
                setValue: function (value) { textarea.value = value; },
                getOption: function (name) { return name === 'readOnly' ? textarea.readOnly : undefined; }
            };
        });
    }
    initEditors();

    // The announcement banner's message: the preview follows what is typed.
    jQuery(document).on('input', '#announcement-banner-admin-container textarea', function () {
        jQuery('.banner-preview .announcement-banner-content').empty().append(jQuery('<p>').text(this.value));
    });

    // The application navigator's links: adding posts the create row and shows the saved rows;
    // deleting posts the name and takes the row out.
    jQuery(document).on('click', '#custom-app-admin-content .aui-restfultable-operations .aui-button', function () {
        var row = jQuery(this).closest('tr').addClass('loading');
        var form = row.closest('form');
        jQuery.post(form.attr('action'), row.find('input').serialize()).done(function (page) {
            form.find('.aui-restfultable-rows').replaceWith(jQuery(page).find('.aui-restfultable-rows'));
            row.find('input').val('');
            row.removeClass('loading');
        });
    });
    jQuery(document).on('click', '#custom-app-admin-content .aui-restfultable-delete', function () {
        var row = jQuery(this).closest('tr');
        jQuery.post(row.closest('form').attr('action'), { 'delete': jQuery(this).attr('data-name') }).done(function () {
            row.remove();
        });
    });

    // A flag's close button takes the flag away.
    jQuery(document).on('click', '.aui-flag .aui-close-button', function () {
        jQuery(this).closest('.aui-flag').prop('hidden', true);
    });

    // Shows a table body's new rows of users, each user's row already shown kept as the same
    // element with the new content, so that a row found before stays with its user.
    function showUserRows(tbody, fresh) {
        var shown = tbody.children('tr').detach();
        fresh.children('tr').each(function () {
            var user = jQuery(this).children('td.user-name').text();
            var row = shown.filter(function () { return jQuery(this).children('td.user-name').text() === user; });
            tbody.append(row.length ? row.attr('class', this.className).html(this.innerHTML) : this);
        });
    }

    // A button with data-reload loads the page again and shows the new rows of the table body its
    // selector names; the button is disabled meanwhile.
    jQuery(document).on('click', '[data-reload]', function () {
        var button = jQuery(this).prop('disabled', true);
        var selector = button.attr('data-reload');
        jQuery.get(location.href).done(function (page) {
            showUserRows(jQuery(selector), jQuery(page).find(selector));
        }).always(function () {
            button.prop('disabled', false);
        });
    });

    // A paged table's filter: a moment after the last key, the rows that match come from the page
    // and the table's data-last-updated grows. Only the answer to the latest filter is shown.
    var filterTimer, filterCount = 0;
    jQuery(document).on('input', '.paged-table-filter-input', function () {
        var input = this;
        clearTimeout(filterTimer);
        filterTimer = setTimeout(function () {
            var count = ++filterCount;
            jQuery.get(location.pathname, { filter: input.value }).done(function (page) {
                var table = jQuery('.paged-table');
                if (count === filterCount) {
                    showUserRows(table.find('tbody'), jQuery(page).find('.paged-table tbody'));
                    table.attr('data-last-updated', Math.max(Date.now(), Number(table.attr('data-last-updated')) + 1));
                }
            });
        }, 100);
    });

    // The secret-scanning rules: a search a moment after the last key, or a click on the sort
    // button (which empties the table at once), loads the table again; only the answer to the
    // latest load is shown. Scrolling to the bottom adds the next rows while the table has more.
    var rulesTimer, rulesCount = 0;
    function loadRules(order, start) {
        var count = start ? rulesCount : ++rulesCount;
        var query = { filter: jQuery('.secret-scanning-search input').val(), order: order };
        if (start) {
            query.start = start;
        }
        return jQuery.get(location.pathname, query).then(function (page) {
            return count === rulesCount ? jQuery(page).find('.secret-scanning-table table') : null;
        });
    }
    jQuery(document).on('input', '.secret-scanning-search input', function () {
        clearTimeout(rulesTimer);
        rulesTimer = setTimeout(function () {
            loadRules(jQuery('.secret-scanning-table table').attr('data-order')).done(function (table) {
                if (table) {
                    jQuery('.secret-scanning-table table').replaceWith(table);
                }
            });
        }, 100);
    });
    jQuery(document).on('click', '.secret-scanning-sort-button', function () {
        var table = jQuery('.secret-scanning-table table');
        table.find('tbody').empty();
        loadRules(table.attr('data-order') === 'asc' ? 'desc' : 'asc').done(function (loaded) {
            if (loaded) {
                jQuery('.secret-scanning-table table').replaceWith(loaded);
            }
        });
    });
    jQuery(window).on('scroll', function () {
        var table = jQuery('.secret-scanning-table table[data-next]:not(.loading)');
        if (table.length && window.innerHeight + window.scrollY >= document.documentElement.scrollHeight - 10) {
            table.addClass('loading');
            loadRules(table.attr('data-order'), table.attr('data-next')).done(function (loaded) {
                if (loaded) {
                    table.find('tbody').append(loaded.find('tbody > tr'));
                    table.attr('data-next', loaded.attr('data-next') || null);
                }
                table.removeClass('loading');
            });
        }
    });

    // A webhook list: scrolling to the bottom adds the next rows while the table has more, and the
    // message under the table says when there are none.
    jQuery(window).on('scroll', function () {
        var table = jQuery('.webhooks-table[data-next]:not(.loading)');
        if (table.length && window.innerHeight + window.scrollY >= document.documentElement.scrollHeight - 10) {
            table.addClass('loading');
            jQuery.get(location.pathname, { start: table.attr('data-next') }).done(function (page) {
                var loaded = jQuery(page).find('#webhooks-container');
                table.find('tbody').append(loaded.find('tbody > tr'));
                table.attr('data-next', loaded.find('table').attr('data-next') || null).removeClass('loading');
                jQuery('.paged-table-message').replaceWith(loaded.find('.paged-table-message'));
            });
        }
    });

    // A webhook's Basic authentication asks for a username and a password.
    jQuery(document).on('click', '.authentication-select__option', function () {
        jQuery('#webhook-basic-authentication').prop('hidden', jQuery(this).attr('data-value') !== 'Basic');
    });

    // j and k move the focus down and up the rows of the dashboard's pull-request tables and of
    // the branch list.
    jQuery(document).on('keydown', function (e) {
        var rows = jQuery('.dashboard tbody tr, #branch-list tbody tr');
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

    // A menu item with data-dialog closes its menu and puts the dialog of that template in the
    // page; the dialog leaves the page with it when its form posts.
    jQuery(document).on('click', '[data-dialog]', function (e) {
        e.preventDefault();
        jQuery(this).closest('.aui-dropdown2').prop('hidden', true);
        jQuery('body').append(jQuery(jQuery(this).attr('data-dialog')).html());
        initEditors();
    });

    // A form that leaves validation to the page posts only when its required fields are filled;
    // an empty one takes the invalid state and an error after it.
    jQuery(document).on('submit', 'form[novalidate]', function (e) {
        var fields = jQuery(this).find('[required]').removeAttr('data-aui-validate-state');
        fields.siblings('.error').remove();
        var empty = fields.filter(function () {
            return !this.value.trim();
        });
        empty.attr('data-aui-validate-state', 'invalid').after('<div class="error">This field is required.</div>');
        if (empty.length) {
            e.preventDefault();
        }
    });

    // The file finder shows the files of its template whose path holds what was typed, as a new
    // result set of the browse table.
    jQuery(document).on('input', '[data-finder-rows]', function () {
        var filter = this.value.toLowerCase();
        var table = jQuery('#browse-table');
        var rows = jQuery(jQuery(jQuery(this).attr('data-finder-rows')).html()).filter('tr');
        table.children('tbody').empty().append(rows.filter(function () {
            return jQuery(this).text().toLowerCase().indexOf(filter) >= 0;
        }));
        table.attr('data-result-set-id', Number(table.attr('data-result-set-id')) + 1);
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
            // A table that tells when it last showed its rows, and its message for no rows.
            var table = body.closest('[data-last-updated]');
            table.attr('data-last-updated', Math.max(Date.now(), Number(table.attr('data-last-updated')) + 1));
            jQuery(input.attr('data-empty-state')).prop('hidden', body.children().length > 0);
        });
    });

    // An item of a selector dialog with data-field puts its data-id in that field and its text on
    // the selector's trigger, and closes the dialog; a repository's item with data-branches also
    // gives the start point selector that repository's branches, its first one picked, and shows
    // their template's warning when the user may not write to it.
    jQuery(document).on('click', '.selector-dialog a[data-field]', function (e) {
        e.preventDefault();
        var item = jQuery(this);
        var dialog = item.closest('.selector-dialog').prop('hidden', true);
        jQuery('[data-toggle="#' + dialog.attr('id') + '"]').text(item.text());
        jQuery(item.attr('data-field')).val(item.attr('data-id')).trigger('change');
        if (item.attr('data-branches')) {
            jQuery('#branch-from-selector-dialog .results-list').html(jQuery(item.attr('data-branches')).html())
                .find('a').first().click();
            jQuery('.write-access').html(jQuery(item.attr('data-branches')).attr('data-warning'));
        }
    });

    // An item of a simple select's menu puts its value in the menu's field and its text on the
    // trigger, and closes the menu.
    jQuery(document).on('click', '.simple-select-menu li', function () {
        var menu = jQuery(this).closest('.simple-select-menu').prop('hidden', true);
        jQuery('[data-toggle="#' + menu.attr('id') + '"]').text(jQuery(this).text());
        jQuery(menu.attr('data-field')).val(jQuery(this).attr('data-value')).trigger('change');
    });

    // The branch creation form shows the prefix of the type chosen and the branch to create.
    jQuery(document).on('input change', '.create-branch-form', function () {
        var form = jQuery(this);
        var prefix = form.find('[name=branchType]').val();
        form.find('.branch-name-prefix').text(prefix);
        form.find('.source-ref .name').text(jQuery('#branch-from-selector').text());
        form.find('.target-ref .name').text(prefix + form.find('[name=branchName]').val());
    });

    // A diff page shows one changed file of its templates, the one the address's fragment or a
    // clicked file of the tree names (else the first), in the view last picked from the diff
    // options, else the page's data-default-view (unified when it has none), below the file's own
    // parts (.file-part).
    function showDiff(path) {
        var view = jQuery('.diff-view');
        var files = view.find('template.diff-file');
        var file = files.filter(function () {
            return this.getAttribute('data-path') === path;
        });
        file = jQuery(file.length ? file[0] : files[0]);
        var parts = jQuery(file.html());
        var mode = (localStorage.getItem('diffView') || view.attr('data-default-view')) === 'side-by-side'
            ? 'side-by-side' : 'unified';
        view.find('.file-toolbar-container').empty().append(parts.filter('.file-toolbar'));
        view.find('.file-content').empty().append(parts.filter('.file-part')).append(parts.filter('.content-view.' + mode + '-diff')
            .addClass('fully-loaded').attr('data-last-updated', Date.now()));
        view.find('.file-tree a').removeClass('jstree-clicked')
            .filter('[href="#' + file.attr('data-path') + '"]').addClass('jstree-clicked');
        view.attr('data-path', file.attr('data-path')).addClass('fully-loaded');
    }
    // The fragment names the file, and may go on with "?" and the line to go to.
    function pathInAddress() {
        return decodeURIComponent(location.hash.substring(1).split('?')[0]);
    }
    // A pull request's commit with a file in the fragment carries there the commit to show the
    // changes since too ("#<path>?since=<commit>"): the page of that range is put in place at once.
    var sinceInAddress = new URLSearchParams(location.hash.split('?')[1]).get('since');
    if (jQuery('.diff-view[data-pull-request]').length && sinceInAddress && !new URLSearchParams(location.search).has('since')) {
        jQuery.ajax({ url: location.pathname, data: { since: sinceInAddress }, async: false }).done(function (page) {
            jQuery('#content').html(jQuery(page).filter('#content').html());
            initEditors();
        });
    }
    if (jQuery('.diff-view').length) {
        showDiff(pathInAddress());
        jQuery(window).on('hashchange', function () {
            showDiff(pathInAddress());
        });
    }
    jQuery(document).on('click', '.file-tree a', function () {
        showDiff(this.getAttribute('href').substring(1));
    });
    jQuery(document).on('click', '#diff-options-menu a', function (e) {
        e.preventDefault();
        jQuery('#diff-options-menu').prop('hidden', true);
        if (jQuery(this).attr('data-value')) {
            localStorage.setItem('diffView', jQuery(this).attr('data-value'));
            showDiff(jQuery('.diff-view').attr('data-path'));
        }
    });

    // n and p move the focus to the next and the previous change of the file shown; the view's
    // data-last-updated grows when the focus moves.
    jQuery(document).on('keydown', function (e) {
        var view = jQuery('.file-content .content-view');
        if ((e.key !== 'n' && e.key !== 'p') || jQuery(e.target).is('input, textarea') || !view.length) {
            return;
        }
        var changes = view.find('.line[data-change]').map(function () {
            return Number(this.getAttribute('data-change'));
        }).get();
        var next = Number(view.attr('data-focus') || -1) + (e.key === 'n' ? 1 : -1);
        if (next < 0 || next > Math.max.apply(null, changes.concat(-1))) {
            return;
        }
        view.attr('data-focus', next).find('.line').removeClass('last-focus')
            .filter('[data-change="' + next + '"]').addClass('last-focus');
        view.attr('data-last-updated', Math.max(Date.now(), Number(view.attr('data-last-updated')) + 1));
    });

    // A pull request's comments. Each form keeps its text as a draft in the session's storage from
    // when it opens with text or is typed in, and shows the draft again when it opens anew; saving
    // posts the form and shows the page anew, a refusal shows its reason in the form. A blank
    // preview says so. A comment's actions post and show the page anew too.
    function pullRequestUrl() {
        return jQuery('[data-pull-request]').attr('data-pull-request');
    }
    function draftKey(form) {
        return 'draft-comment_' + pullRequestUrl() + '_' + form.attr('data-draft');
    }
    function commentForm(draft, url, params, text) {
        var form = jQuery(jQuery('#comment-form-template').html()).filter('.comment-form');
        form.attr({ 'data-draft': draft, 'data-url': url, 'data-params': params });
        var saved = sessionStorage.getItem(draftKey(form));
        form.find('textarea').val(saved ? JSON.parse(saved).data[0].text : text || '');
        if (text && !saved) {
            sessionStorage.setItem(draftKey(form), JSON.stringify({ data: [{ text: text }] }));
        }
        return form;
    }
    function postAndReload(url, data, form) {
        jQuery.post(pullRequestUrl() + url, data).done(function () {
            if (form) {
                sessionStorage.removeItem(draftKey(form));
            }
            location.reload();
        }).fail(function (xhr) {
            if (form) {
                form.find('.error').remove();
                form.append(jQuery('<div class="error"></div>').text(xhr.responseText));
            }
        });
    }
    jQuery('.general-comment-form .comment-form').each(function () {
        var form = commentForm('general', '/comments', '');
        jQuery(this).replaceWith(form);
    });
    jQuery(document).on('click', '.add-comment-trigger', function () {
        var line = jQuery(this).closest('.line');
        var marker = line.find('.line-number-marker');
        var where = 'path=' + encodeURIComponent(jQuery('.diff-view').attr('data-path')) + '&line='
            + marker.attr('data-line-number') + '&fileType=' + marker.attr('data-file-type');
        if (!line.find('.new-comment-form').length) {
            line.find('.line-comments').append(jQuery('<li class="new-comment-form"></li>')
                .append(commentForm('line_' + where, '/comments', where)));
        }
    });
    jQuery(document).on('click', '.add-file-comment-trigger', function () {
        var where = 'path=' + encodeURIComponent(jQuery('.diff-view').attr('data-path'));
        var comments = jQuery(this).closest('.file-content').find('.file-comments');
        if (!comments.children('.new-comment-form').length) {
            comments.append(jQuery('<li class="new-comment-form"></li>').append(commentForm('file_' + where, '/comments', where)));
        }
    });
    jQuery(document).on('click', '.comment .reply', function () {
        var comment = jQuery(this).closest('.comment');
        var replies = comment.children('.replies');
        if (!replies.length) {
            replies = jQuery('<ul class="replies"></ul>').appendTo(comment);
        }
        replies.append(jQuery('<li class="comment-form-container"></li>')
            .append(commentForm('reply_' + comment.attr('data-id'), '/comments', 'parent=' + comment.attr('data-id'))));
    });
    jQuery(document).on('click', '.comment .actions .edit', function () {
        var comment = jQuery(this).closest('.comment');
        var message = comment.children('.content').children('.message').prop('hidden', true);
        message.after(commentForm('edit_' + comment.attr('data-id'), '/comments/' + comment.attr('data-id') + '/edit', '',
            message.attr('data-text')));
    });
    jQuery(document).on('input', '.comment-form textarea', function () {
        var form = jQuery(this).closest('.comment-form');
        sessionStorage.setItem(draftKey(form), JSON.stringify({ data: [{ text: this.value }] }));
    });
    jQuery(document).on('click', '.comment-form .markup-preview-button', function () {
        var form = jQuery(this).closest('.comment-form');
        var preview = form.find('.markup-preview');
        preview.text(form.find('textarea').val().trim() || 'Nothing to preview.').prop('hidden', !preview.prop('hidden'));
        form.find('textarea').prop('hidden', !preview.prop('hidden'));
    });
    jQuery(document).on('click', '.comment-form .comment-submit', function () {
        var form = jQuery(this).closest('.comment-form');
        var params = form.attr('data-params');
        postAndReload(form.attr('data-url'), (params ? params + '&' : '') + 'text='
            + encodeURIComponent(form.find('textarea').val()), form);
    });
    jQuery(document).on('click', '.comment-form .cancel', function () {
        var form = jQuery(this).closest('.comment-form');
        sessionStorage.removeItem(draftKey(form));
        form.find('.error').remove();
        if (form.parent().is('.general-comment-form')) {
            form.find('textarea').val('');
        } else {
            form.siblings('.message').prop('hidden', false);
            form.parent('.new-comment-form, .comment-form-container').add(form).remove();
        }
    });
    jQuery(document).on('click', '.comment-form .markup-suggestion-button', function () {
        var form = jQuery(this).closest('.comment-form');
        var textarea = form.find('textarea');
        textarea.val(textarea.val() + '```suggestion\n' + form.closest('.line').find('pre').first().text() + '\n```')
            .trigger('input');
    });
    jQuery(document).on('click', '.comment-likes-button', function () {
        postAndReload('/comments/' + jQuery(this).closest('.comment').attr('data-id') + '/like', '');
    });
    jQuery(document).on('click', '.delete-comment-confirm', function () {
        postAndReload('/comments/' + jQuery('#delete-comment-id').val() + '/delete', '');
    });

    // Applying a suggested change opens the commit dialog, its message's editor focused; its
    // commit button commits the change.
    jQuery(document).on('click', '.accept-suggestion:not([aria-disabled])', function () {
        jQuery('#suggestion-comment-id').val(jQuery(this).attr('data-id'));
        jQuery('#commit-dialog').prop('hidden', false).find('.cm-s-commit-message').addClass('CodeMirror-focused')
            .find('textarea').focus();
    });
    jQuery(document).on('click', '#commit-dialog .commit-button:not([type=submit])', function () {
        postAndReload('/comments/' + jQuery('#suggestion-comment-id').val() + '/apply',
            { text: jQuery('#commit-message').val() });
    });

    // The file editor's commit opens its commit dialog, its message's editor focused; its cancel
    // shows the file's source again.
    jQuery(document).on('click', '.edit-file-footer .edit-commit', function () {
        jQuery('#commit-dialog').prop('hidden', false).find('.cm-s-commit-message').addClass('CodeMirror-focused')
            .find('textarea').focus();
    });
    jQuery(document).on('click', '.edit-file-footer .edit-cancel', function () {
        location.href = jQuery(this).attr('data-href');
    });

    // The commit selector's button is active while its commits are shown. A report picked in the
    // code insights dialog shows its details; the first is shown when the dialog opens. A link to
    // an annotated line closes the dialog.
    jQuery(document).on('click', '.commit-selector-button', function () {
        jQuery(this).toggleClass('active', !jQuery('#inline-dialog-commit-selector').prop('hidden'));
    });
    function showReport(index) {
        var dialog = jQuery('#annotations-info-dialog');
        dialog.find('.list li').removeClass('selected').eq(index).addClass('selected');
        dialog.find('.detail').html(dialog.find('template.report-detail').eq(index).html());
    }
    showReport(0);
    jQuery(document).on('click', '#annotations-info-dialog .list li', function () {
        showReport(jQuery(this).index());
    });
    jQuery(document).on('click', '#annotations-info-dialog .file-column a', function () {
        jQuery('#annotations-info-dialog').prop('hidden', true);
    });

    // The branch list's keys: f focuses the filter, o compares the focused branch with the list's
    // base, and Delete asks to delete the focused branch.
    jQuery(document).on('keydown', function (e) {
        var list = jQuery('#branch-list');
        if (!list.length || jQuery(e.target).is('input, textarea')) {
            return;
        }
        var branch = list.find('tr.focused').attr('data-branch');
        if (e.key === 'f') {
            e.preventDefault();
            jQuery('#paged-table-input-for-branch-list').focus();
        } else if (e.key === 'o') {
            var refs = { sourceBranch: branch, targetBranch: new URLSearchParams(location.search).get('base') };
            location.href = list.attr('data-compare-url') + '?' + jQuery.param(refs);
        } else if (e.key === 'Delete' && branch) {
            var dialog = jQuery(jQuery('#delete-branch-dialog').html()).appendTo('body');
            dialog.find('[name=branch]').val(branch);
            dialog.find('.message').text('Delete branch ' + branch + '?');
        }
    });

    // The compare page shows the comparison with the branch picked, and the keys 1 and 2 open its
    // diff tab and its commits tab.
    jQuery(document).on('change', '.compare-refs input', function () {
        this.form.submit();
    });

    // A branch picked in a source or target selector shows its head commit's badge and build icon.
    jQuery(document).on('click', '.selector-dialog a[data-badge]', function () {
        jQuery(this).closest('.selector-dialog').siblings('.selected-commit').html(jQuery(this).attr('data-badge'));
    });

    // Continue on the pull request form shows the branches picked in its lozenges, and the commits
    // the pull request would bring as the compare page lists them.
    jQuery(document).on('click', '#show-create-pr-button[data-toggle]', function () {
        jQuery('.aui-lozenge.source-branch').text(jQuery('#sourceBranch-field').val());
        jQuery('.aui-lozenge.target-branch').text(jQuery('#targetBranch-field').val());
        jQuery.ajax({ url: jQuery('.pr-commits').attr('data-compare'), async: false, data: {
            sourceBranch: jQuery('#sourceBranch-field').val(), targetBranch: jQuery('#targetBranch-field').val(),
            sourceRepoId: jQuery('#sourceRepo-field').val(), targetRepoId: jQuery('#targetRepo-field').val() } }).done(function (page) {
            jQuery('.pr-commits').html(jQuery(page).find('.commits-table'));
        });
    });

    // The pull request form shows the branches of the repository picked, keeping what is typed.
    jQuery(document).on('change', 'form[method=post] .repo-field', function () {
        location.href = this.form.action + '&' + jQuery(this.form).serialize();
    });
    jQuery(document).on('keydown', function (e) {
        var tab = jQuery('.compare-tabs a[data-key="' + e.key + '"]');
        if (tab.length && !jQuery(e.target).is('input, textarea')) {
            location.href = tab.attr('href');
        }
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

    // A merge strategy's menu opens for the row whose button was clicked; its items enable or
    // disable that row's strategy or make it the default, which the form posts when saved.
    jQuery(document).on('click', '[data-testid=actions-menu-button]', function () {
        var row = jQuery(this).closest('.merge-strategy-row');
        jQuery('#merge-strategy-actions').attr('data-row', row.attr('data-value')).prop('hidden', false);
    });
    jQuery(document).on('click', '#merge-strategy-actions [data-testid]', function () {
        var strategy = jQuery('#merge-strategy-actions').prop('hidden', true).attr('data-row');
        var row = jQuery('.merge-strategy-row[data-value="' + strategy + '"]');
        var action = jQuery(this).attr('data-testid');
        if (action === 'set-default-strategy') {
            jQuery('.default-strategy').val(strategy).attr('data-value', strategy);
        } else {
            var enable = action === 'enable-strategy';
            row.find('.strategy-state span').attr('data-testid', enable ? 'enabled-lozenge' : 'disabled-lozenge')
                .text(enable ? 'Enabled' : 'Disabled');
            row.find('[name=enabled]').prop('disabled', !enable);
        }
    });

    // The commit message template's fields can be typed into only while the template is used.
    jQuery(document).on('change', 'input[name=template-behaviour]', function () {
        jQuery('#commit-message-template-title-field, .commit-message-template-body').prop('disabled',
            jQuery('input[name=template-behaviour]:checked').val() !== 'true');
    });

    // The pull request template's description can be edited only while the custom template is picked.
    jQuery(document).on('change', '.pull-request-templates-page input[name=behaviour]', function () {
        jQuery('.pull-request-templates-page textarea[name=description]').prop('readOnly', this.value !== 'CUSTOM');
    });

    // A button with data-remove takes away the element around it that its selector names.
    jQuery(document).on('click', '[data-remove]', function () {
        jQuery(this).closest(jQuery(this).attr('data-remove')).remove();
    });

    // A button with data-post posts to that URL, before the click ends, and takes the answer as
    // its text.
    jQuery(document).on('click', '[data-post]', function () {
        var button = jQuery(this);
        jQuery.ajax({ url: button.attr('data-post'), type: 'POST', async: false }).done(function (text) {
            button.text(text);
        });
    });

    // The label editor: Enter posts the label typed, before the key press ends, and a new label
    // joins the list.
    jQuery(document).on('keydown', '[data-add-label]', function (e) {
        if (e.key !== 'Enter') {
            return;
        }
        e.preventDefault();
        jQuery.ajax({ url: jQuery(this).attr('data-add-label'), type: 'POST', async: false,
            data: { label: this.value } }).done(function (label) {
            jQuery('#label-list-container .empty-labels-input').before(jQuery(label));
        });
        this.value = '';
    });

    // A link with data-dialog-url puts the dialog of the page at that URL in this page.
    jQuery(document).on('click', '[data-dialog-url]', function (e) {
        e.preventDefault();
        jQuery.get(jQuery(this).attr('data-dialog-url')).done(function (page) {
            jQuery('body').append(jQuery(page).find('.aui-dialog2'));
        });
    });

    // A table of repositories with data-next adds the rows from there on, from its data-source,
    // when the window is scrolled to the bottom, and its data-last-updated grows.
    jQuery(window).on('scroll', function () {
        var table = jQuery('.filterable-repository-table .entity-table[data-next]:not(.loading)').first();
        if (table.length && window.innerHeight + window.scrollY >= document.documentElement.scrollHeight - 10) {
            table.addClass('loading');
            jQuery.get(table.attr('data-source'), { start: table.attr('data-next') }).done(function (page) {
                var loaded = jQuery(page).find('.entity-table');
                table.find('tbody').append(loaded.find('tbody > tr'));
                table.attr('data-next', loaded.attr('data-next') || null);
                table.attr('data-last-updated', Math.max(Date.now(), Number(table.attr('data-last-updated')) + 1));
            }).always(function () {
                table.removeClass('loading');
            });
        }
    });

    // In a clone dialog, the server or protocol chosen from a list with data-choices shows on the
    // trigger that selector names, and the URL field takes the chosen server's URL for the chosen
    // protocol.
    jQuery(document).on('click', '[data-choices] li', function () {
        var list = jQuery(this).closest('[data-choices]').prop('hidden', true);
        list.children().removeClass('selected');
        jQuery(this).addClass('selected');
        jQuery(list.attr('data-choices')).text(jQuery(this).text().trim());
        var dialog = list.closest('.clone-dialog');
        var protocol = dialog.find('[data-protocol].selected').attr('data-protocol');
        dialog.find('.clone-url-input').val(dialog.find('.mirror-item.selected').attr('data-' + protocol));
    });

    // On a pull request's page, e opens its edit dialog as the "more" menu's edit item does.
    jQuery(document).on('keydown', function (e) {
        if (e.key === 'e' && !jQuery(e.target).is('input, textarea') && !jQuery('#edit-pull-request-dialog').length) {
            jQuery('#pull-request-header-more [data-action=edit]').click();
        }
    });

    // The header's quick search shows what its data-suggest URL finds for the term typed; the
    // arrow keys move the focus through the items and Enter follows the focused one.
    jQuery(document).on('input', '#quick-search', function () {
        var input = jQuery(this);
        var term = input.val();
        var dialog = jQuery('#quick-search-dialog');
        if (!term.trim()) {
            dialog.prop('hidden', true);
            return;
        }
        jQuery.get(input.attr('data-suggest'), { q: term }).done(function (items) {
            if (input.val() === term) {
                dialog.find('.quick-search-results').html(items);
                dialog.prop('hidden', false);
            }
        });
    });
    jQuery(document).on('keydown', '#quick-search', function (e) {
        var items = jQuery('#quick-search-dialog:not([hidden]) .quick-search-results li');
        var focused = items.index(items.filter('.focused'));
        if (e.key === 'ArrowDown' || e.key === 'ArrowUp') {
            e.preventDefault();
            var next = focused + (e.key === 'ArrowDown' ? 1 : -1);
            items.removeClass('focused').eq(Math.max(0, Math.min(next, items.length - 1))).addClass('focused');
        } else if (e.key === 'Enter' && focused >= 0) {
            e.preventDefault();
            location.href = items.eq(focused).children('a').attr('href');
        }
    });

    // The import page: a source button shows its panel as the active one; the submit button posts
    // the active panel's fields, then shows the errors, tells of the job created or, once a source
    // connects, shows the select step. A click in the active panel posts them to be validated only,
    // shows the errors and tells that the form has validated. A change of the address's fragment
    // shows the step it names.
    define('bitbucket-plugin-importer/internal/import-form/import-form', function () {
        var state = { importing: { jobId: null } };
        return { _getState: function () { return state; } };
    });
    jQuery(document).on('click', '.import-page-body button[data-source]', function () {
        var page = jQuery(this).closest('.import-page-body');
        page.find('div[data-source]').removeClass('active').prop('hidden', true);
        page.find('div[data-source="' + jQuery(this).attr('data-source') + '"]').addClass('active').prop('hidden', false);
        page.find('button[type="submit"]').prop('disabled', false);
    });
    jQuery(document).on('click', '.import-page-body button[type="submit"]', function () {
        postImportForm(jQuery(this).closest('.import-page-body'), false);
    });
    jQuery(document).on('click', '.import-page-body div[data-source].active', function () {
        postImportForm(jQuery(this).closest('.import-page-body'), true);
    });
    function postImportForm(page, validate) {
        var fields = { validate: validate };
        page.find('.active input').each(function () {
            fields[this.name] = this.value;
        });
        fields.source = page.find('div[data-source].active').attr('data-source');
        jQuery.ajax({ url: page.attr('data-import-url'), type: 'POST', async: false, data: fields }).done(function (text) {
            var answer = JSON.parse(text);
            page.find('.active .error').text('');
            jQuery.each(answer.errors || {}, function (property, error) {
                page.find('.active div[data-property="' + property + '"] .error').text(error);
            });
            if (validate) {
                require('eve').trigger('bitbucket.internal.DO_NOT_USE.importer.form.validated');
            } else if (answer.connected) {
                page.find('#landing-page').prop('hidden', true);
                page.find('#select-repository').prop('hidden', false);
                location.hash = 'select-repository';
            }
            importStarted(answer);
        });
    }
    jQuery(window).on('hashchange', function () {
        var select = location.hash === '#select-repository';
        jQuery('.import-page-body #landing-page').prop('hidden', select);
        jQuery('.import-page-body #select-repository').prop('hidden', !select);
    });
    function importStarted(answer) {
        if (answer.jobId) {
            require('bitbucket-plugin-importer/internal/import-form/import-form')._getState().importing.jobId = answer.jobId;
            require('eve').trigger('bitbucket.internal.DO_NOT_USE.importer.job.created');
        }
    }

    // The select step: picking "select repositories", or another owner while it is picked, loads
    // the owner's repositories as checkboxes; import posts the owner and all or the checked ones.
    function loadImportList() {
        jQuery.ajax({ url: jQuery('.import-page-body').attr('data-import-url'), type: 'POST', async: false,
            data: { action: 'list', owner: jQuery('#repo-owners').val() } }).done(function (html) {
            jQuery('#repository-list').html(html);
            require('eve').trigger('bitbucket.internal.DO_NOT_USE.importer.repository.list.dataLoaded');
        });
    }
    jQuery(document).on('click', '#select-repositories', loadImportList);
    jQuery(document).on('click', '#s2id_repo-owners .select2-result', function () {
        jQuery('#repository-list').html('<div class="error"></div>');
        if (jQuery('#select-repositories').prop('checked')) {
            loadImportList();
        }
    });
    jQuery(document).on('click', '#import-repositories', function () {
        var checked = jQuery('#repository-list input:checked').map(function () { return this.value; }).get();
        jQuery.ajax({ url: jQuery('.import-page-body').attr('data-import-url'), type: 'POST', async: false,
            traditional: true, data: { action: 'import', owner: jQuery('#repo-owners').val(),
            all: jQuery('#all-repositories').prop('checked'), repository: checked } }).done(function (text) {
            var answer = JSON.parse(text);
            jQuery('#repository-list .error').text(jQuery.map(answer.errors || {}, function (error) { return error; }).join(' '));
            importStarted(answer);
        });
    });

    // A user multi select: typing offers the users whose name holds the text; picking one adds it
    // to the users chosen, posted under the select's data-name; a chosen user's button removes it.
    jQuery(document).on('input', '.user-multi-select__input', function () {
        var text = this.value.toLowerCase();
        var select = jQuery(this).closest('.user-multi-select');
        select.find('.user-multi-select__option').each(function () {
            var option = jQuery(this);
            option.prop('hidden', (option.attr('data-username') + ' ' + option.text()).toLowerCase().indexOf(text) < 0);
        });
        select.find('.user-multi-select__menu').prop('hidden', text === '');
    });
    jQuery(document).on('click', '.user-multi-select__option', function () {
        var option = jQuery(this);
        var select = option.closest('.user-multi-select');
        var user = option.attr('data-username');
        if (!select.find('.user-multi-select__multi-value').filter(function () {
            return jQuery(this).attr('data-username') === user;
        }).length) {
            select.find('.user-multi-select__values').append(jQuery('<span class="user-multi-select__multi-value">')
                .attr('data-username', user).text(option.text())
                .append(jQuery('<input type="hidden">').attr('name', select.attr('data-name')).val(user))
                .append('<button type="button" class="user-multi-select__multi-value__remove">x</button>'));
        }
        select.find('.user-multi-select__input').val('');
        select.find('.user-multi-select__menu').prop('hidden', true);
    });
    jQuery(document).on('click', '.user-multi-select__multi-value__remove', function () {
        jQuery(this).closest('.user-multi-select__multi-value').remove();
    });

    // A project's branching model: saving a restriction of its repositories that is not saved yet
    // asks for confirmation first.
    jQuery(document).on('submit', '.branch-model-form', function (e) {
        var field = jQuery(this).find('#restricted-field');
        if (field.val() === 'true' && field.attr('data-saved') !== 'true') {
            e.preventDefault();
            jQuery(this).find('.restriction-confirmation').prop('hidden', false);
        }
    });
    jQuery(document).on('click', '[data-testid="cancel-confirmation-modal-confirm-button"]', function () {
        jQuery(this).closest('form').get(0).submit();
    });

    // Repository management: the search box, the location filter and the days of last activity
    // load the rows they match (of the repositories related to one, on that page), before the key
    // press or click ends; a row's actions trigger opens the menu on its repository, whose items put
    // that repository's confirmation in the page (again after a move refused for a taken name).
    function repositoryManagement() {
        return jQuery('body').attr('data-context') + '/admin/repository-management';
    }

    function loadRepositories() {
        var table = jQuery('.repository-management-table');
        jQuery.ajax({ url: repositoryManagement(), async: false, data: { q: jQuery('#search-filter').val(),
            location: jQuery('.location-filter-select').attr('data-location'), related: table.attr('data-related'),
            from: jQuery('.repository-management-date-filter [data-field=from]').attr('data-date'),
            to: jQuery('.repository-management-date-filter [data-field=to]').attr('data-date') } }).done(function (page) {
            table.html(jQuery(page).find('.repository-management-table').html());
            updateSelection();
        });
    }

    jQuery(document).on('input', '#search-filter', loadRepositories);

    jQuery('.repository-management-date-filter [data-field]').each(function () {
        var picker = jQuery(this);
        datePicker(picker, picker.parent().attr('data-today'), function (date) {
            picker.attr('data-date', date);
            loadRepositories();
        });
    });

    jQuery(document).on('click', '.location-filter-select', function (e) {
        var select = jQuery(this);
        var option = jQuery(e.target).closest('.location-filter__option');
        select.find('.location-filter__menu').prop('hidden', option.length > 0 || !select.find('.location-filter__menu').prop('hidden'));
        if (option.length) {
            select.attr('data-location', option.text()).find('.location-filter__single-value').text(option.text());
            loadRepositories();
        }
    });

    jQuery(document).on('click', '[data-testid=actions-menu-trigger]', function () {
        var row = jQuery(this).closest('tr');
        var archived = row.attr('data-archived') === 'true';
        var menu = jQuery('.actions-menu-content').attr('data-id', row.attr('data-id')).prop('hidden', false);
        menu.find('[data-testid=archive-repository]').prop('hidden', archived);
        menu.find('[data-testid=unarchive-repository]').prop('hidden', !archived);
        menu.find('[data-testid=view-related-repositories]').attr('href', repositoryManagement() + '?related='
            + row.attr('data-id'));
    });

    jQuery(document).on('click', '.actions-menu-content [data-modal]', function (e) {
        e.preventDefault();
        var menu = jQuery(this).closest('.actions-menu-content').prop('hidden', true);
        jQuery('body').append(jQuery('#' + jQuery(this).attr('data-modal') + '-' + menu.attr('data-id')).html());
    });

    jQuery(function () {
        var taken = jQuery('.repository-management-table').attr('data-taken');
        if (taken) {
            jQuery('body').append(jQuery('#move-' + taken).html());
        }
    });

    // Selecting repositories: a row's first cell or select all; the bulk buttons show while any is
    // selected, and open the bulk modal, which acts on each selected repository in turn.
    function updateSelection() {
        var boxes = jQuery('[data-testid=select-repository--hidden-checkbox]');
        var count = boxes.filter(':checked').length;
        jQuery('[data-testid=select-all-repositories--hidden-checkbox]').attr('aria-checked',
            count === 0 ? 'false' : count === boxes.length ? 'true' : 'mixed');
        jQuery('[data-testid=bulk-select-count]').text(count ? count + ' selected' : '');
        jQuery('[data-testid^=bulk-]:button').prop('hidden', count === 0);
    }

    jQuery(document).on('click', '.repository-management-table tbody td:first-child', function () {
        var box = jQuery(this).find('input');
        box.prop('checked', !box.prop('checked'));
        updateSelection();
    });

    jQuery(document).on('click', '.select-all-repositories', function () {
        var all = jQuery('[data-testid=select-all-repositories--hidden-checkbox]').attr('aria-checked') !== 'true';
        jQuery('[data-testid=select-repository--hidden-checkbox]').prop('checked', all);
        updateSelection();
    });

    jQuery(document).on('click', '[data-testid^=bulk-]:button', function () {
        var action = jQuery(this).attr('data-testid').substring(5);
        var modal = jQuery(jQuery('#bulk-modal').html()).appendTo('body').attr('data-action', action);
        modal.find('[class^=bulk-][class$=-only]').not('.bulk-' + action + '-only').remove();
        modal.find('[data-testid=bulk-action-heading]').text(jQuery(this).text() + ' '
            + jQuery('[data-testid=select-repository--hidden-checkbox]:checked').length + ' repositories');
        modal.click();
    });

    jQuery(document).on('change click', '[data-testid=bulk-action-modal]', function () {
        var modal = jQuery(this);
        modal.find('#confirm-actions').prop('disabled', modal.attr('data-done') === 'true'
            || !(modal.attr('data-action') === 'archive' || modal.find('.confirm-delete').prop('checked')
                || modal.find('input[name=project]').val()));
    });

    jQuery(document).on('click', '#confirm-actions', function () {
        var modal = jQuery(this).closest('[data-testid=bulk-action-modal]').attr('data-done', 'true');
        var ids = jQuery('[data-testid=select-repository--hidden-checkbox]:checked').closest('tr').map(function () {
            return jQuery(this).attr('data-id');
        }).get();
        var done = 0;
        var failed = 0;
        modal.find('.bulk-action-progress-bar').prop('hidden', false).find('.total').text(ids.length);
        ids.forEach(function (id) {
            jQuery.ajax({ url: repositoryManagement() + '/' + id + '/' + modal.attr('data-action'), type: 'POST',
                async: false, data: { ajax: 'true', project: modal.find('input[name=project]').val() } })
                .done(function (text) {
                    text === 'done' ? done++ : failed++;
                }).fail(function () {
                    failed++;
                });
            modal.find('.progress-text .count').text(done + failed);
        });
        modal.find('.bulk-action-success').text(done + ' succeeded');
        modal.find('.bulk-action-failed').text(failed + ' failed');
        modal.find('#finish-actions').prop('disabled', false);
    });

    jQuery(document).on('click', '#finish-actions', function () {
        location.href = repositoryManagement();
    });

    // A ref matcher selector: Enter in its branch field picks the branch typed, else the first
    // whose name holds it; a click on its branching model opens the branch types, and a click on
    // one picks it.
    jQuery(document).on('keydown', '.branch-selector input[type=text]', function (e) {
        if (e.key !== 'Enter') {
            return;
        }
        e.preventDefault();
        var typed = this.value;
        var selector = jQuery(this).closest('.branch-selector');
        var names = selector.find('[data-value]').map(function () {
            return jQuery(this).attr('data-value');
        }).get();
        var name = names.indexOf(typed) >= 0 ? typed : names.filter(function (each) {
            return each.indexOf(typed) >= 0;
        })[0];
        if (name !== undefined) {
            selector.find('.filterable-tabs__single-value').text(name);
            selector.find('input[type=hidden]').val(name);
            this.value = '';
        }
    });
    jQuery(document).on('click', '.branch-model-selector', function (e) {
        var selector = jQuery(this);
        var option = jQuery(e.target).closest('.branch-model-selector__option');
        var menu = selector.find('.branch-model-selector__menu');
        if (option.length) {
            var name = option.find('.model-name').text();
            selector.find('.branch-model-selector__single-value .model-name').text(name);
            selector.find('input[type=hidden]').val(name);
        }
        menu.prop('hidden', option.length > 0 || !menu.prop('hidden'));
    });

    // A build keys selector: a click opens its keys, typing shows those that hold the text, and a
    // click on a key adds it to the chosen ones, which its form posts.
    jQuery(document).on('click', '.build-keys-selector', function (e) {
        var selector = jQuery(this);
        var option = jQuery(e.target).closest('.build-parent-keys-selector__option');
        var menu = selector.find('.build-parent-keys-selector__menu');
        if (option.length) {
            var key = option.attr('data-test-value');
            var chosen = jQuery('<div class="build-parent-keys-selector__multi-value">'
                + '<span class="build-parent-keys-selector__multi-value__label"></span>'
                + '<input type="hidden" name="buildKey"></div>');
            chosen.find('span').text(key);
            chosen.find('input').val(key);
            selector.find('.build-parent-keys-selector__menu').before(chosen);
            selector.find('input[type=text]').val('');
            option.remove();
        }
        menu.prop('hidden', option.length > 0);
    });
    jQuery(document).on('input', '.build-keys-selector input[type=text]', function () {
        var typed = this.value;
        jQuery(this).closest('.build-keys-selector').find('.build-parent-keys-selector__option').each(function () {
            this.hidden = jQuery(this).attr('data-test-value').indexOf(typed) < 0;
        });
    });

    // Audit log: a filter's control opens its menu, and an option picked moves into the control;
    // Apply loads the rows that the filters and the search pick, before its click ends; a row's
    // toggle shows or hides the row of its other affected objects.
    jQuery(document).on('click', '.audit-log-filter [class*=-select__control]', function () {
        jQuery(this).siblings('[class*=-select__menu-list]').prop('hidden', false);
    });

    jQuery(document).on('click', '.audit-log-filter [class*=-select__menu-list] > div', function () {
        var option = jQuery(this);
        var prefix = option.closest('.audit-log-filter').attr('data-prefix');
        option.parent().prop('hidden', true).siblings('[class*=-select__control]').append(jQuery('<div></div>')
            .addClass(prefix + '-select__multi-value').append(jQuery('<span></span>')
                .addClass(prefix + '-select__multi-value__label').text(option.text())));
        option.remove();
    });

    jQuery(document).on('click', '.audit-log-apply-btn', function () {
        var data = { q: jQuery('[data-testid=audit-log-search-box]').val() };
        jQuery('.audit-log-filter').each(function () {
            data[jQuery(this).attr('data-filter')] = jQuery(this).find('[class*=-select__multi-value__label]')
                .map(function () { return jQuery(this).text(); }).get();
        });
        jQuery.ajax({ url: location.pathname, async: false, traditional: true, data: data }).done(function (page) {
            jQuery('.audit-table').html(jQuery(page).find('.audit-table').html());
        });
    });

    jQuery(document).on('click', '[data-testid*=toggle-expand]', function () {
        var more = jQuery('tr[data-testid="' + jQuery(this).closest('tr').attr('data-testid') + '-supplementary"]');
        more.prop('hidden', !more.prop('hidden'));
        jQuery(this).attr('aria-label', more.prop('hidden') ? 'Expand more information' : 'Collapse');
    });

    // A permission dialog's user or group select adds each option picked to the exemptions its form
    // posts, under the select's data-exempt name, once.
    jQuery(document).on('click', '.permission-dialog [data-exempt] .select2-result', function () {
        var select = jQuery(this).closest('[data-exempt]'), id = jQuery(this).attr('data-id');
        if (!select.find('input[type=hidden]').filter(function () { return this.value === id; }).length) {
            select.append(jQuery('<input type="hidden">').attr('name', select.attr('data-exempt')).val(id));
        }
    });

    // The branch permission dialog opens empty from the add button, and from a row's edit button
    // with that restriction: its id, the branches it matches and who is exempt.
    jQuery(document).on('click', '#add-permission-button, #branch-permissions-table .edit-button', function () {
        var edit = jQuery(this), form = jQuery('#branch-permission-dialog');
        form.find('[data-exempt] input[type=hidden]').remove();
        form.find('#branch-name-field, #branch-pattern-field, #branch-model-selector').val('');
        form.find('#branch-permission-edit-id').val(edit.attr('data-id') || '');
        form.find('[name="' + edit.attr('data-type') + '"]').val(edit.attr('data-value'));
        edit.closest('tbody').find('[data-username], [data-groupname]').each(function () {
            var user = this.hasAttribute('data-username');
            form.find('[data-exempt=' + (user ? 'user' : 'group') + ']').append(jQuery('<input type="hidden">')
                .attr('name', user ? 'user' : 'group').val(this.getAttribute(user ? 'data-username' : 'data-groupname')));
        });
    });
})();

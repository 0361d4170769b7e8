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
})();

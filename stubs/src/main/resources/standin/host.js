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

    // A trigger with data-toggle shows or hides the element its selector names.
    jQuery(document).on('click', '[data-toggle]', function (e) {
        e.preventDefault();
        var target = jQuery(jQuery(this).attr('data-toggle'));
        target.prop('hidden', !target.prop('hidden'));
    });

    // A menu item with data-dialog closes its menu and puts the dialog of that template in the
    // page; the dialog leaves the page with it when its form posts.
    jQuery(document).on('click', '[data-dialog]', function (e) {
        e.preventDefault();
        jQuery(this).closest('.aui-dropdown2').prop('hidden', true);
        jQuery('body').append(jQuery(jQuery(this).attr('data-dialog')).html());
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

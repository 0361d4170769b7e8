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
})();

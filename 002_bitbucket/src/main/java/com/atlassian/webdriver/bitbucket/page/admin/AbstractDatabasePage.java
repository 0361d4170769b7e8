/*
 * Base for database configuration forms. Each field is injected by id, and every setter types or
 * selects, then returns the page as P. P is the subclass's own type, so chained calls keep
 * subclass methods in reach.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

import org.openqa.selenium.By;

abstract public class AbstractDatabasePage<P extends AbstractDatabasePage<P>> extends BitbucketAdminPage {

    @ElementBy(id = "type")
    protected PageElement typeSelectBox;

    @ElementBy(id = "hostname")
    protected PageElement hostnameField;

    @ElementBy(id = "port")
    protected PageElement portField;

    @ElementBy(id = "database")
    protected PageElement databaseField;

    @ElementBy(id = "username")
    protected PageElement usernameField;

    @ElementBy(id = "password")
    protected PageElement passwordField;

    public P selectPostgres() {
        typeSelectBox.find(By.cssSelector("option[value='postgres']")).select();
        // The unchecked cast holds only when a subclass passes itself as P, e.g. class SetupDbPage
        // extends AbstractDatabasePage<SetupDbPage>.
        return (P) this;
    }

    public P enterHost(String host) {
        // Each enter method clears the field first, so the typed text replaces any prefilled
        // value.
        hostnameField.clear().type(host);
        return (P) this;
    }

    public P enterPort(String port) {
        portField.clear().type(port);
        return (P) this;
    }

    public P enterDatabaseName(String databaseName) {
        databaseField.clear().type(databaseName);
        return (P) this;
    }

    public P enterUsername(String username) {
        usernameField.clear().type(username);
        return (P) this;
    }

    public P enterPassword(String password) {
        passwordField.clear().type(password);
        return (P) this;
    }
}

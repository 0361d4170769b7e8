/*
 * Wraps the mesh node edit modal and reports whether its availability zone field can be edited.
 */
package com.atlassian.webdriver.bitbucket.page.admin.mesh;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import jakarta.annotation.Nonnull;

import org.openqa.selenium.By;

public class MeshNodeDialog extends AbstractElementPageObject {

    private final PageElement availabilityZoneField;

    public MeshNodeDialog(@Nonnull final PageElement container) {
        super(container);
        // The field is found once, relative to the modal container, at construction.
        availabilityZoneField = container.find(By.name("node-availability-zone-field"));
    }

    public TimedQuery<Boolean> isAvailabilityZoneFieldEditable() {
        // Waits for the field to be visible before returning a timed enabled check, which the
        // caller can then poll.
        Poller.waitUntilTrue(availabilityZoneField.timed().isVisible());
        return availabilityZoneField.timed().isEnabled();
    }
}

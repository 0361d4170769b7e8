/*
 * Drives the repository clone dialog opened from a mirror's file browser. Binding waits until the
 * mirror list has resolved. Callers then pick a mirror and a protocol through the two menu helpers
 * and read the resulting clone URL. The menus are built in the init step because they need the
 * injected element finder.
 */
package com.atlassian.webdriver.bitbucket.page.admin.mirror;

import com.atlassian.pageobjects.binder.Init;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.pageobjects.elements.timeout.Timeouts;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import jakarta.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;

/**
 * Represents a "clone" dialog used for cloning a repository from a mirror.
 */
public class MirrorCloneRepoDialog extends AbstractElementPageObject
{
    /**
     * Element id that the file browser page uses to locate the dialog container before binding
     * this object.
     */
    protected static final String ID = "repo-clone-dialog";

    @ElementBy(className = "clone-url-input")
    private PageElement cloneUrlInput;

    @Inject
    private PageElementFinder elementFinder;

    private TextMenu mirrorMenu;

    private ProtocolMenu protocolMenu;

    @Inject
    private Timeouts timeouts;

    public MirrorCloneRepoDialog(PageElement container)
    {
        super(container);
    }

    @Init
    public void init()
    {
        // Injected fields are still unset inside the constructor, so the menus are created here.
        // Both locate their triggers page-wide through the finder rather than inside the dialog
        // container.
        mirrorMenu = new TextMenu(elementFinder, By.id("available-mirrors-trigger"), "available-mirrors");
        protocolMenu = new ProtocolMenu(elementFinder, By.className("repository-protocol"), "repository-protocol-selector");
    }

    public String getCloneUrl()
    {
        // Blank or whitespace-only input gives null rather than an empty string, and surrounding
        // whitespace is removed, so "  abc " becomes "abc".
        return StringUtils.stripToNull(cloneUrlInput.getValue());
    }

    @WaitUntil
    public void mirrorsResolved()
    {
        // the time out for completing the computation
        long timeout = timeouts.timeoutFor(TimeoutType.SLOW_PAGE_LOAD);
        // the condition which waits for at least two mirror items to appear
        TimedCondition atLeastTwoMirrorItems = Conditions.forSupplier(timeout, () -> elementFinder.findAll(By.className("mirror-item")).size() >= 2);
        // The supplier counts matching elements across the whole page again on every poll, so a
        // single item is not enough. Binding fails with this message once the slow-page-load
        // timeout passes.
        Poller.waitUntilTrue("Waiting for mirrors to resolve.", atLeastTwoMirrorItems);
    }

    public void selectMirror(String mirror)
    {
        mirrorMenu.select(mirror);
    }

    public void selectProtocol(Protocol protocol)
    {
        protocolMenu.select(protocol);
    }
}

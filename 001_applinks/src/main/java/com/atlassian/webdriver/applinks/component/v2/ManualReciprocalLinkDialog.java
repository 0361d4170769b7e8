/*
 * Adds nothing to PauseDialog; it only binds under a distinct type.
 */
package com.atlassian.webdriver.applinks.component.v2;

public class ManualReciprocalLinkDialog extends PauseDialog {
}

/*
 * Dialog that lists repositories, located by the label-repositories-dialog class. Its table field
 * is filled by element injection, and getTable binds that element as a LabelRepositoryTable.
 */
package com.atlassian.webdriver.bitbucket.page.label;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.Dialog2;
import com.atlassian.webdriver.bitbucket.element.label.LabelRepositoryTable;

import org.openqa.selenium.By;

public class LabelsForRepositoryDialog extends Dialog2
{
    /**
     * Looked up within the dialog.
     */
    @ElementBy(cssSelector = ".filterable-repository-table .entity-table")
    private PageElement table;

    public LabelsForRepositoryDialog(String labelName)
    {
        super(By.className("label-repositories-dialog"));
    }

    public LabelRepositoryTable getTable()
    {
        return pageBinder.bind(LabelRepositoryTable.class, table);
    }
}

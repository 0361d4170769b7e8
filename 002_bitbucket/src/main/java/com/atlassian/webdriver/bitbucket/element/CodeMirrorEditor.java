package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * A code editor: the {@code .CodeMirror} element inside the container, driven through the editor
 * object the page keeps on it.
 */
public class CodeMirrorEditor extends AbstractElementPageObject
{
    public CodeMirrorEditor(@Nonnull PageElement container)
    {
        super(container);
    }

    /**
     * Replaces the editor's text.
     */
    public CodeMirrorEditor setText(String text)
    {
        getEditor().javascript().execute("arguments[0].CodeMirror.setValue(arguments[1]);", text);
        return this;
    }

    public String getText()
    {
        return getEditor().javascript().execute(String.class, "return arguments[0].CodeMirror.getValue();");
    }

    /**
     * @return whether the editor is read only
     */
    public boolean isDisabled()
    {
        return Boolean.TRUE.equals(getEditor().javascript().execute(Boolean.class,
                "return arguments[0].CodeMirror.getOption('readOnly') === true;"));
    }

    private PageElement getEditor()
    {
        return find(By.className("CodeMirror"));
    }
}

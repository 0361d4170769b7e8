package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.webdriver.bitbucket.element.AuiForm;

import java.lang.reflect.ParameterizedType;

/**
 * A page holding one {@code form.aui}. Submitting it binds {@code S}, cancelling binds {@code C};
 * both are read from the subclass's generic superclass.
 *
 * @param <S> the page shown after a successful submit
 * @param <C> the page shown after cancel
 */
public abstract class FormPage<S, C> extends BitbucketPage
{
    @ElementBy(cssSelector = "form.aui")
    protected AuiForm form;

    public S clickSubmit(Object... urlBindings)
    {
        return form.submit(this.<S>typeArgument(0), urlBindings);
    }

    /**
     * Submits a form that the server refuses: the same page is shown again with its errors.
     */
    public FormPage<S, C> clickSubmitExpectingErrors(Object... urlBindings)
    {
        return form.submit(getClass(), urlBindings);
    }

    public C clickCancel(Object... urlBindings)
    {
        return form.cancel(this.<C>typeArgument(1), urlBindings);
    }

    @SuppressWarnings("unchecked")
    private <T> Class<T> typeArgument(int index)
    {
        return (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[index];
    }
}

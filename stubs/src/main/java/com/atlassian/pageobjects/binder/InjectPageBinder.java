// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.binder;

import com.atlassian.pageobjects.DelayedBinder;
import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.ProductInstance;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.WebDriverElements;
import com.atlassian.pageobjects.elements.WebDriverPageElementFinder;
import com.atlassian.pageobjects.elements.timeout.Timeouts;
import com.google.common.primitives.Primitives;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;

/**
 * The binder: builds a page object with the constructor that fits the arguments, injects its
 * {@code @Inject} fields (javax, jakarta and Guice annotations alike) and {@code @ElementBy}
 * fields, then runs its {@code @Init} and {@code @WaitUntil} methods, superclass first. A type
 * that nothing was registered for is built and injected on demand.
 */
public class InjectPageBinder implements PageBinder
{
    private static final Set<String> INJECT = Set.of("javax.inject.Inject", "jakarta.inject.Inject",
            "com.google.inject.Inject");

    private final ProductInstance productInstance;
    private final WebDriver driver;
    private final Map<Class<?>, Supplier<?>> bindings = new HashMap<>();
    private final Map<Class<?>, Class<?>> overrides = new HashMap<>();

    /**
     * The binder's fixed bindings are registered here by hand, unlike the library's binder, which
     * builds its injection from Guice modules.
     */
    public InjectPageBinder(ProductInstance productInstance, WebDriver driver)
    {
        this.productInstance = productInstance;
        this.driver = driver;
        Timeouts timeouts = new Timeouts();
        register(PageBinder.class, () -> this);
        register(ProductInstance.class, () -> productInstance);
        register(WebDriver.class, () -> driver);
        register(JavascriptExecutor.class, () -> (JavascriptExecutor) driver);
        register(Timeouts.class, () -> timeouts);
        PageElementFinder finder = instantiate(WebDriverPageElementFinder.class);
        register(PageElementFinder.class, () -> finder);
    }

    /**
     * Makes {@code @Inject} fields of this type receive what the supplier gives.
     */
    public <T> void register(Class<T> type, Supplier<? extends T> supplier)
    {
        bindings.put(type, supplier);
    }

    @Override
    public <P> void override(Class<P> oldClass, Class<? extends P> newClass)
    {
        overrides.put(oldClass, newClass);
    }

    @Override
    public <P> P bind(Class<P> pageClass, Object... args)
    {
        P page = instantiate(pageClass, args);
        runLifecycle(page);
        return page;
    }

    @Override
    public <P extends Page> P navigateToAndBind(Class<P> pageClass, Object... args)
    {
        P page = instantiate(pageClass, args);
        driver.get(productInstance.getBaseUrl() + page.getUrl());
        runLifecycle(page);
        return page;
    }

    @Override
    public <P> DelayedBinder<P> delayedBind(Class<P> pageClass, Object... args)
    {
        return new DelayedBinder<P>()
        {
            private P page;

            @Override
            public P get()
            {
                if (page == null)
                {
                    page = instantiate(pageClass, args);
                }
                return page;
            }

            @Override
            public P bind()
            {
                P bound = get();
                runLifecycle(bound);
                return bound;
            }
        };
    }

    /**
     * Builds and injects an object without running its lifecycle methods.
     */
    public <P> P instantiate(Class<P> requested, Object... args)
    {
        Class<? extends P> type = resolve(requested);
        if (Modifier.isAbstract(type.getModifiers()))
        {
            throw new IllegalArgumentException("Cannot bind abstract " + type.getName());
        }
        Object[] arguments = args == null ? new Object[] {null} : args;
        Constructor<?> constructor = chooseConstructor(type, arguments);
        try
        {
            constructor.setAccessible(true);
            P instance = type.cast(constructor.newInstance(arguments));
            injectMembers(instance);
            return instance;
        }
        catch (InvocationTargetException e)
        {
            throw rethrow(e.getCause());
        }
        catch (ReflectiveOperationException e)
        {
            throw new PageBindingException("Cannot create " + type.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private <P> Class<? extends P> resolve(Class<P> type)
    {
        Class<? extends P> resolved = type;
        while (overrides.containsKey(resolved))
        {
            resolved = (Class<? extends P>) overrides.get(resolved);
        }
        return resolved;
    }

    private static Constructor<?> chooseConstructor(Class<?> type, Object[] args)
    {
        List<Constructor<?>> candidates = new ArrayList<>();
        for (Constructor<?> constructor : type.getDeclaredConstructors())
        {
            if (fits(constructor, args))
            {
                candidates.add(constructor);
            }
        }
        if (candidates.isEmpty())
        {
            throw new PageBindingException("No constructor of " + type.getName() + " takes "
                    + Arrays.toString(args), null);
        }
        for (Constructor<?> candidate : candidates)
        {
            if (candidates.stream().allMatch(other -> moreSpecific(candidate, other)))
            {
                return candidate;
            }
        }
        return candidates.get(0);
    }

    private static boolean fits(Constructor<?> constructor, Object[] args)
    {
        Class<?>[] params = constructor.getParameterTypes();
        if (params.length != args.length)
        {
            return false;
        }
        for (int i = 0; i < params.length; i++)
        {
            if (!accepts(params[i], args[i]))
            {
                return false;
            }
        }
        return true;
    }

    private static boolean accepts(Class<?> param, Object arg)
    {
        if (arg == null)
        {
            return !param.isPrimitive();
        }
        if (param.isInstance(arg))
        {
            return true;
        }
        if (param.isPrimitive())
        {
            Class<?> argType = Primitives.unwrap(arg.getClass());
            if (argType == param)
            {
                return true;
            }
            // widening of whole numbers, as Java itself allows
            List<Class<?>> widening = Arrays.asList(byte.class, short.class, int.class, long.class, float.class,
                    double.class);
            return widening.contains(argType) && widening.indexOf(argType) < widening.indexOf(param);
        }
        return false;
    }

    private static boolean moreSpecific(Constructor<?> a, Constructor<?> b)
    {
        Class<?>[] pa = a.getParameterTypes();
        Class<?>[] pb = b.getParameterTypes();
        for (int i = 0; i < pa.length; i++)
        {
            if (!Primitives.wrap(pb[i]).isAssignableFrom(Primitives.wrap(pa[i])))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills the {@code @Inject} fields, then the {@code @ElementBy} fields, superclass first.
     */
    public void injectMembers(Object instance)
    {
        List<Class<?>> hierarchy = hierarchy(instance.getClass());
        try
        {
            for (Class<?> type : hierarchy)
            {
                for (Field field : type.getDeclaredFields())
                {
                    if (isInject(field) && !Modifier.isStatic(field.getModifiers()))
                    {
                        field.setAccessible(true);
                        field.set(instance, lookup(field.getType()));
                    }
                }
            }
            for (Class<?> type : hierarchy)
            {
                for (Field field : type.getDeclaredFields())
                {
                    ElementBy elementBy = field.getAnnotation(ElementBy.class);
                    if (elementBy != null)
                    {
                        field.setAccessible(true);
                        field.set(instance, element(field, elementBy));
                    }
                }
            }
        }
        catch (IllegalAccessException e)
        {
            throw new PageBindingException("Cannot inject " + instance.getClass().getName(), e);
        }
    }

    private static boolean isInject(java.lang.reflect.AnnotatedElement element)
    {
        for (Annotation annotation : element.getAnnotations())
        {
            if (INJECT.contains(annotation.annotationType().getName()))
            {
                return true;
            }
        }
        return false;
    }

    private Object lookup(Class<?> type)
    {
        Supplier<?> supplier = bindings.get(type);
        if (supplier != null)
        {
            return supplier.get();
        }
        for (Map.Entry<Class<?>, Supplier<?>> binding : bindings.entrySet())
        {
            if (type.isAssignableFrom(binding.getKey()))
            {
                return binding.getValue().get();
            }
        }
        return createOnDemand(type);
    }

    private Object createOnDemand(Class<?> type)
    {
        Class<?> resolved = resolve(type);
        for (Constructor<?> constructor : resolved.getDeclaredConstructors())
        {
            if (isInject(constructor))
            {
                Object[] args = Arrays.stream(constructor.getParameterTypes()).map(this::lookup).toArray();
                return instantiate(resolved, args);
            }
        }
        return instantiate(resolved);
    }

    private Object element(Field field, ElementBy elementBy)
    {
        By by = by(elementBy);
        if (Iterable.class.isAssignableFrom(field.getType()))
        {
            PageElementFinder finder = (PageElementFinder) lookup(PageElementFinder.class);
            return (Iterable<PageElement>) () -> finder.findAll(by, elementBy.timeoutType()).iterator();
        }
        Class<? extends PageElement> type = elementBy.pageElementClass() != PageElement.class
                ? elementBy.pageElementClass() : field.getType().asSubclass(PageElement.class);
        return bind(WebDriverElements.implementation(type), by, elementBy.timeoutType());
    }

    private static By by(ElementBy elementBy)
    {
        if (!elementBy.id().isEmpty())
        {
            return By.id(elementBy.id());
        }
        if (!elementBy.className().isEmpty())
        {
            return By.className(elementBy.className());
        }
        if (!elementBy.cssSelector().isEmpty())
        {
            return By.cssSelector(elementBy.cssSelector());
        }
        if (!elementBy.xpath().isEmpty())
        {
            return By.xpath(elementBy.xpath());
        }
        if (!elementBy.tagName().isEmpty())
        {
            return By.tagName(elementBy.tagName());
        }
        if (!elementBy.name().isEmpty())
        {
            return By.name(elementBy.name());
        }
        if (!elementBy.linkText().isEmpty())
        {
            return By.linkText(elementBy.linkText());
        }
        throw new IllegalArgumentException("@ElementBy names no locator");
    }

    /**
     * Runs the {@code @Init} methods, then the {@code @WaitUntil} methods. A method a subclass
     * overrides runs once, in the subclass's form.
     */
    private void runLifecycle(Object instance)
    {
        // The lifecycle ends after the @WaitUntil methods, unlike the library's binder, which also
        // runs @ValidateState methods after them.
        invokeAnnotated(instance, Init.class);
        try
        {
            invokeAnnotated(instance, WaitUntil.class);
        }
        catch (PageBindingWaitException e)
        {
            throw e;
        }
        catch (AssertionError | RuntimeException e)
        {
            throw new PageBindingWaitException("Waiting for " + instance.getClass().getName() + " failed: "
                    + e.getMessage(), instance, e);
        }
    }

    private static void invokeAnnotated(Object instance, Class<? extends Annotation> annotation)
    {
        Set<String> done = new HashSet<>();
        for (Class<?> type : hierarchy(instance.getClass()))
        {
            for (Method method : type.getDeclaredMethods())
            {
                if (!method.isAnnotationPresent(annotation) || method.isBridge() || method.getParameterCount() != 0)
                {
                    continue;
                }
                if (!Modifier.isPrivate(method.getModifiers()) && !done.add(method.getName()))
                {
                    continue;
                }
                try
                {
                    method.setAccessible(true);
                    method.invoke(instance);
                }
                catch (InvocationTargetException e)
                {
                    throw rethrow(e.getCause());
                }
                catch (IllegalAccessException e)
                {
                    throw new PageBindingException("Cannot run " + method, e);
                }
            }
        }
    }

    private static RuntimeException rethrow(Throwable cause)
    {
        if (cause instanceof RuntimeException)
        {
            throw (RuntimeException) cause;
        }
        if (cause instanceof Error)
        {
            throw (Error) cause;
        }
        return new PageBindingException(cause.getMessage(), cause);
    }

    /**
     * @return the class and its superclasses, the topmost first
     */
    private static List<Class<?>> hierarchy(Class<?> type)
    {
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
        {
            classes.add(c);
        }
        Collections.reverse(classes);
        return classes;
    }
}

package com.atlassian.webdriver.bitbucket.util;

import com.google.common.base.Function;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;

/**
 * A condition which evaluates some JavaScript code and checks if the result is {@code true}.
 * If the script fails, i.e. the JS throws an exception, the condition evaluates to {@code false}.
 */
public class ScriptIsTrueCondition implements Function<WebDriver, Boolean> {
    private final String script;
    /**
     * Passed to the script as arguments[0], arguments[1], and so on.
     */
    private final Object[] args;

    /**
     * Expect the script to evaluate to {@code true}
     * @param script The script to evaluate.
     * @param args extra arguments to pass to the script.
     */
    public ScriptIsTrueCondition(String script, Object... args) {
        this.script = script;
        this.args = args;
    }

    @Override
    public Boolean apply(WebDriver webDriver) {
        try {
            JavascriptExecutor javascriptExecutor = (JavascriptExecutor) webDriver;
            Object result = javascriptExecutor.executeScript(script, args);
            // A result that is not a Boolean fails this cast, which is caught below and counts as
            // false.
            return (Boolean) result;
        } catch (Exception e) {
            // a failing script counts as false
            return false;
        }
    }
}

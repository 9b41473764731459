/*
 * Contract for switching the active theme from a ThemeInfo. Implementations report any failure
 * through the nested checked exception, which is a separate type from LFService.OperationException
 * despite the shared simple name.
 */
package com.elrorio.util.gui;

public interface ThemeService
{
    void apply(ThemeInfo themeInfo) throws OperationException;

    /**
     * A class nested in an interface is implicitly public and static. AlloyThemeService uses only
     * the constructor that takes a cause.
     */
    class OperationException extends Exception
    {
        public OperationException()
        {
        }

        public OperationException(String s)
        {
            super(s);
        }

        public OperationException(String s, Throwable throwable)
        {
            super(s, throwable);
        }

        public OperationException(Throwable throwable)
        {
            super(throwable);
        }
    }
}

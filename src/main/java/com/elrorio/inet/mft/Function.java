/*
 * Abstract unary function from an Object array to an Object that also names itself and exposes a
 * map of string templates. Help resources default to null unless a subclass overrides getHelp.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Resources;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Map;

public abstract class Function extends UnaryFunction<Object[], Object> {

    public static int counter;

    public abstract String getName();

    public abstract Map<String, String> getTemplates();

    public Resources getHelp() {

        return null;
    }
}

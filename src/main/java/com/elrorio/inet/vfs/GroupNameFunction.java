/*
 * Maps a Group to its name for code that expects a UnaryFunction from Group to String.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.functor.UnaryFunction;

public class GroupNameFunction extends UnaryFunction<Group, String> {

    public String evaluate(Group operand) {
        return operand.getName();
    }
}

/*
 * Counts two Administrator objects as matching when their usernames are equal by String.equals, so
 * case matters. A null first administrator or a null first username throws NullPointerException.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.util.functor.BinaryPredicate;

public class UsernameMatchPredicate extends BinaryPredicate<Administrator, Administrator> {

    @Override
    public boolean evaluate(Administrator arg1, Administrator arg2) {
        return arg1
                .getUsername()
                .equals(arg2.getUsername());
    }


}

package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.util.functor.BinaryPredicate;

/**
 * Checks for {@link com.elrorio.inet.mft.Administrator} conflicts. Conflicts occur when two {@link
 * com.elrorio.inet.mft.Administrator} instances have same username, but different name, passwordHash and enabled flag.
 */
public class AdministratorConflictPredicate extends BinaryPredicate<Administrator, Administrator> {

    @Override
    public boolean evaluate(Administrator administrator1, Administrator administrator2) {
        return
            administrator1.getUsername().equals(administrator2.getUsername()) &&
                !administrator1.getName().equals(administrator2.getName()) &&
                !administrator1.getPasswordHash().equals(administrator2.getPasswordHash()) &&
                administrator1.isEnabled() != administrator2.isEnabled();
    }
}

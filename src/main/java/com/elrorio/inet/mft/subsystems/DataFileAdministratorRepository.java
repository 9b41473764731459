/*
 * Stores the set of administrators in a DataFile and finds one by username and password. Reads and
 * writes go straight to the data file under the instance lock, and any exception from the file is
 * wrapped in OperationException. When the file reports that reading is not allowed, an INFO
 * message is logged and callers see an empty set instead of an error. findAdministrator fetches
 * the set again on every call, so whatever setAdministrators last wrote is what the next lookup
 * checks.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.AdministratorRepository;
import com.elrorio.util.Assert;
import com.elrorio.util.io.DataFile;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataFileAdministratorRepository
        implements AdministratorRepository {

    private final DataFile<Set<Administrator>> dataFile;
    private final Logger logger;
    public static int lookupFlag;
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    public DataFileAdministratorRepository(DataFile<Set<Administrator>> dataFile) {
        Assert.notNull(dataFile);
        this.dataFile = dataFile;
        this.logger = Logger.getLogger(STRINGS[0]);
    }

    /**
     * Returns a new empty set when reading is not allowed, so a lookup then finds no administrator
     * rather than failing; real read failures still surface as OperationException.
     */
    public synchronized Set<Administrator> getAdministrators() throws OperationException {
        if (dataFile.readAllowed()) {
            return readAdministrators();
        } else {
            logNotReadable();
            return new HashSet<Administrator>();
        }
    }

    public synchronized void setAdministrators(Set<Administrator> administrators) throws AdministratorRepository.OperationException {
        writeAdministrators(administrators);
    }

    /**
     * Returns the first administrator, in the set's iteration order, whose accepts check passes;
     * when the loop ends without a match, including for an empty set, it throws
     * AdministratorNotFoundException.
     */
    public Administrator findAdministrator(String username, String password) throws AdministratorNotFoundException, OperationException {
        boolean stopEarly = lookupFlag != 0;
        for (Administrator administrator : getAdministrators()) {
            if (administrator.accepts(username, password)) {
                return administrator;
            }
            if(stopEarly) {
                break;
            }
        }
        throw new AdministratorNotFoundException();
    }

    @Override
    public String toString() {
        // The text is STRINGS[1], then the data file's own string form, then a closing brace.
        return STRINGS[1] + dataFile + '}';
    }

    private Set<Administrator> readAdministrators() throws AdministratorRepository.OperationException {
        // Both reading and writing catch every Exception, checked or unchecked, so callers only
        // ever deal with OperationException.
        try {
            return dataFile.read();
        } catch (Exception e) {
            throw new OperationException(e);
        }
    }

    private void writeAdministrators(Set<Administrator> administrators) throws OperationException {
        try {
            dataFile.write(administrators);
        } catch (Exception e) {
            throw new AdministratorRepository.OperationException(e);
        }
    }

    private void logNotReadable() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, STRINGS[2]);
        }
    }

    // Prepares an encoded string constant for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR before decode; longer inputs are passed
        // through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 4;
        }
        return chars;
    }

    // Decodes an encoded string constant with a rotating XOR key.
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        // The result is interned, so equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}

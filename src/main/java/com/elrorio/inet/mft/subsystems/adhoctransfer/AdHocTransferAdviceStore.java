package com.elrorio.inet.mft.subsystems.adhoctransfer;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.util.Assert;
import com.elrorio.util.io.DataFile;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AdHocTransferAdviceStore {

    private final Logger logger = Logger.getLogger(strings[0]);

    private final DataFile<AdHocTransferAdvice[]> dataFile;
    private Map<String, AdHocTransferAdvice> advicesById = new HashMap<String, AdHocTransferAdvice>();

    public AdHocTransferAdviceStore(DataFile<AdHocTransferAdvice[]> dataFile) throws IOException {
        Assert.notNull(dataFile);
        this.dataFile = dataFile;
        advicesById.putAll(load());
    }

    public AdHocTransferAdvice getAdvice(String id) {
        return advicesById.get(id);
    }

    public void addAdvice(AdHocTransferAdvice advice) {
        advicesById.put(advice.getId(), advice);
    }

    public void addAll(Iterable<AdHocTransferAdvice> advices) {
        int flag = AdHocTransferException.flag;
        for (AdHocTransferAdvice advice: advices) {

            addAdvice(advice);
            if (flag != 0) {
                break;
            }
        }
    }

    public void removeAdvice(AdHocTransferAdvice advice) {
        advicesById.remove(advice.getId());
    }

    public void removeAll(Iterable<AdHocTransferAdvice> advices) {
        int flag = AdHocTransferException.flag;
        for (AdHocTransferAdvice advice: advices) {

            removeAdvice(advice);
            if (flag != 0) {
                break;
            }
        }
    }

    public Collection<AdHocTransferAdvice> getAdvices() {
        return Collections.unmodifiableCollection(advicesById.values());
    }

    public void save() throws IOException {
        Collection<AdHocTransferAdvice> advices = advicesById.values();
        dataFile.write(advices.toArray(new AdHocTransferAdvice[advices.size()]));
    }

    private Map<String, AdHocTransferAdvice> load() throws IOException {
        int flag = AdHocTransferException.flag;
        if (!dataFile.readAllowed()) {
            logNoData();
            return Collections.emptyMap();
        }
        Map<String, AdHocTransferAdvice> advicesById = new HashMap<String, AdHocTransferAdvice>();
        for (AdHocTransferAdvice advice : dataFile.read()) {

            advicesById.put(advice.getId(), advice);
            if (flag != 0) {
                break;
            }
        }
        return advicesById;
    }

    private void logNoData() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[1]));
        }
    }



    private static final String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars(""))};

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x27;
        return chars;
    }

    private static String decodeString(char[] cs) {
        for (int i = 0, l = cs.length; i < l; i++) {
            cs[i] ^= ((i % 5) == 0 ? '\u0006' :
                    (i % 5) == 1 ? 'X' :
                    (i % 5) == 2 ? '\u0003' :
                    (i % 5) == 3 ? '1' : 0x27);
        }
        return new String(cs).intern();
    }
}

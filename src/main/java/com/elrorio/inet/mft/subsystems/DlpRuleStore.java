/*
 * Stores DlpRule objects as one file per rule in a per-domain directory, root/domain/fileName, and
 * encodes each file through the given DataCodec. getDlpRules reads every file in that directory.
 * The first time a domain has no directory, it first writes the default rules there. addDlpRule
 * writes one rule to a file named after the rule and creates the directory when needed.
 * renameDlpRule deletes a named file. Read failures are logged and skipped, and write failures
 * surface as SubsystemException2, or are logged while the defaults are being written.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.FileSource;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DlpRuleStore implements DlpRuleStore2 {

    private final File rootDirectory;
    private final String fileName;
    private final DataCodec<DlpRule> ruleCodec;
    /**
     * The default rules. getDlpRules returns this same list instance when a domain has no
     * directory or it cannot be listed.
     */
    private final List<DlpRule> rules;
    private final Logger logger;

    public DlpRuleStore(File rootDirectory, String fileName, DataCodec<DlpRule> ruleCodec, List<DlpRule> defaultRules) {
        boolean breakLoops = DlpRuleService.breakOnFirst;

        Assert.notNull(rootDirectory);
        this.rootDirectory = rootDirectory;

        Assert.notNull(fileName);
        this.fileName = fileName;

        Assert.notNull(ruleCodec);
        this.ruleCodec = ruleCodec;

        Assert.notNull(defaultRules);
        this.rules = defaultRules;

        this.logger = Logger.getLogger(messages[3]);

        if (breakLoops)
            AbstractEvent.toggle = !AbstractEvent.toggle;
    }

    /**
     * Get all the DlpRules in the directory of domainName
     * @param domainName the domainName
     * @return the rules in directory of domainName
     */
    public List<DlpRule> getDlpRules(String domainName) {
        boolean breakLoops = DlpRuleService.breakOnFirst;
        // Example: root /data, domain a.com and fileName rules give /data/a.com/rules. A missing
        // directory gets the defaults written into it, and the defaults are returned.
        File ruleDirectory = getDirectory(domainName);
        if (!ruleDirectory.exists()) {
            this.saveAllRules(domainName);
            return this.rules;
        }

        File[] files = ruleDirectory.listFiles();
        // listFiles returns null when the path is not a directory or an I/O error occurs; the
        // defaults are returned then.
        if (files == null)
            return this.rules;

        // Rules come back in listFiles order, which File does not guarantee, and a file that fails
        // to decode is left out.
        List<DlpRule> result = CollectionTools.newLinkedList();
        for (File file : files) {
            DataFile<DlpRule> ruleFile = new ComponentFile<DlpRule>(
                    new FileSource(file),
                    this.ruleCodec
            );

            this.readRule(ruleFile, result);

            if (breakLoops)
                break;
        }

        return result;
    }

    /**
     * Save information of DlpRule to the rules directory
     * @param domainName the domainName
     * @param dlpRule the dlp rule information
     * @throws SubsystemException2 if an error occurs
     */
    public void addDlpRule(String domainName, DlpRule dlpRule) throws SubsystemException2 {
        try {
            // The rule's name becomes the file name, so two rules with the same name target the
            // same file.
            DataFile<DlpRule> ruleFile = this.getRuleFile(domainName, dlpRule.getName());
            ruleFile.write(dlpRule);
        } catch (Exception ex) {
            // Any failure, including creating the directory, is wrapped in SubsystemException2.
            throw new SubsystemException2(ex);
        }
    }

    /**
     * Remove the file in the rules directory
     * @param domainName the domainName
     * @param name the name file
     * @throws SubsystemException2 if an error occurs
     */
    public void renameDlpRule(String domainName, String name) throws SubsystemException2 {
        File dir = this.getDirectory(domainName);
        // Only a deletion happens here; nothing is written under a new name, and the directory is
        // not created.
        FileTools.delete(new File(dir, name), false);
    }

    @Override
    public String toString() {
        boolean breakLoops = DlpRuleService.breakOnFirst;
        String text = messages[2] + this.rootDirectory +
                messages[1] + this.fileName + '\'' +
                messages[0] + this.ruleCodec + '}';
        if (AbstractEvent.toggle)
            DlpRuleService.breakOnFirst = !breakLoops;
        return text;
    }

    private File getDirectory(String domainName) {
        // The domain directory sits under the root, and fileName is the directory name inside it
        // that holds the rule files.
        File dir = new File(this.rootDirectory, domainName);
        return new File(dir, this.fileName);
    }

    private void readRule(DataFile<DlpRule> ruleFile, List<DlpRule> ruleContainer) {
        try {
            // A failing read is logged at WARNING and the file is skipped, so one bad file does
            // not lose the others.
            ruleContainer.add(ruleFile.read());
        } catch (Exception ex) {
            this.logError(messages[4], ex);
        }
    }

    private void saveAllRules(String domainName) {
        boolean breakLoops = DlpRuleService.breakOnFirst;
        // The catch sits outside the loop, so the first failed write stops the remaining defaults
        // from being written.
        try {
            Iterator<DlpRule> iterator = this.rules.iterator();
            while (iterator.hasNext()) {
                this.addDlpRule(domainName, iterator.next());
                if (breakLoops)
                    break;
            }
        } catch (SubsystemException2 ex) {
            this.logError(messages[5], ex);
        }
    }

    private DataFile<DlpRule> getRuleFile(String domainName, String ruleName) throws Exception {
        File dir = this.getDirectory(domainName);
        // The directory is created on demand before each write, so addDlpRule works for a new
        // domain.
        this.ensureDirectory(dir);

        File ruleFile = new File(dir, ruleName);
        return new ComponentFile<DlpRule>(
                new FileSource(ruleFile),
                this.ruleCodec
        );
    }

    private void ensureDirectory(File dir) throws Exception {
        // isDirectory is false both for a missing path and for a plain file; either way
        // createDirectory is asked to make it.
        if (!dir.isDirectory())
            FileTools.createDirectory(dir);
    }

    private void logError(String message, Throwable ex) {
        if (this.logger.isLoggable(Level.WARNING))
            this.logger.log(Level.WARNING, message, ex);
    }

    /**
     * Log texts and the logger name, each built once at class load by chars then decode.
     */
    private static final String[] messages = new String[]{
            decode(chars("")),
            decode(chars("")),
            decode(chars("")),
            decode(chars("")),
            decode(chars("")),
            decode(chars(""))
    };

    private static char[] chars(String text) {
        char[] cs = text.toCharArray();
        if (cs.length == 1) {
            // A one-character input is XORed with a fixed value first; longer inputs pass
            // unchanged.
            cs[0] ^= 0x47;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        // Each char is XORed with one of five fixed keys picked by index modulo 5, and the result
        // is interned.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 71;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}

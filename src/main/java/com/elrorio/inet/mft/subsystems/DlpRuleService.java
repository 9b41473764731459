/*
 * Exposes the rules stored per folder in a DlpRuleStore2 and, while started, answers
 * DlpRuleListRequest on the event context. Reads pass straight through to the store. Writes wrap
 * any store exception in SubsystemException, so callers handle a single checked type.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.DlpRuleListRequest;
import com.elrorio.inet.mft.DlpRuleListRequestHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DlpRuleService
        extends AbstractService<EventContext>
        implements DlpRuleListRequestHandler {

    private final DlpRuleStore2 ruleStore;
    private final Logger logger;
    /**
     * When true, findRule compares only the first rule: with rules [a, b] and a search for b, it
     * checks a, breaks and returns null.
     */
    public static boolean breakOnFirst; //default value = false
    /**
     * Built once when the class loads; entry 4 names the logger and the others are log texts.
     */
    private static final String[] messages = new String[]{
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars(""))
    };

    public DlpRuleService(DlpRuleStore2 ruleStore) {
        Assert.notNull(ruleStore);
        this.ruleStore = ruleStore;
        this.logger = Logger.getLogger(messages[4]);
        logCreated();
    }

    public List<DlpRule> getRules(String folderName) {
        return ruleStore.getDlpRules(folderName);
    }

    /**
     * Any exception from the store, checked or unchecked, is rethrown wrapped in
     * SubsystemException.
     */
    public void saveRule(String folderName, DlpRule rule)
            throws SubsystemException {
        try {
            ruleStore.addDlpRule(folderName, rule);
        } catch (Exception ex) {
            throw new SubsystemException(ex);
        }
    }

    /**
     * Store failures are wrapped the same way as in saveRule.
     */
    public void setRuleName(String folderName, String name) throws SubsystemException {
        try {
            ruleStore.renameDlpRule(folderName, name);
        } catch (Exception ex) {
            throw new SubsystemException(ex);
        }
    }

    /**
     * A linear scan in store order returns the first rule whose name equals ruleName exactly, or
     * null when none matches.
     */
    public DlpRule findRule(String folderPath, String ruleName) {
        for (DlpRule rule : getRules(folderPath)) {
            if (rule.getName().equals(ruleName))
                return rule;
            if (breakOnFirst) break;
        }
        return null;
    }

    /**
     * The request's name is used as the folder to list.
     */
    public void handle(DlpRuleListRequest event, EventContext context) {
        event.setDlpRules(getRules(event.getName()));
    }

    /**
     * The listener is attached before the start message is logged; stopping reverses this.
     */
    @Override
    protected void actualStart() throws Exception {
        attachListener();
        logStart();
    }

    @Override
    protected void actualStop() {
        detachListener();
        logStop();
    }

    @Override
    protected void actualDispose() {
        logDispose();
    }
    
    private void attachListener() {
        context.attach(this, DlpRuleListRequest.class);
    }

    private void detachListener() {
        context.detach(this, DlpRuleListRequest.class);
    }

    private void logCreated() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[1]);
    }

    private void logStart() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[0]);
        if (logger.isLoggable(Level.CONFIG))
            logger.log(Level.CONFIG, toString());
    }

    private void logStop() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[2]);
    }

    private void logDispose() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[3]);
    }

   /**
    * A one-character input is XORed once here before decode; longer or empty inputs pass through
    * unchanged.
    */
   private static char[] decodeChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 100);
      }

      return chars;
   }

   /**
    * XORs each character in place with one of five fixed keys picked by index mod 5, with its own
    * key set; index 4 falls to the default key, and the result is interned.
    */
   private static String decode(char[] chars) {
      char[] result = chars;
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         int key;
         switch (i % 5) {
            case 0:
               key = 16;
               break;
            case 1:
               key = 108;
               break;
            case 2:
               key = 27;
               break;
            case 3:
               key = 22;
               break;
            default:
               key = 100;
               break;
         }
         result[i] = (char)(result[i] ^ key);
      }

      return (new String(result)).intern();
   }
}

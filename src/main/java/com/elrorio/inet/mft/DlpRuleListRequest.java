/*
 * Names a rule list and gets the rules back from a DlpRuleListRequestHandler through setDlpRules.
 * accept reports true after the handler returns.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.List;

public class DlpRuleListRequest implements Request<DlpRuleListRequestHandler> {

    private final String name;
    /**
     * Stays null until a handler calls setDlpRules, which stores the given list reference and
     * rejects null.
     */
    private List<DlpRule> dlpRules;


    public DlpRuleListRequest(String name) {

        Assert.isValidString(name);
        this.name = name;
    }


    public String getName() {

        return name;
    }


    public List<DlpRule> getDlpRules() {

        return dlpRules;
    }


    public void setDlpRules(List<DlpRule> dlpRules) {

        Assert.notNull(dlpRules);
        this.dlpRules = dlpRules;
    }


    public boolean accept(DlpRuleListRequestHandler handler, EventContext context) throws RequestException {

        handler.handle(this, context);

        return true;
    }


    @Override
    public void onNotHandled() throws RequestException {

        throw new RequestNotHandledException(this);
    }
}

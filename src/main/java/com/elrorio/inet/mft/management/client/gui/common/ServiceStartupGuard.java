/*
 * On construction, checks whether a named domain service is running and, if it is, asks the user
 * to confirm before going ahead. On confirmation it runs a ServiceTask for the service and then
 * fires a DomainStatisticsAction, and it records that it did so. launchIfStarted later runs a
 * DomainToggleAction only in that case. isAllowed tells the caller whether it may proceed: true
 * when the service was not running or when the user confirmed.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.inet.mft.management.client.gui.domain.DomainStatisticsAction;
import com.elrorio.inet.mft.management.client.gui.domain.DomainToggleAction;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Confirmation;

public class ServiceStartupGuard {

    private static final String confirmTitle;
    private static final String confirmMessage = xorDecode(toXorChars(""));

    private final EventContext context;
    private final String serviceName;

    /**
     * allowed and started differ only if startService throws, because allowed is set before that
     * call and started only after it returns.
     */
    private boolean allowed;
    private boolean started;

    public ServiceStartupGuard(EventContext context, String domainServiceName) throws Throwable {
        this.context = context;
        this.serviceName = domainServiceName;

        if (isServiceRunning()) {
            // If the user declines, both flags stay false, so isAllowed returns false and
            // launchIfStarted does nothing.
            if (confirmStart()) {
                allowed = true;
                startService();
                started = true;
            }
        } else {
            allowed = true;
        }
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void launchIfStarted() {
        if (started) {
            DomainToggleAction action = new DomainToggleAction(context, serviceName);
            action.actionPerformed(null);
        }
    }

    private boolean isServiceRunning() throws Throwable {
        StatisticsTask statisticsTask = new StatisticsTask(context, serviceName);
        // Any exception from the statistics request propagates out of the constructor through its
        // throws clause.
        return statisticsTask.request().getStatistics().isRunning();
    }

    private boolean confirmStart() {
        Confirmation confirmation = new Confirmation(context, confirmTitle, confirmMessage, 2, 2);
        return confirmation.show();
    }

    private void startService() throws Throwable {
        ServiceTask task = new ServiceTask(context, serviceName);
        task.execute();

        new DomainStatisticsAction(context, serviceName).actionPerformed(null);
    }


    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 115);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int xorKey;
            switch (i % 5) {
                case 0:
                    xorKey = 41;
                    break;
                case 1:
                    xorKey = 43;
                    break;
                case 2:
                    xorKey = 103;
                    break;
                case 3:
                    xorKey = 74;
                    break;
                default:
                    xorKey = 115;
            }
            chars[i] = (char) (chars[i] ^ xorKey);
        }
        return new String(chars).intern();
    }

    static {
        confirmTitle = xorDecode(toXorChars(""));
    }
}

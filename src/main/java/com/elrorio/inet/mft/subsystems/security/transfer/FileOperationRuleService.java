package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.FileOperationRule;
import com.elrorio.inet.mft.OperationDeniedException;
import com.elrorio.inet.vfs.FileOperationHandler;
import com.elrorio.inet.vfs.FileOperationRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.Set;

/**
 * Refuses a file operation that one of the domain's file rules denies, while the rules are enabled.
 */
public class FileOperationRuleService extends AbstractService<EventContext> implements FileOperationHandler {

    private final Set<FileOperationRule> rules;
    private final boolean enabled;

    /**
     * rules must not be null. When disabled, the service still attaches but lets every operation
     * through.
     */
    public FileOperationRuleService(Set<FileOperationRule> rules, boolean enabled) {
        Assert.notNull(rules);
        this.rules = rules;
        this.enabled = enabled;
    }

    public void handle(FileOperationRequest request, EventContext context) throws Request.RequestException {
        if (!enabled)
            return;
        // Rules run in the set's iteration order. The first OperationDeniedException ends the loop
        // and refuses the request; other exceptions pass through unwrapped.
        try {
            for (FileOperationRule rule : rules)
                rule.apply(request.getVirtualFile(), request.getScope());
        } catch (OperationDeniedException e) {
            throw new Request.RequestException(request, e);
        }
    }

    @Override
    protected void actualStart() throws Exception {
        context.attach(this, FileOperationRequest.class);
    }

    @Override
    protected void actualStop() {
        context.detach(this, FileOperationRequest.class);
    }

    @Override
    protected void actualDispose() {
    }
}

/*
 * Base class that ties each key store message to its FormValidator type and turns validation into
 * a boolean.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

abstract class KeyStoreWebMsg<V extends FormValidator<? extends KeyStoreWebMsg>> extends WebMsg {

    KeyStoreWebMsg(RequestContext context, ResponseContext responseContext) {
        super(context, responseContext);
    }

    /**
     * The subclass's validate writes into this message's own ResponseResult, and the answer comes
     * from that same result's isSuccess.
     */
    public boolean runValidation(V validator) {
        validate(validator, getResult());

        return getResult().isSuccess();
    }

    protected abstract void validate(V validator, ResponseResult result);
}

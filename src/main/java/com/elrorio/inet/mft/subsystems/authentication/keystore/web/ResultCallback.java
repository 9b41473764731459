/*
 * Hook that FormStep runs after a valid submission, before it picks the view.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;

interface ResultCallback<M extends KeyStoreWebMsg> {
    void handle(M msg, ViewHelper helper, ResponseResult result);
}

/*
 * Visitor extended with an onResponse callback that takes a ResponseBody.
 */
package com.elrorio.inet;

public interface ResponseListener extends Visitor {

    public void onResponse(ResponseBody response);
}

/*
 * A message that, when visited, hands itself to the ResponseListener's onResponse.
 */
package com.elrorio.inet;

public class ResponseBody implements VisitableMessage<ResponseListener> {
    public void accept(ResponseListener visitor) {
        visitor.onResponse(this);
    }
}

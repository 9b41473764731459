/*
 * Visitable message that hands itself to ResultVisitor.visit when accepted.
 */
package com.elrorio.inet;

public class DefaultRecord implements VisitableMessage<ResultVisitor> {

    public void accept(ResultVisitor v) {
        v.visit(this);
    }

}

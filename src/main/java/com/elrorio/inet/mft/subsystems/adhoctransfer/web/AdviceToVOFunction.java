/*
 * Maps each advice to an AdviceVO through AdviceVO.valueOf for use with a transform iterator. The
 * result depends only on the advice passed in.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.util.functor.UnaryFunction;

class AdviceToVOFunction extends UnaryFunction<AdHocTransferAdvice, AdviceVO> {

    private AdviceToVOFunction(ViewHelper helper) {

    }
    
    @Override
    public AdviceVO evaluate(AdHocTransferAdvice advice) {
        return AdviceVO.valueOf(advice);
    }

    AdviceToVOFunction(ViewHelper helper, TransferObjectIdPredicate predicate) {
        this(helper);
    }
}

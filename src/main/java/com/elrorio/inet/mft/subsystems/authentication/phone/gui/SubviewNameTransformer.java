package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.PhoneAuthenticationSubview;
import com.elrorio.util.functor.UnaryFunction;

/**
 * The name of a subview.
 */
class SubviewNameTransformer extends UnaryFunction<PhoneAuthenticationSubview, String> {
    @Override
    public String evaluate(PhoneAuthenticationSubview subview) {
        // Supplies the names PhoneAuthenticationPanel uses as subviewsByName keys.
        return subview.getName();
    }
}

/*
 * Contract between a rule-entry form and its listener: show hands over a Listener, whose onSubmit
 * can read getPattern and getScopes, report errors, and call hide.
 */
package com.elrorio.inet.mft.subsystems.security.transfer.gui;

import com.elrorio.inet.mft.FileOperationRule;

interface RegularExpressionRuleForm {

    void show( Listener listener );

    void hide();

    void showBadPatternError( String message );

	void showBadScopeError();

    void showAlreadyContainsError();

    String getPattern();

	FileOperationRule.Scope[] getScopes();

	interface Listener {

        void onSubmit( RegularExpressionRuleForm form );

        void onCancel( RegularExpressionRuleForm form );

    }
}

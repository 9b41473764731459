/*
 * A modal Swing dialog that implements RegularExpressionRuleForm: it collects a pattern and a file
 * or directory scope, and leaves every decision to a listener. The caller passes a listener to
 * show, which blocks because the dialog is modal. Submitting (button) and cancelling (button or
 * window close) call the listener with this form. The listener can read getPattern and getScopes,
 * report problems with the show*Error methods, and call hide to dispose the dialog, which ends the
 * blocking show. The constructor creates every widget before init runs its four setup steps in a
 * fixed order.
 */
package com.elrorio.inet.mft.subsystems.security.transfer.gui;

import com.elrorio.inet.mft.FileOperationRule;
import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ApplicationAction;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EnumSet;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

class RegularExpressionRuleDialog  implements RegularExpressionRuleForm {

	/**
	 * Built during instance initialization. The static string table is already filled at class
	 * load, so entry 26 is available here.
	 */
	private final Resources resources = new Resources( encodedStrings[26] );

	private final JDialog dialog;
	private final JLabel descriptionLabel;
	private final JLabel patternLabel;
	private final JTextField expressionField;
	private final JLabel scopeLabel;
	private final JCheckBox fileScopeBox;
	private final JCheckBox dirScopeBox;

	/**
	 * Null until show runs. Both button handlers dereference it, so they depend on show having
	 * been called first.
	 */
	private RegularExpressionRuleForm.Listener listener;

	    // decoded once when the class is loaded
	    private static final String[] encodedStrings = { 	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars("")), 
	    decodeString(toScrambledChars(""))};

	/**
	 * All fields must exist before init, because the content pane, the listeners and the text
	 * setup use them.
	 */
	RegularExpressionRuleDialog( Component parent  ) {

		dialog = UITools.createDialog( parent );

		descriptionLabel = new JLabel();
		patternLabel = new MarkedLabel();
		expressionField = new JTextField();
		scopeLabel = new MarkedLabel();
		fileScopeBox = new JCheckBox();
		dirScopeBox = new JCheckBox();

		init();
	}

	/**
	 * The listener is stored before setVisible, because a modal setVisible blocks and the submit
	 * and cancel handlers fire while it is blocked.
	 */
	public void show( RegularExpressionRuleForm.Listener listener ) {
		Assert.notNull( listener );
		this.listener = listener;

		dialog.setVisible( true );
	}

	/**
	 * Disposing closes the window and releases it, which returns control from the blocking
	 * setVisible in show.
	 */
	public void hide() {
		dialog.dispose();
	}

	/**
	 * The message is passed as an argument to the resource lookup, so the pattern error text can
	 * be embedded.
	 */
	public void showBadPatternError( String message ) {
		showError( resources.getString( encodedStrings[21], message ) );
	}

	public void showBadScopeError() {
		showError( resources.getString( encodedStrings[25] ) );
	}

	public void showAlreadyContainsError() {
		showError( resources.getString( encodedStrings[7] ) );
	}

	public String getPattern() {
		return expressionField.getText();
	}

	/**
	 * EnumSet keeps enum declaration order regardless of check order. Both boxes ticked yields
	 * File and Directory; neither yields an empty array.
	 */
	public FileOperationRule.Scope[] getScopes() {
		EnumSet<FileOperationRule.Scope> scopes = EnumSet.noneOf( FileOperationRule.Scope.class );
		if ( fileScopeBox.isSelected() ) {
			scopes.add( FileOperationRule.Scope.File );
		}
		if ( dirScopeBox.isSelected() ) {
			scopes.add( FileOperationRule.Scope.Directory );
		}

		return scopes.toArray( new FileOperationRule.Scope[scopes.size()] );
	}

    /**
     * The dialog must be built before listeners attach to it. Text is applied after the widgets
     * are placed, and the defaults come last.
     */
    private void init() {
		initDialog();
		initListeners();
		initI18n();
		initDefaults();
    }

	private void initDialog() {
		dialog.setContentPane( createContentPane() );
		// Closing the window does not dispose it directly. The windowClosing handler routes it to
		// the listener's onCancel instead, and the listener decides whether to hide.
		dialog.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
		dialog.setModal( true );
		// The size is set before centering, because setLocationRelativeTo uses the dialog's
		// current size.
		dialog.setSize( 400, 260 );
		dialog.setLocationRelativeTo( dialog.getParent() );
	}

	/**
	 * Both scopes start ticked, so an untouched form yields both File and Directory.
	 */
	private void initDefaults() {
		fileScopeBox.setSelected( true );
		dirScopeBox.setSelected( true );
	}

	private JComponent createContentPane() {
		JPanel pane = new JPanel( new BorderLayout( 0, 0 ) );

		// Actions must be in the map before initStrokes and createButtonsBar look them up by key;
		// a lookup before registration would return null.
		initActions( pane.getActionMap() );
		initStrokes( pane );

		pane.add( createDescriptionPanel(), encodedStrings[24] );
		pane.add( createFormDataPanel(), encodedStrings[22] );
		pane.add( createButtonsBar( pane.getActionMap() ), encodedStrings[23] );

		return pane;
	}

	private JPanel createDescriptionPanel() {
		JPanel descriptionPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 12, 12 ) );

		descriptionPanel.setBorder( new ButtomEtchedBorder() );
		descriptionPanel.setBackground( Color.WHITE );
		descriptionPanel.add( descriptionLabel );

		return descriptionPanel;
	}

	private JPanel createFormDataPanel() {
		// The three MigLayout arguments are the layout, column and row constraints, taken from the
		// string table.
		JPanel formDataPanel = new JPanel( new MigLayout( encodedStrings[11], encodedStrings[10], encodedStrings[13] ) );

		formDataPanel.setBorder( UITools.createDataBorder() );
		formDataPanel.add( patternLabel );
		formDataPanel.add( expressionField, encodedStrings[9] );

		formDataPanel.add( scopeLabel, encodedStrings[12] );
		formDataPanel.add( fileScopeBox, encodedStrings[8] );
		formDataPanel.add( dirScopeBox );

		return formDataPanel;
	}

	private JPanel createButtonsBar( ActionMap actionMap ) {
		JPanel buttonsBar = new JPanel( new MigLayout( encodedStrings[4] ) );

		buttonsBar.setBorder( UITools.createRecommendedBorder() );

		// The submit button looks up key entry 1 and the cancel button entry 0, the same keys
		// initActions registers.
		buttonsBar.add( new JButton( actionMap.get( encodedStrings[1] ) ), encodedStrings[3] );
		buttonsBar.add( new JButton( actionMap.get( encodedStrings[0] ) ), encodedStrings[2] );

		return buttonsBar;
	}

	private void initActions( ActionMap actionMap ) {
		// ApplicationAction takes its configuration from resources under the given key;
		// actionPerformed only forwards to the listener.
		ApplicationAction submitAction = new ApplicationAction( resources, encodedStrings[6] ) {
			public void actionPerformed( ActionEvent e ) {
				submitButtonActionPerformed();
			}
		};

		ApplicationAction cancelAction = new ApplicationAction( resources, encodedStrings[5] ) {
			public void actionPerformed( ActionEvent e ) {
				cancelButtonActionPerformed();
			}
		};

		actionMap.put( encodedStrings[1], submitAction );
		actionMap.put( encodedStrings[0], cancelAction );
	}

    private void initStrokes( JPanel pane ) {
        ActionMap actionMap = pane.getActionMap();
        // The keystrokes are registered at the WHEN_IN_FOCUSED_WINDOW level, so they are not tied
        // to whichever field has focus.
        InputMap inputMap = pane.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );

		inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), actionMap.get( encodedStrings[1] ) );
		inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), actionMap.get( encodedStrings[0] ) );
    }

	private void initListeners() {
        dialog.addWindowListener(
            new WindowAdapter() {

                @Override
                public void windowClosing( WindowEvent e ) {
                    // Window closing behaves exactly like the cancel button.
                    cancelButtonActionPerformed();
                }

            }
        );

		Registry.getClipboardMenuController().bind( expressionField );
	}

	/**
	 * All visible text comes from resources, so this step must run after the widgets exist.
	 */
	private void initI18n() {
		dialog.setTitle( resources.getString( encodedStrings[19] ) );
		descriptionLabel.setText( resources.getString( encodedStrings[15] ) );
		patternLabel.setText( resources.getString( encodedStrings[14] ) );
		scopeLabel.setText( resources.getString( encodedStrings[18] ) );
		fileScopeBox.setText( resources.getString( encodedStrings[17] ) );
		dirScopeBox.setText( resources.getString( encodedStrings[16] ) );
	}

	private void submitButtonActionPerformed() {
		listener.onSubmit( this );
	}

    private void cancelButtonActionPerformed() {
		listener.onCancel( this );
	}

	/**
	 * The error box is parented to the dialog, so it appears modally over it rather than over the
	 * original parent.
	 */
	private void showError( String message ) {
		JOptionPane.showMessageDialog(
			dialog,
			message,
			resources.getString( encodedStrings[20] ),
			JOptionPane.ERROR_MESSAGE
		);
	}

	  /**
	   * Copies the characters. A one-character input is XORed here and XORed again at index 0 in
	   * decodeString.
	   */
	  private static char[] toScrambledChars(String s){
	          char[] c = s.toCharArray();
	          // single-character strings get an extra xor
	          if(c.length==1)
	              c[0]^=0x66;
	          return c;
	  }
	  /**
	   * Uses the same five-position repeating XOR as the list panel's version but with different
	   * constants, then interns the result.
	   */
	  private static String decodeString(char[] c){
	      int length;
	      for(int i=0,n=(length=c.length);n>i;++i){
	          switch(i%5){
	              case 0:
	                  c[i]^=0x1C;
	                  break;
	              case 1:
	                  c[i]^=0x13;
	                  break;
	              case 2:
	                  c[i]^=0x5;
	                  break;
	              case 3:
	                  c[i]^=0x2D;
	                  break;
	              default:
	                  c[i]^=0x66;
	          }
	      }
	      return new String(c).intern();
	  }
}

/*
 * A Swing panel that shows an editable list of expression strings and hands the add and delete
 * commands to a BannedFilesPresenter, passing itself as the view. The constructor builds the list
 * model and list, then init lays out the scrolled list above a button bar and wires the events.
 * The presenter reads the contents back through getExpressions and getSelection, replaces them
 * with setExpressions, and reports outcomes through the three display dialogs. The delete action
 * is enabled only while the list is enabled and has a selection. The selection listener, a list
 * property listener and one initial call keep that state current.
 */
package com.elrorio.inet.mft.subsystems.security.transfer.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ApplicationAction;
import com.elrorio.util.gui.tools.EnablingController;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class ExpressionListPanel extends JPanel implements ExpressionsView {

	/**
	 * Receives this panel as the argument of add and delete, so it can call back into the view
	 * methods.
	 */
	private final BannedFilesPresenter presenter;
	private final Resources resources;

	/**
	 * Holds the expressions; the getters read this model, while the list is used only for
	 * selection state.
	 */
	private final DefaultListModel model;
	private final JList list;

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
	    decodeString(toScrambledChars(""))};

	/**
	 * Rejects a null presenter, and builds the model and list before init, because init adds the
	 * list to the panel and wires its listeners.
	 */
	public ExpressionListPanel( BannedFilesPresenter presenter ) {
		Assert.notNull( presenter );

		this.presenter = presenter;
		// The bundle name is the BannedFilesPanel class name followed by table entry 4, so this
		// panel shares that panel's resource family.
		resources = new Resources( BannedFilesPanel.class.getName() + encodedStrings[4] );
		model = new DefaultListModel();
		list = new JList( model );

		init();
	}

	/**
	 * Copies the model in display order. An empty model returns Collections.emptyList(), which is
	 * immutable. When BannedFilesPanel.singlePass is set, the loop stops after the first element,
	 * so a model holding [a, b, c] yields [a].
	 */
	public List<String> getExpressions() {
		boolean singlePass = BannedFilesPanel.singlePass;
		if ( model.size() == 0 ) {
			return Collections.emptyList();
		}

		Enumeration e = model.elements();

		List<String> expressions = new ArrayList<String>();
		while( e.hasMoreElements() ) {
			expressions.add( (String)e.nextElement() );
			if (singlePass) break;
		}

		return expressions;
	}

	/**
	 * Clears the model and then appends in the given order, so earlier contents never survive.
	 * With singlePass set, only the first expression is kept. A null argument throws in the
	 * for-each after the model has already been cleared.
	 */
	public void setExpressions( List<String> expressions ) {
		boolean singlePass = BannedFilesPanel.singlePass;
		model.clear();
		for( String expression : expressions ) {
			model.addElement( expression );
			if (singlePass) break;
		}
	}

	/**
	 * A selected index of -1 means nothing is selected. Otherwise the indices come back in
	 * ascending order, so a selection of rows 2 and 0 yields the elements at 0 and then 2.
	 * singlePass again stops the loop after one element.
	 */
	public List<String> getSelection() {
		boolean singlePass = BannedFilesPanel.singlePass;
		if ( list.getSelectedIndex() == -1 ) {
			return Collections.emptyList();
		}

		int[] indices = list.getSelectedIndices();

		List<String> expressions = new ArrayList<String>( indices.length );
		for( int index : indices ) {
			expressions.add( (String)model.getElementAt( index ) );
			if (singlePass) break;
		}

		return expressions;
	}

	/**
	 * Because no selection values are passed, the dialog shows a text field prefilled with
	 * startValue. It returns the typed text, or null when the user cancels.
	 */
	public String displayAddForm(String startValue) {
		return (String)JOptionPane.showInputDialog(
			this,
			resources.getString( encodedStrings[15] ),
			resources.getString( encodedStrings[14] ),
			JOptionPane.QUESTION_MESSAGE,
			null,
			null,
			startValue
		);
	}

	public void displayAlreadyContains() {
		JOptionPane.showMessageDialog(
			this,
			resources.getString( encodedStrings[5] ),
			resources.getString(encodedStrings[6]),
			JOptionPane.WARNING_MESSAGE
		);
	}

	/**
	 * The offending expression is passed as an argument to the message lookup, so it can appear in
	 * the text.
	 */
	public void displayExpressionError( String expression ) {
		JOptionPane.showMessageDialog(
			this,
			resources.getString( encodedStrings[1], expression ),
			resources.getString( encodedStrings[0] ),
			JOptionPane.ERROR_MESSAGE
		);
	}

	private void init() {
		// The list goes to the default (center) position with 12-pixel gaps, and the button bar
		// goes to the region named by entry 2.
		setLayout( new BorderLayout( 12, 12 ) );

		add( new JScrollPane( list ) );
		add( createButtonsBar(), encodedStrings[2] );

		initEvents();
	}

	private void initEvents() {
		new EnablingController( this, list );

		list.addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged( ListSelectionEvent e ) {
					updateButtons();
				}
			}
		);
		// Listens for the list property named by entry 3, so the delete button also refreshes on
		// that property's changes and not only on selection.
		list.addPropertyChangeListener(
			encodedStrings[3],
			new PropertyChangeListener() {
				public void propertyChange( PropertyChangeEvent e ) {
					updateButtons();
				}
			}
		);


		// Sets the delete button's initial state before any list event has fired.
		updateButtons();
	}

	private JPanel createButtonsBar() {
		ApplicationAction addAction = new ApplicationAction( resources, encodedStrings[9] ) {
			public void actionPerformed( ActionEvent e ) {
				addButtonActionPerformed();
			}
		};

		ApplicationAction deleteAction = new ApplicationAction( resources, encodedStrings[10] ) {
			public void actionPerformed( ActionEvent e ) {
				deleteButtonActionPerformed();
			}
		};

		// The actions are stored under keys so updateButtons can find the delete action later. The
		// key used there (entry 13) must stay equal to the one used here.
		ActionMap actionMap = getActionMap();
		actionMap.put( encodedStrings[7], addAction );
		actionMap.put( encodedStrings[13], deleteAction );

		JButton addButton = new JButton( addAction );
		JButton delButton = new JButton( deleteAction );

		JPanel buttonsBar = new JPanel( new MigLayout( encodedStrings[11] ) );

		buttonsBar.add( addButton, encodedStrings[8] );
		buttonsBar.add( delButton, encodedStrings[12] );

		new EnablingController( this, addButton );

		return buttonsBar;
	}

	private void addButtonActionPerformed() {
		presenter.add( this );
	}

	private void deleteButtonActionPerformed() {
		presenter.delete( this );
	}

	/**
	 * Enabled only when the list itself is enabled and at least one row is selected.
	 */
	private void updateButtons() {
		getActionMap().get( encodedStrings[13] ).setEnabled( list.isEnabled() && (list.getSelectedIndex() != -1) );
	}

	  /**
	   * Copies the characters. For a one-character input, decodeString later XORs index 0 again,
	   * so that character is XORed twice.
	   */
	  private static char[] toScrambledChars(String s){
	          char[] c = s.toCharArray();
	          // single-character strings get an extra xor
	          if(c.length==1)
	              c[0]^=0x5C;
	          return c;
	  }
	  /**
	   * XORs each character in place with one of five constants, chosen by index mod 5 and
	   * repeating every five positions. The result is interned, so equal results share one
	   * instance.
	   */
	  private static String decodeString(char[] c){
	      int length;
	      for(int i=0,n=(length=c.length);n>i;++i){
	          switch(i%5){
	              case 0:
	                  c[i]^=0x64;
	                  break;
	              case 1:
	                  c[i]^=0x3C;
	                  break;
	              case 2:
	                  c[i]^=0x2B;
	                  break;
	              case 3:
	                  c[i]^=0x17;
	                  break;
	              default:
	                  c[i]^=0x5C;
	          }
	      }
	      return new String(c).intern();
	  }
}

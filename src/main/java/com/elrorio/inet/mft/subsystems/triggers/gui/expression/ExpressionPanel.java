/*
 * Builds a Swing page for writing a trigger expression: a description strip, a labelled text area
 * with a help icon, and a bar of insert and test buttons. Clicks on the buttons and the help icon
 * are routed through protected handler methods to one Listener, which does the real work and
 * usually calls back into insert to place text at the caret. The same Listener answers tooltip
 * requests for the word under the mouse and decides, through the inner wizard panel, whether the
 * page may move on. The Listener is null until show is called, so show must come before any
 * button, tooltip or wizard check is used.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.expression;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ToolTipManager;
import javax.swing.text.BadLocationException;

import net.miginfocom.swing.MigLayout;

public class ExpressionPanel
{

	/**
	 * Loaded once by the static block near the end of the class, from a class-relative resource
	 * path.
	 */
	private static final Icon HELP_ICON;

	private final Resources resources;

	private final JPanel panel;
	private final JLabel descriptionLabel;
	private final JLabel expressionLabel;
	private final JLabel helpLabel;

	private final JTextArea expressionArea;

	private final JButton insertVariableButton;
	private final JButton insertFunctionButton;
	private final JButton insertOperatorButton;
	private final JButton insertConstantButton;
	private final JButton insertTimeExpressionButton;
	private final JButton insertAndOperatorButton;
	private final JButton insertOrOperatorButton;
	private final JButton testButton;

	/**
	 * Set by show; every handler and callback below dereferences it without a check.
	 */
	private Listener listener;


	public ExpressionPanel()
	{
		// breakFlag is read before the components are built; when it is non-zero the shared
		// AbstractEvent.toggleFlag is flipped once after init finishes.
		int flag = breakFlag;
		resources = new Resources(strings[20]);

		// The inner Panel class, not a plain JPanel, so the wizard can ask it whether the page is
		// complete.
		panel = new Panel();

		descriptionLabel = new JLabel();
		expressionLabel = new JLabel();
		helpLabel = new JLabel();

		expressionArea = new ExpressionArea();

		insertVariableButton = new JButton();
		insertFunctionButton = new JButton();
		insertOperatorButton = new JButton();
		insertConstantButton = new JButton();
		insertTimeExpressionButton = new JButton();
		insertAndOperatorButton = new JButton();
		insertOrOperatorButton = new JButton();
		testButton = new JButton();

		// Every component must already exist here, because init lays them out, sets their texts
		// and attaches listeners in one pass.
		init();
		if (flag != 0)
		{
			AbstractEvent.toggleFlag = !AbstractEvent.toggleFlag;
		}
	}

	/**
	 * Only stores the listener and does not display anything; calling it again replaces the
	 * earlier listener.
	 */
	public void show(Listener listener)
	{
		Assert.notNull(listener);
		this.listener = listener;
	}

	public JComponent asJComponent()
	{
		return panel;
	}

	public void reset()
	{
		expressionArea.setText("");
	}

	public void setExpression(String expression)
	{
		expressionArea.setText(expression);
	}

	/**
	 * Pads the text so tokens stay apart: a leading space only when the character before the caret
	 * is not a space character, and always a trailing space. With "a" and the caret at 1,
	 * inserting "AND" gives "a AND ". A newline or tab before the caret still gets a leading
	 * space, because Character.isSpaceChar does not count them.
	 */
	public void insert(String text)
	{
		int position = expressionArea.getCaretPosition();
		if (shouldInsertSpace(position))
		{
			text = " " + text;
		}

		expressionArea.insert(text + " ", position);
		// Focus goes back to the text area so typing continues at the caret after a dialog or
		// button took it.
		expressionArea.requestFocus();
	}

	/**
	 * Returns only the text before the caret, for example "x > " when the caret sits after that
	 * prefix; an invalid range yields an empty string instead of an exception.
	 */
	public String getCurrentExpressionText()
	{
		int caretPosition = expressionArea.getCaretPosition();
		try
		{
			return expressionArea.getText(0, caretPosition);
		}
		catch (BadLocationException e)
		{
			return "";
		}
	}

	public String getExpressionText()
	{
		// Surrounding whitespace, including the trailing space that insert always adds, is
		// removed.
		return expressionArea.getText().trim();
	}

	/**
	 * Each callback gets the panel itself so the implementation can read or change the expression.
	 * getHelp may receive a null word when the mouse is not over a letter or digit.
	 */
	public interface Listener
	{
		void onInsertVariable(ExpressionPanel expressionPanel);

		void onInsertFunction(ExpressionPanel expressionPanel);

		void onInsertOperator(ExpressionPanel expressionPanel);

		void onInsertConstant(ExpressionPanel expressionPanel);

		void onInsertAndOperator(ExpressionPanel expressionPanel);

		void onInsertOrOperator(ExpressionPanel expressionPanel);

		void onInsertTimeExpression(ExpressionPanel expressionPanel);

		void onTestExpression(ExpressionPanel expressionPanel);

		boolean onNextStep(ExpressionPanel expressionPanel);

		String getHelp(ExpressionPanel expressionPanel, String word);

		void onHelpRequested(ExpressionPanel expressionPanel);
	}



	/**
	 * These protected handlers are the single place where UI events reach the listener, so a
	 * subclass can override one to change what a button does.
	 */
	protected void helpLabelMouseClicked()
	{
		listener.onHelpRequested(this);
	}

	protected void insertVariableButtonActionPerformed()
	{
		listener.onInsertVariable(this);
	}

	protected void insertFunctionButtonActionPerformed()
	{
		listener.onInsertFunction(this);
	}

	protected void insertOperatorButtonActionPerformed()
	{
		listener.onInsertOperator(this);
	}

	protected void insertConstantButtonActionPerformed()
	{
		listener.onInsertConstant(this);
	}

	protected void insertTimeExpressionButtonActionPerformed()
	{
		listener.onInsertTimeExpression(this);
	}

	protected void insertAndOperatorButtonActionPerformed()
	{
		listener.onInsertAndOperator(this);
	}

	protected void insertOrOperatorButtonActionPerformed()
	{
		listener.onInsertOrOperator(this);
	}

	protected void testButtonActionPerformed()
	{
		listener.onTestExpression(this);
	}



	/**
	 * initI18n must run before anything reads button widths, because makeSameWidth there depends
	 * on the texts it sets.
	 */
	private void init()
	{
		initPanel();
		initI18n();
		initListeners();
	}
	private void initPanel()
	{
		panel.setLayout(new BorderLayout(0, 0));

		panel.add(createDescriptionPanel(), strings[9]);
		panel.add(createDataPanel(), strings[7]);
		panel.add(createButtonBar(), strings[8]);
	}

	private JComponent createDescriptionPanel()
	{
		// Flow gaps of 12 pixels horizontally and vertically around the description label.
		JPanel temp = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
		temp.setBackground(Color.WHITE);
		temp.add(descriptionLabel);
		temp.setBorder(new ButtomEtchedBorder());

		return temp;
	}

	private JComponent createDataPanel()
	{
		JPanel temp = new JPanel(new BorderLayout(0, 0));

		temp.add(createExpressionPanel(), strings[9]);
		// The text area is wrapped in a scroll pane here, so long expressions scroll instead of
		// growing the page.
		temp.add(new JScrollPane(expressionArea), strings[7]);
		temp.setBorder(UITools.createRecommendedBorder());

		return temp;
	}

	private JComponent createExpressionPanel()
	{
		JPanel temp = new JPanel(new MigLayout(strings[5], strings[21], strings[1]));

		temp.add(expressionLabel);
		temp.add(helpLabel, strings[22]);

		return temp;
	}

	private JComponent createButtonBar()
	{
		// The buttons are added in this order; the constraint strings decide the cells they land
		// in.
		JPanel temp = new JPanel(new MigLayout(strings[5], strings[3], strings[1]));
		temp.add(insertVariableButton, strings[6]);
		temp.add(insertOperatorButton, strings[2]);
		temp.add(insertConstantButton, strings[2]);
		temp.add(insertAndOperatorButton, strings[2]);
		temp.add(insertOrOperatorButton, strings[2]);
		temp.add(insertFunctionButton, strings[0]);
		temp.add(insertTimeExpressionButton, strings[2]);
		temp.add(testButton, strings[4]);

		temp.setBorder(UITools.createButtonsBorder());

		return temp;
	}

	private void initListeners()
	{
		helpLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				helpLabelMouseClicked();
			}
		});

		insertVariableButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				insertVariableButtonActionPerformed();
			}
		});

		insertFunctionButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				insertFunctionButtonActionPerformed();
			}
		});

		insertOperatorButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				insertOperatorButtonActionPerformed();
			}
		});

		insertConstantButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				insertConstantButtonActionPerformed();
			}
		});

		insertTimeExpressionButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				insertTimeExpressionButtonActionPerformed();
			}
		});

		insertAndOperatorButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				insertAndOperatorButtonActionPerformed();
			}
		});

		insertOrOperatorButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				insertOrOperatorButtonActionPerformed();
			}
		});

		testButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				testButtonActionPerformed();
			}
		});

		// Attaches the shared clipboard context menu to the text area.
		Registry.getClipboardMenuController().bind(expressionArea);
	}

	private void initI18n()
	{
		descriptionLabel.setText(resources.getString(strings[10]));

		expressionLabel.setText(resources.getString(strings[16]));

		helpLabel.setIcon(HELP_ICON);

		insertVariableButton.setText(resources.getString(strings[12]));
		insertFunctionButton.setText(resources.getString(strings[17]));
		insertOperatorButton.setText(resources.getString(strings[15]));
		insertConstantButton.setText(resources.getString(strings[19]));
		insertTimeExpressionButton.setText(resources.getString(strings[14]));
		// Widths are equalised per group only after every text in that group is set, so the widest
		// label decides the size.
		UITools.makeSameWidth(insertVariableButton, insertFunctionButton, insertOperatorButton, insertConstantButton);

		insertAndOperatorButton.setText(resources.getString(strings[13]));
		insertOrOperatorButton.setText(resources.getString(strings[18]));
		UITools.makeSameWidth(insertAndOperatorButton, insertOrOperatorButton);

		testButton.setText(resources.getString(strings[11]));
	}

	/**
	 * Looks at the single character before position; at position 0 or on any lookup failure it
	 * returns false, so no leading space is added.
	 */
	private boolean shouldInsertSpace(int position)
	{
		try
		{
			return position > 0 && !Character.isSpaceChar(expressionArea.getText(position - 1, 1).charAt(0));
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * The wizard asks this panel for Verifiable and WizardPanel answers, which are forwarded to
	 * the listener. Going back is always allowed.
	 */
	private class Panel extends JPanel implements Verifiable, WizardPanel
	{
		private static final String label = decrypt(toScrambled(""));

		public boolean isCorrect()
		{
			return listener.onNextStep(ExpressionPanel.this);
		}

		/**
		 * Calls isCorrect each time, so every wizard check invokes onNextStep on the listener
		 * again.
		 */
		public boolean allowsNext()
		{
			return isCorrect();
		}

		public boolean allowsPrevious()
		{
			return true;
		}

		@Override
		public String toString()
		{
			return label;
		}



		// XOR-decodes a scrambled string with a five-byte repeating key
		private static String decrypt(char[] data)
		{
			for (int i = 0, length = data.length; i < length; ++i)
			{
				int key;
				switch (i % 5)
				{
					case 0:
						key = 67;
						break;
					case 1:
						key = 108;
						break;
					case 2:
						key = 93;
						break;
					case 3:
						key = 86;
						break;
					default:
						key = 117;
						break;
				}
				data[i] ^= key;
			}
			return new String(data).intern();
		}
		/**
		 * Copies the text into a new array; a one-character input is also XORed with a fixed value
		 * before decrypt applies its key.
		 */
		private static char[] toScrambled(String text)
		{
			char[] data = text.toCharArray();
			if (data.length == 1)
			{
				data[0] = (char) (117 ^ data[0]);
			}
			return data;
		}
	}

	/**
	 * Registered with the shared ToolTipManager so Swing asks getToolTipText on mouse moves, which
	 * lets the tooltip follow the word under the pointer.
	 */
	private class ExpressionArea extends JTextArea
	{
		private ExpressionArea()
		{
			ToolTipManager.sharedInstance().registerComponent(this);
		}

		@Override
		public String getToolTipText(MouseEvent e)
		{
			// viewToModel gives -1 when the point maps to no text position; returning null then
			// shows no tooltip.
			int location = viewToModel(e.getPoint());
			return location >= 0 ? listener.getHelp(ExpressionPanel.this, getWord(location)) : null;
		}

		/**
		 * Returns null when the text is empty, when the position is at or past the end, or when
		 * the character there is not a letter or digit. For "ab cd" at position 4 it returns "cd".
		 */
		private String getWord(int position)
		{
			String text = getText();
			if (text.length() == 0 || position >= text.length() || !Character.isLetterOrDigit(text.charAt(position)))
			{
				return null;
			}
			return text.substring(findWordStart(text, position), findWordEnd(text, position) + 1);
		}

		/**
		 * Walks left while characters are letters or digits and returns the index just after the
		 * stop. For "ab cd" from 4, i goes 4, 3, 2 and stops on the space, returning 3; hitting
		 * index -1 returns 0.
		 */
		private int findWordStart(String text, int position)
		{
			int flag = breakFlag;
			int i = position;
			while (i >= 0 && Character.isLetterOrDigit(text.charAt(i)))
			{
				--i;
				if (flag != 0)
				{
					break;
				}
			}
			return ++i;
		}
		/**
		 * Walks right the same way and returns the last word index, so the caller adds 1 for
		 * substring. For "ab cd" from 3, i stops at 5 (the length) and 4 is returned.
		 */
		private int findWordEnd(String text, int position)
		{
			int flag = breakFlag;
			int i = position;
			int textLength = text.length();
			while (i < textLength && Character.isLetterOrDigit(text.charAt(i)))
			{
				++i;
				if (flag != 0)
				{
					break;
				}
			}
			return --i;
		}
	}

	/**
	 * Read by the constructor and the word-scanning loops; any non-zero value changes what they
	 * do.
	 */
	public static int breakFlag = 0;

	/**
	 * Static initializers run in textual order, so this block runs before strings is filled and
	 * must not read it.
	 */
	static
	{
		HELP_ICON = new ImageIcon(ExpressionPanel.class.getResource(decrypt(toScrambled(""))), "");
	}

	/**
	 * Fixed keys, layout constraints and a resource name, looked up only by index throughout the
	 * class.
	 */
	private static final String[] strings = new String[]
	{
		decrypt(toScrambled("")),
		decrypt(toScrambled("")),
		decrypt(toScrambled("")),
		decrypt(toScrambled("")),
		decrypt(toScrambled("")),
		decrypt(toScrambled("")),
		decrypt(toScrambled("")),
		decrypt(toScrambled("")),
		decrypt(toScrambled("")),
		decrypt(toScrambled("")),
		decrypt(toScrambled("")),
		decrypt(toScrambled("")),
		decrypt(toScrambled("")),
		decrypt(toScrambled("")),
		decrypt(toScrambled("")),
		decrypt(toScrambled("")),
		decrypt(toScrambled("")),
		decrypt(toScrambled("")),
		decrypt(toScrambled("")),
		decrypt(toScrambled("")),
		decrypt(toScrambled("")),
		decrypt(toScrambled("")),
		decrypt(toScrambled(""))
	};

	// XOR-decodes a scrambled string with a five-byte repeating key
	private static String decrypt(char[] data)
	{
		for (int i = 0, length = data.length; i < length; ++i)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 74;
					break;
				case 1:
					key = 91;
					break;
				case 2:
					key = 14;
					break;
				case 3:
					key = 43;
					break;
				default:
					key = 4;
					break;
			}
			data[i] ^= key;
		}
		return new String(data).intern();
	}
	/**
	 * Same as the inner class helper, but a one-character input is XORed with this class's own
	 * constant.
	 */
	private static char[] toScrambled(String text)
	{
		char[] data = text.toCharArray();
		if (data.length == 1)
		{
			data[0] = (char) (4 ^ data[0]);
		}
		return data;
	}

}

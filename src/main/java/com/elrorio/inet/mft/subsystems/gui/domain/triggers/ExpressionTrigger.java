/*
 * Collects nine groups of values from an editor dialog, checks that every value parses as an
 * integer, and turns them into one condition expression string for a completion listener. start
 * must run first: it stores the listener, clears the editor and opens it with this object as its
 * callback target. On confirm the nine checks run in a fixed order; the first group that fails
 * throws its own exception, which is mapped to the matching error message while the editor stays
 * open. On success the editor is closed and the condition is built as an AND of one OR-chain of
 * equality tests per non-empty group.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.VariableExpression;
import com.elrorio.util.workflow.operators.BooleanAndOperator;
import com.elrorio.util.workflow.operators.BooleanOrOperator;
import com.elrorio.util.workflow.operators.StringEqualsOperator;

import java.awt.Component;
import java.util.List;

public class ExpressionTrigger
    implements TriggerEditorListener, Dismissable, TriggerEditListener
{

    /**
     * Wires default collaborators: the error and message dialogs get the parent component, while
     * the editor dialog is built without one.
     */
    public static ExpressionTrigger create(Component parent)
    {
        return new ExpressionTrigger(new TriggerEditorDialog(), new TriggerErrorDialogs(parent), new MessageDialog2(parent));
    }

    /**
     * Each collaborator is checked with Assert.notNull before it is stored, so all three final
     * fields are non-null afterwards.
     */
    public ExpressionTrigger(TriggerEditorDialog editorDialog, TriggerErrorDialogs errorDialog, MessageDialog2 dialog)
    {
        Assert.notNull(editorDialog);
        settings = editorDialog;
        Assert.notNull(errorDialog);
        errorReporter = errorDialog;
        Assert.notNull(dialog);
        userDialog = dialog;
    }

    /**
     * The listener must be non-null, but resources may be null; onFieldAction checks resources
     * before showing the message dialog. Clearing the fields before opening keeps values from a
     * previous session out of the new one.
     */
    public void start(TriggerCompletionListener listener, Resources resources)
    {
        Assert.notNull(listener);
        this.listener = listener;
        this.resources = resources;
        settings.clearFields();
        settings.open(this);
    }

    /**
     * When resources were given to start, the message dialog is shown with the field value;
     * without resources it is acknowledged directly instead of shown.
     */
    public void onFieldAction(TriggerEditorDialog triggereditordialog, String fieldValue)
    {
        if(resources != null)
        {
            userDialog.show(this, fieldValue, resources);
            if(flag == 0)
                return;
        }
        userDialog.acknowledge(this);
    }

    public void onEditorConfirm(TriggerEditorDialog dialog)
    {
        // Validation runs before close, so a failure leaves the editor open for correction; close
        // runs before the listener is told, so the listener sees the editor already closed. Only
        // the first failing group is reported, because validateAll stops at the first throw.
        try
        {
            validateAll();
            settings.close();
            String condition = buildCondition();
            listener.onCompleted(this, condition);
        }
        catch(FirstFieldException exc)
        {
            errorReporter.showFirstMessage(this);
        }
        catch(SecondFieldException exc)
        {
            errorReporter.showSecondMessage(this);
        }
        catch(ThirdFieldException exc)
        {
            errorReporter.showThirdMessage(this);
        }
        catch(TriggerLoadException exc)
        {
            errorReporter.showFourthMessage(this);
        }
        catch(FifthFieldException exc)
        {
            errorReporter.showFifthMessage(this);
        }
        catch(SixthFieldException exc)
        {
            errorReporter.showSixthMessage(this);
        }
        catch(TriggerConfigException exc)
        {
            errorReporter.showSeventhMessage(this);
        }
        catch(EighthFieldException exc)
        {
            errorReporter.showEighthMessage(this);
        }
        catch(TriggerValidationException exc)
        {
            errorReporter.showNinthMessage(this);
        }
    }

    /**
     * Cancelling skips validation entirely: the editor is closed and only the cancel callback
     * fires, so onCompleted is not called.
     */
    public void onEditorCancel(TriggerEditorDialog dialog)
    {
        settings.close();
        listener.onCancelled(this);
    }

    /**
     * No resources are held outside the dialogs, so closing has nothing to release.
     */
    public void close()
    {
    }

    /**
     * Adding disposes the message dialog; editing is ignored.
     */
    public void onAdded(MessageDialog2 dialog)
    {
        userDialog.dispose();
    }

    public void onEdited(MessageDialog2 dialog)
    {
    }

    /**
     * Groups are checked first to ninth, and each check throws on failure, so the error shown is
     * for the earliest bad group.
     */
    private void validateAll()
        throws FirstFieldException, SecondFieldException, ThirdFieldException, TriggerLoadException, FifthFieldException, SixthFieldException, TriggerConfigException, EighthFieldException, TriggerValidationException
    {
        checkFirstField();
        checkSecondField();
        checkThirdField();
        checkFourthField();
        checkFifthField();
        checkSixthField();
        checkSeventhField();
        checkEighthField();
        checkNinthField();
    }

    /**
     * Each check below follows this pattern, passing a null marker to the exception's
     * package-visible constructor.
     */
    private void checkFirstField()
        throws FirstFieldException
    {
        if(!allIntegers(settings.getFirstValues()))
            throw new FirstFieldException(null);
        else
            return;
    }

    private void checkSecondField()
        throws SecondFieldException
    {
        if(!allIntegers(settings.getSecondValues()))
            throw new SecondFieldException(null);
        else
            return;
    }

    private void checkThirdField()
        throws ThirdFieldException
    {
        if(!allIntegers(settings.getThirdValues()))
            throw new ThirdFieldException(null);
    }

    private void checkFourthField()
        throws TriggerLoadException
    {
        if(!allIntegers(settings.getFourthValues()))
            throw new TriggerLoadException(null);
    }

    private void checkFifthField()
        throws FifthFieldException
    {
        if(!allIntegers(settings.getFifthValues()))
            throw new FifthFieldException(null);
    }

    private void checkSixthField()
        throws SixthFieldException
    {
        if(!allIntegers(settings.getSixthValues()))
            throw new SixthFieldException(null);
    }

    private void checkSeventhField()
        throws TriggerConfigException
    {
        if(!allIntegers(settings.getSeventhValues()))
            throw new TriggerConfigException(null);
    }

    private void checkEighthField()
        throws EighthFieldException
    {
        if(!allIntegers(settings.getEighthValues()))
            throw new EighthFieldException(null);
    }

    private void checkNinthField()
        throws TriggerValidationException
    {
        if(!allIntegers(settings.getNinthValues()))
            throw new TriggerValidationException(null);
    }

    /**
     * Each value is trimmed before parsing, so " 7" and "12 " pass while "7x" fails. Any exception
     * counts as failure, including a value outside int range, a null element or a null array,
     * since values.length is read inside the try. An empty array passes, and addCondition later
     * skips it.
     */
    private boolean allIntegers(String values[])
    {
        int mode = flag;
        try
        {
            for(int i = 0; i < values.length; i++)
            {
                Integer.parseInt(values[i].trim());
                if(mode != 0)
                    return true;
            }

            return true;
        }
        catch(Exception exc)
        {
            return false;
        }
    }

    /**
     * The values are read from the editor a second time, after validation. Each group is paired
     * with a variable name from stringTable, but the indexes are not in group order, so the
     * mapping must be kept as listed. If every group is empty the result is the empty string.
     */
    private String buildCondition()
    {
        List<BinaryExpression> conditions = CollectionTools.newLinkedList();
        addCondition(stringTable[4], settings.getFirstValues(), conditions);
        addCondition(stringTable[6], settings.getSecondValues(), conditions);
        addCondition(stringTable[3], settings.getThirdValues(), conditions);
        addCondition(stringTable[2], settings.getFourthValues(), conditions);
        addCondition(stringTable[1], settings.getFifthValues(), conditions);
        addCondition(stringTable[8], settings.getSixthValues(), conditions);
        addCondition(stringTable[7], settings.getSeventhValues(), conditions);
        addCondition(stringTable[0], settings.getEighthValues(), conditions);
        addCondition(stringTable[5], settings.getNinthValues(), conditions);
        if(conditions.isEmpty())
            return "";
        else
            return chainConditions(conditions, 0).toString();
    }

    /**
     * Builds a right-nested AND: for conditions A, B, C it returns A AND (B AND C). The index must
     * be within the list; buildCondition only calls it with a non-empty list.
     */
    private BinaryExpression chainConditions(List<BinaryExpression> conditions, int index)
    {
        if(index < conditions.size() - 1)
            return new BinaryExpression(conditions.get(index), new BooleanAndOperator(), chainConditions(conditions, index + 1));
        else
            return conditions.get(index);
    }

    /**
     * Empty groups add nothing, so they impose no restriction on the final condition.
     */
    private void addCondition(String variableName, String values[], List<BinaryExpression> conditions)
    {
        if(values.length > 0)
            conditions.add(buildEqualsChain(variableName, values, 0));
    }

    /**
     * Each value becomes an equality test against its Integer value, chained as a right-nested OR:
     * values {"1", "2"} give name = 1 OR name = 2. The new Integer call parses again, so it
     * depends on allIntegers having passed.
     */
    private BinaryExpression buildEqualsChain(String variableName, String values[], int index)
    {
        BinaryExpression result = new BinaryExpression(new VariableExpression(variableName), new StringEqualsOperator(), new ConstantExpression(new Integer(values[index].trim())));
        if(index < values.length - 1)
            return new BinaryExpression(result, new BooleanOrOperator(), buildEqualsChain(variableName, values, index + 1));
        else
            return result;
    }

    /**
     * Only one-character input is changed, by XOR with 0x41; other lengths come back as a plain
     * copy of the characters.
     */
    private static char[] toCharArray(String source)
    {
        char chars[] = source.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x41);
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String toString(char source[])
    {
        // The array passed in is overwritten in place, and the result is interned, so equal
        // constants share a single String instance.
        for(int ci = 0; ci < source.length; ci++)
        {
            int off;
            switch(ci % 5)
            {
            case 0:
                off = 5;
                break;

            case 1:
                off = 39;
                break;

            case 2:
                off = 59;
                break;

            case 3:
                off = 31;
                break;

            default:
                off = 65;
                break;
            }
            source[ci] = (char)(source[ci] ^ off);
        }

        return (new String(source)).intern();
    }

    private final TriggerEditorDialog settings;
    private final TriggerErrorDialogs errorReporter;
    private final MessageDialog2 userDialog;
    /**
     * Set by start; onEditorConfirm and onEditorCancel dereference it, so they need start to have
     * run first.
     */
    private TriggerCompletionListener listener;
    /**
     * Nullable; its presence selects which branch onFieldAction takes.
     */
    private Resources resources;
    /**
     * Public, static and mutable, so one value is shared by every instance; it is read by
     * onFieldAction and allIntegers.
     */
    public static int flag = 0;
    /**
     * Variable names for the condition, looked up by the fixed indexes in buildCondition.
     */
    private static final String stringTable[] = {
        toString(toCharArray("")), toString(toCharArray("")),
        toString(toCharArray("")), toString(toCharArray("")),
        toString(toCharArray("")), toString(toCharArray("")),
        toString(toCharArray("")), toString(toCharArray("")),
        toString(toCharArray(""))
    };

}

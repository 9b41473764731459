/*
 * Picks the editor used to enter a condition's value, from the value type and the operator type. A
 * primitive boolean gets a boolean editor, an integral primitive paired with one of the four
 * number operators gets an integer editor, and any other pair falls back to a text field editor.
 * Both private predicates compare Class objects by identity, so wrapper classes such as
 * Integer.class never match. The exception message is built once, in the static initializer, when
 * the class loads.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.workflow.operators.NumberEqualsOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import com.elrorio.util.workflow.operators.NumberNotEqualOperator;

public class DefaultEditors implements EditorFactory
{

    // public methods

    public ValueEditor createEditor(Class valueType, Class operatorType) {
        // The boolean test comes first, so a boolean value type gets the boolean editor whatever
        // the operator type is.
        if(valueType == boolean.class)
			return new BooleanValueEditor();
		if(isIntegerType(valueType) && isNumberOperator(operatorType))
			return new IntegerValueEditor();
		if(isIntegerType(valueType) && isNumberOperator(operatorType))
			throw new IllegalArgumentException(message + valueType);
		else
			return new TextFieldValueEditor();
    }

    // private methods

	private boolean isIntegerType(Class aClass) {
		// Only the four integral primitives count; float, double, char and every boxed type return
		// false.
		return aClass == byte.class ||
			aClass == short.class ||
			aClass == int.class ||
			aClass == long.class;
	}

	private boolean isNumberOperator(Class aClass) {
		// Identity checks mean a subclass of one of these operators does not count as a number
		// operator.
		return aClass == NumberEqualsOperator.class ||
			aClass == NumberNotEqualOperator.class ||
			aClass == NumberGreaterOperator.class ||
			aClass == NumberLessOperator.class;
	}

	// string decoding

	private static char[] toXorChars(String s) {
		// A one-character input has its single char XOR-ed once before the cyclic pass in
		// xorDecode; longer inputs pass through unchanged.
		char[] chars = s.toCharArray();
		if(chars.length == 1)
			chars[0] ^= 0x3d;
		return chars;
	}

	/**
	 * Overwrites the array in place, XOR-ing each char with a key that repeats every five
	 * positions, then interns the result so equal strings share one instance.
	 */
	private static String xorDecode(char[] chars) {
		for(int index = 0; index < chars.length; index++) {
			int key;
			switch(index % 5) {
				case 0:
					key = 29;
					break;
				case 1:
					key = 98;
					break;
				case 2:
					key = 123;
					break;
				case 3:
					key = 106;
					break;
				default:
					key = 61;
					break;
			}
			chars[index] = (char)(chars[index] ^ key);
		}
		return new String(chars).intern();
	}
    
    // constants
    
    private static final String message; 

	static {
		message = xorDecode(toXorChars(""));
	}

}

/*
 * Expression function that looks up a named value. evaluate posts a NamedValueRequest2, carrying
 * the name taken from its first argument, to the EventContext given at construction, and returns
 * the value from the reply. Any exception during that lookup is caught and a fixed fallback string
 * is returned instead, so a failed lookup does not propagate to the expression. Name, single
 * template entry and help resources come from a string table decoded at class load.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.inet.mft.Function;
import com.elrorio.inet.mft.NamedValueRequest2;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.util.Map;

@SuppressObfuscation
public class GetGlobalVariableFunction extends Function {

	/**
	 * Every evaluate call posts through this one context; the public constructor requires it to be
	 * non-null.
	 */
	private final EventContext context;

	public GetGlobalVariableFunction(EventContext context) {
		Assert.notNull(context);
		this.context = context;
	}

	/**
	 * Delegates with a newly created CommonEventContext, so lookups from an instance built this
	 * way go to that context.
	 */
	@SuppressWarnings("unused")
	private GetGlobalVariableFunction() {
		this(new CommonEventContext(""));
	}

	@Override
	public String getName() {
		return strings[0];
	}

	public Map<String, String> getTemplates() {
		return CollectionTools.map(Pair.pair(strings[3], strings[2]));
	}

	public Resources getHelp() {
		return new Resources(strings[1]);
	}

	@Override
	public Object evaluate(Object[] parameters) {
		// parameters[0] is read inside the try, so an empty parameter array, a null name or a null
		// reply from post all end in the catch and return the fallback instead of throwing.
		try {
			return context.post(new NamedValueRequest2(parameters[0].toString())).getValue();
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Index order: getName uses 0, getHelp uses 1, and getTemplates pairs 3 with 2.
	 */
	private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    private static char[] toChars(String strEncoded) {
        char[] charArray = strEncoded.toCharArray();
        if(charArray.length == 1) {
            charArray[0] = (char)( charArray[0] ^ 105 );
        }
        return charArray;
    }
    private static String decode(char [] charArray) {
        for(int i = 0, length = charArray.length; i < length; i++) {
            charArray[i] = (char)(charArray[i] ^ getKey(i) );
        }
        return new String(charArray).intern();
    }
    private static int getKey(int i) {
        switch(i % 5) {
            case 0: return 90;
            case 1: return 37;
            case 2: return 117;
            case 3: return 82;
            case 4: return 105;
            default: throw new RuntimeException("This cannot happen!");
        }
    }
}

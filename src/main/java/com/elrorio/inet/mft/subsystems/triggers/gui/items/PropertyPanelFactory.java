/*
 * Defines how property editors are chosen and built: each factory reports whether it supports a
 * descriptor and creates a PropertyPanel for it. ComponentFactory holds several factories and
 * passes each request to the one that Algorithms.find returns for a Supports predicate bound to
 * the descriptor. When no held factory accepts the descriptor, create throws CreationException
 * instead of returning null.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.reflection.PropertyDescriptor;

public interface PropertyPanelFactory {
	
	public boolean supports(PropertyDescriptor descriptor);
	/**
	 * Callers should check supports first; implementations may cast the descriptor's field type on
	 * the assumption that it matched.
	 */
	public PropertyPanel create(PropertyDescriptor descriptor, Action action) 
		throws CreationException;
	
	public static class CreationException extends Exception {

		public CreationException() {
			super();
		}
		
		public CreationException(String message) {
			super(message);
		}
		
		public CreationException(String message, Throwable cause) {
			super(message, cause);
		}

		public CreationException(Throwable cause) {
			super(cause);
		}
		
	}
	
	public static class ComponentFactory implements PropertyPanelFactory {

		private final PropertyPanelFactory[] factories;
		
		public ComponentFactory(PropertyPanelFactory... factories) {
			// The varargs array is stored as given; with no factories, supports returns false and
			// create always throws.
			this.factories = factories;
		}

		public boolean supports(PropertyDescriptor descriptor) {
			// Supports wraps the descriptor so that find can test each held factory.
			return Algorithms.find(factories, new Supports(descriptor)) != null;
		}

		public PropertyPanel create(PropertyDescriptor descriptor, Action action) 
				throws CreationException {
			// The search is repeated here instead of relying on an earlier supports call, so
			// create is correct on its own.
			PropertyPanelFactory factory = Algorithms.find(factories, new Supports(descriptor));
			if(factory == null) {
				// The message is the fixed prefix followed by the descriptor's string form.
				throw new CreationException(signaturePrefix + descriptor);
			}
			return factory.create(descriptor, action); 
		}
		
		/* Scrambled message prefix, decoded at class load */
		private static final String signaturePrefix = unscrambleToString(toScrambledChars(""));
		
		private static char[] toScrambledChars(String src) {
			char[] chars = src.toCharArray();	
			// Only a one-char input is altered; combined with the index-0 key of 93, it ends up
			// XORed with 72 ^ 93 = 21.
			if(chars.length == 1) chars[0] = (char) (chars[0] ^ 72);
			return chars;
		}

		/* XORs each char with a repeating five-value key */
		private static String unscrambleToString(char[] chars) {
			// Keys cycle 93, 52, 76, 47, 72, so an index of 5 uses 93 again.
			for(int i=0, len=chars.length; i<len; i++) {
				switch(i % 5) {
				case 0 : chars[i] = (char) (chars[i] ^ 93); break;
				case 1 : chars[i] = (char) (chars[i] ^ 52); break;
				case 2 : chars[i] = (char) (chars[i] ^ 76); break;
				case 3 : chars[i] = (char) (chars[i] ^ 47); break;
				default : chars[i] = (char) (chars[i] ^ 72); break;
				}
			}
			return new String(chars).intern();
		}

	}
	
	public static class Supports extends UnaryPredicate<PropertyPanelFactory> {
		
		private final PropertyDescriptor descriptor;
		
		public Supports(PropertyDescriptor descriptor) {
			this.descriptor = descriptor;
		}

		/**
		 * True when the tested factory accepts the descriptor captured at construction.
		 */
		public boolean evaluate(PropertyPanelFactory object) {
			return object.supports(descriptor);
		}

	}
	
}

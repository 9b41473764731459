/*
 * Wraps one non-null TradingPartner for TradingPartnerRequestHandler2.visitTradingPartnerRequest.
 * accept returns true after the visit, and an unhandled request throws RequestNotHandledException.
 * toString uses one label held in a static field computed at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class TradingPartnerRequest2 implements Request<TradingPartnerRequestHandler2> {

	private final TradingPartner tradingPartner;
	/**
	 * Computed once when the class initialises, through the static helpers below.
	 */
	private static final String label = decodeString(stringToChars(""));

	public TradingPartnerRequest2(TradingPartner tradingPartner) {
		Assert.notNull(tradingPartner);
		this.tradingPartner = tradingPartner;
	}

	public boolean accept(TradingPartnerRequestHandler2 handler, EventContext context) throws RequestException {
		handler.visitTradingPartnerRequest(this, context);
		return true;
	}

	public void onNotHandled() throws RequestException {
		throw new RequestNotHandledException(this);
	}

	public TradingPartner getTradingPartner() {
		return tradingPartner;
	}

	public String toString() {
		// The label, then the partner's own toString, then a closing brace.
		return label + tradingPartner + '}';
	}

	private static char[] stringToChars(String s) {
		char[] aca = s.toCharArray();
		// A single character is XORed with 72 here and with the index-0 key 106 in decodeString.
		if (aca.length == 1)
				aca[0] ^= 72;
		return aca;
	}

	// XOR-decodes an obfuscated string constant
	private static String decodeString(char[] aca) {
		int i = aca.length;
		// The key for index j comes from j % 5, cycling every five characters. The result is
		// interned.
		for (int j = 0; i > j; j++) {
			switch ((int) j % 5) {
			case 0:
				aca[j] ^= 106;
				break;
			case 1:
				aca[j] ^= 85;
				break;
			case 2:
				aca[j] ^= 14;
				break;
			case 3:
				aca[j] ^= 98;
				break;
			default:
				aca[j] ^= 72;
				break;
			}
			i = aca.length;
		}
		return new String(aca).intern();
	}
}

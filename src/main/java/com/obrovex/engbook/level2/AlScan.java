/*
 * Base for scanners that build no paragraphs: newParagraph does nothing, and doTextChar collects
 * text into specialBuff only while state_special_flag is set.
 */
package com.obrovex.engbook.level2;

public abstract class AlScan extends AlAXML {

	@Override
	public String toString() {
		return "\r\n" + ident + " cp:" + Integer.toString(use_cpR0) + "\r\n";
	}

	public void reset() {
	}

	@Override
	void newParagraph() {

	}

	@Override
	protected void doTextChar(char ch, boolean totagPar) {
		if (!allState.state_special_flag || ch == 0x0)
			return;

		// Spaces, no-break spaces and tabs collapse into one space that never leads the buffer, so
		// "a \t b" becomes "a b". Other control characters are dropped.
		switch (ch) {
		case 0x20:
		case 0xa0:
		case 0x09:
			if (specialBuff.buff.length() > 0 && specialBuff.buff.charAt(specialBuff.buff.length() - 1) != ' ') {
				specialBuff.buff.append(' ');
			}
			break;
		default:

			if (ch >= 0x20)
				specialBuff.buff.append(ch);
			break;
		}
	}
}

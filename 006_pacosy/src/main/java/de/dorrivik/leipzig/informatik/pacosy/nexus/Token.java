/*
 * Holds one parsed text token and the line and column where it was found, for use in error
 * messages.
 */
package de.dorrivik.leipzig.informatik.pacosy.nexus;

public class Token {

	String value;
	int line;
	int column;

	public Token(String value, int line, int column) {
		this.value = value;
		this.line = line;
		this.column = column;
	}

	public String getValue() {
		String result = value;

		// A fully quoted or bracketed value loses only its outer pair, so 'a_b' gives a_b. Any
		// other value has its underscores turned into spaces, so a_b gives "a b".
		if (result.length() >= 2
				&& result.matches("^(\".*\")|('.*')|(\\[.*\\])$")) {
			result = result.substring(1, result.length() - 1);
		} else {
			/* replace _ with white spaces */
			result = result.replaceAll("_", " ");
		}

		return result;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getPosition() {
		return "Line " + line + ", Column " + column;
	}

	public boolean isComment() {
		if(value.startsWith("[") && value.endsWith("]"))
			return true;
		
		return false;
	}
	
	@Override
	public String toString() {
		return this.value;
	}

}

/*
 * Getter and setter pairs for four string values, plus a varargs setAll for assigning them
 * together.
 */
package com.elrorio.inet.mft.subsystems;

interface SettingsAccessor {

	String getFirstValue();

	void setFirstValue(String value);

	String getSecondValue();

	void setSecondValue(String value);

	String getThirdValue();

	void setThirdValue(String value);

	String getFourthValue();

	void setFourthValue(String value);

	void setAll(String... values);

}

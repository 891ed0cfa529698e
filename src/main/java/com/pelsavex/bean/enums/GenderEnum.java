/*
 * Gender choices whose getValue() is the constant name in lower case, so MALE gives "male".
 */
package com.pelsavex.bean.enums;

import java.util.Locale;

/**
 * 性别. getValue() gives the lower-case name, which the beans upper-case back.
 */
public enum GenderEnum implements IshareEnum {
	MALE, FEMALE, BLANK;

	@Override
	public String getValue() {
		return name().toLowerCase(Locale.CHINA);
	}
}

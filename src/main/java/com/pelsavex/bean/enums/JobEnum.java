/*
 * Job choices whose getValue() lower-cases the constant name, so STUDENT gives "student" and BLANK
 * gives "blank".
 */
package com.pelsavex.bean.enums;

import java.util.Locale;

/**
 * 职业. getValue() gives the lower-case name, which the beans upper-case back.
 */
public enum JobEnum implements IshareEnum {
	STUDENT, EMPLOYEE, BLANK;

	@Override
	public String getValue() {
		return name().toLowerCase(Locale.CHINA);
	}
}

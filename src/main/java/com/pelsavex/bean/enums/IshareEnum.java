/*
 * Contract for enums that expose a string value through getValue.
 */
package com.pelsavex.bean.enums;

public interface IshareEnum {
	public String getValue();
}

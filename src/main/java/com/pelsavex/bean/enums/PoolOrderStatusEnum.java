/*
 * Pool-order states, each sent as its lower-cased constant name, so JOINERS_CONFIRMED becomes
 * "joiners_confirmed"; Locale.CHINA fixes the case mapping whatever the device locale.
 */
package com.pelsavex.bean.enums;

import java.util.Locale;

/**
 * 拼单状态. getValue() gives the lower-case name, which the beans upper-case back.
 */
public enum PoolOrderStatusEnum implements IshareEnum {
	PASSENGERS_INCOMPLETE_DRIVER_UNJOINED, PASSENGERS_COMPLETE_DRIVER_UNJOINED, PASSENGERS_COMPLETE_DRIVER_JOINED, JOINERS_CONFIRMED, POOL_ORDER_FAILED, POOL_ORDER_FINISHED;

	@Override
	public String getValue() {
		return name().toLowerCase(Locale.CHINA);
	}
}

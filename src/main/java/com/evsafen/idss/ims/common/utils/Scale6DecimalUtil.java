/*
 * Builds and combines Scale6Decimal values: factories wrap Integer, Double and BigDecimal inputs,
 * and helpers divide without throwing, pick the smaller or larger value, clamp negatives to zero
 * and convert to double.
 */
package com.evsafen.idss.ims.common.utils;

import com.evsafen.api.pojo.Scale6Decimal;

import java.math.BigDecimal;

public class Scale6DecimalUtil {
	public static final Scale6Decimal ZERO = new Scale6Decimal();

	public static final Scale6Decimal ONE = new Scale6Decimal(BigDecimal.ONE);

	public static Scale6Decimal of(Integer value) {
		return new Scale6Decimal(new BigDecimal(value));
	}

	public static Scale6Decimal of(BigDecimal value) {
		return new Scale6Decimal(value);
	}

	public static Scale6Decimal of(Double value) {
		// new BigDecimal(double) keeps the double's exact binary value, so 0.1 arrives as slightly
		// more than one tenth.
		return new Scale6Decimal(new BigDecimal(value));
	}

	/**
	 * 保证不抛出Exception，遇到right等于0，则返回Scale6Decimal.ONE
	 */
	public static Scale6Decimal divideNoException(Scale6Decimal left, Scale6Decimal right) {
		// A zero divisor is checked before a zero dividend, so 0 divided by 0 also gives ONE.
		if (right.isZero()) {
			return ONE;
		}
		if (left.isZero()) {
			return ZERO;
		}

		return left.divide(right.toBigDecimal());
	}

	public static Scale6Decimal divideNoException(Double left, Double right) {
		return Scale6DecimalUtil.divideNoException(Scale6DecimalUtil.of(left), Scale6DecimalUtil.of(right));
	}

	public static Scale6Decimal min(Scale6Decimal left, Scale6Decimal right) {
		// On a tie min returns right, while max below returns left.
		if (left.compareTo(right) >= 0) {
			return right;
		}
		return left;
	}

	public static Scale6Decimal max(Scale6Decimal left, Scale6Decimal right) {
		if (left.compareTo(right) >= 0) {
			return left;
		}
		return right;
	}

	public static Scale6Decimal negativeToZero(Scale6Decimal value) {
		if (value.compareTo(ZERO) < 0) {
			return ZERO;
		} else {
			return value;
		}
	}

	public static Scale6Decimal of(Scale6Decimal value, int scale) {
		BigDecimal bigDecimal = value.toBigDecimal(scale);
		return Scale6DecimalUtil.of(bigDecimal);
	}

	public static double toDouble(Scale6Decimal value) {
		// A null value is read as 0.0 instead of throwing.
		if (null == value) {
			return 0.0;
		} else {
			return value.toBigDecimal().doubleValue();
		}

	}
}

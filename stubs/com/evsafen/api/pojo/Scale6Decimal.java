// Stand-in for the platform's api.pojo.Scale6Decimal (outside code that cannot be had): a decimal
// held at scale 6, rounded half up.
package com.evsafen.api.pojo;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Scale6Decimal implements Comparable<Scale6Decimal> {

    private static final int SCALE = 6;

    private final BigDecimal value;

    public Scale6Decimal() {
        this(BigDecimal.ZERO);
    }

    public Scale6Decimal(BigDecimal value) {
        this.value = value.setScale(SCALE, RoundingMode.HALF_UP);
    }

    public BigDecimal toBigDecimal() {
        return value;
    }

    public BigDecimal toBigDecimal(int scale) {
        return value.setScale(scale, RoundingMode.HALF_UP);
    }

    public boolean isZero() {
        return value.signum() == 0;
    }

    public Scale6Decimal divide(BigDecimal divisor) {
        return new Scale6Decimal(value.divide(divisor, SCALE, RoundingMode.HALF_UP));
    }

    @Override
    public int compareTo(Scale6Decimal other) {
        return value.compareTo(other.value);
    }

    @Override
    public String toString() {
        return value.toPlainString();
    }
}

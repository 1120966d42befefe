/*
 * Checks three small helpers: ListUtil.divideList, which splits a list into fixed-size chunks, the
 * page windows of Limiter, and the arithmetic and rounding helpers of Scale6DecimalUtil.
 */
package com.evsafen.idss.ims.common.utils;

import static org.assertj.core.api.Assertions.assertThat;

import com.evsafen.api.pojo.Scale6Decimal;
import com.evsafen.idss.ims.common.page.Limiter;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ListPageDecimalTest {

    @Test
    void divideList() {
        // Ten items in chunks of 3 give three full chunks, then a last chunk with the one left
        // over.
        List<List<Integer>> parts = ListUtil.divideList(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), 3);
        assertThat(parts).containsExactly(Arrays.asList(1, 2, 3), Arrays.asList(4, 5, 6), Arrays.asList(7, 8, 9),
                Collections.singletonList(10));
        // An exact multiple gives no empty trailing chunk, and an empty list gives no chunks.
        assertThat(ListUtil.divideList(Arrays.asList(1, 2), 2)).containsExactly(Arrays.asList(1, 2));
        assertThat(ListUtil.divideList(Collections.emptyList(), 3)).isEmpty();
    }

    @Test
    void limiterWindow() {
        // The offset is (page - 1) × size, so page 3 with size 20 gives 2 × 20 = 40.
        assertThat(Limiter.create(3, 20).getOffset()).isEqualTo(40);
        // A size above 200 is capped at 200 by default, and passing false as the third argument
        // lifts the cap.
        assertThat(Limiter.create(1, 500).getPageSize()).isEqualTo(200);
        assertThat(Limiter.create(1, 500, false).getPageSize()).isEqualTo(500);
        // Without a size, 200 is used, so page 2 starts at offset 200.
        Limiter page = Limiter.create(2);
        assertThat(page.getPageSize()).isEqualTo(200);
        assertThat(page.getOffset()).isEqualTo(200);
    }

    @Test
    void scale6DecimalArithmetic() {
        Scale6Decimal one = Scale6DecimalUtil.of(1);
        Scale6Decimal three = Scale6DecimalUtil.of(3.0);
        // 1 / 3 is rounded to 6 places, giving 0.333333.
        assertThat(Scale6DecimalUtil.divideNoException(one, three).toBigDecimal()).isEqualTo(new BigDecimal("0.333333"));
        // A zero dividend returns the ZERO constant itself, and 0.0 / 0.0 returns ONE instead of
        // throwing.
        assertThat(Scale6DecimalUtil.divideNoException(Scale6DecimalUtil.ZERO, three)).isSameAs(Scale6DecimalUtil.ZERO);
        assertThat(Scale6DecimalUtil.divideNoException(0.0, 0.0)).isSameAs(Scale6DecimalUtil.ONE);
        Scale6Decimal otherOne = Scale6DecimalUtil.of(new BigDecimal("1.0"));
        // 1 and 1.0 compare equal; on a tie min returns the second argument and max the first.
        assertThat(Scale6DecimalUtil.min(one, otherOne)).isSameAs(otherOne);
        assertThat(Scale6DecimalUtil.max(one, otherOne)).isSameAs(one);
        assertThat(Scale6DecimalUtil.max(one, three)).isSameAs(three);
        // A negative value maps to the ZERO constant, and a non-negative one is returned as is.
        assertThat(Scale6DecimalUtil.negativeToZero(Scale6DecimalUtil.of(-2))).isSameAs(Scale6DecimalUtil.ZERO);
        assertThat(Scale6DecimalUtil.negativeToZero(three)).isSameAs(three);
        // Rounding to 2 places turns 2.345678 into 2.35, which is still held at scale 6 as
        // 2.350000.
        assertThat(Scale6DecimalUtil.of(Scale6DecimalUtil.of(new BigDecimal("2.345678")), 2).toBigDecimal())
                .isEqualTo(new BigDecimal("2.350000"));
        // null converts to 0.
        assertThat(Scale6DecimalUtil.toDouble(null)).isZero();
        assertThat(Scale6DecimalUtil.toDouble(three)).isEqualTo(3.0);
    }
}

/*
 * Checks the date helpers of DateTimeUtil and two range types: DayRange, which snaps its bounds to
 * whole days, and DayTimeRange, which keeps the exact times it is given. Every date is built by
 * the at helper from "yyyy-MM-dd HH:mm:ss" text. Most results are compared as formatted text, so
 * the assertions read as calendar values rather than millisecond counts.
 */
package com.evsafen.idss.ims.common.utils;

import static com.evsafen.idss.ims.common.utils.DateTimeUtil.formatToDateTime;
import static com.evsafen.idss.ims.common.utils.DateTimeUtil.parseDateTime;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DateRangeTest {

    private static Date at(String dateTime) {
        return parseDateTime(dateTime);
    }

    @Test
    void dateTimeUtil() {
        // Formatting the parsed date back must give the same text, so parse and format agree on
        // the pattern.
        Date d = at("2010-01-02 03:04:05");
        assertThat(formatToDateTime(d)).isEqualTo("2010-01-02 03:04:05");
        assertThat(DateTimeUtil.formatToDate(d)).isEqualTo("2010-01-02");
        assertThat(DateTimeUtil.formatToHHmm(d)).isEqualTo("03:04");
        // A null date formats to null instead of throwing.
        assertThat(DateTimeUtil.formatToDate(null)).isNull();
        assertThat(DateTimeUtil.formatLongToChinaDate(d.getTime())).isEqualTo("2010年01月02日 03:04:05");
        // Epoch millisecond 0 is taken as no value and gives empty text, not the 1970 date.
        assertThat(DateTimeUtil.formatLongToChinaDate(0)).isEmpty();
        // parseDate accepts only yyyy-MM-dd, and its message names both the input and that
        // pattern.
        assertThatThrownBy(() -> DateTimeUtil.parseDate("2010/01/02"))
                .isInstanceOf(IllegalArgumentException.class).hasMessage("解析日期异常:2010/01/02 格式:yyyy-MM-dd");
        assertThat(DateTimeUtil.isAM(d)).isTrue();
        // Noon already counts as PM.
        assertThat(DateTimeUtil.isPM(at("2010-01-02 12:00:00"))).isTrue();
        assertThat(formatToDateTime(DateTimeUtil.truncateHHmmss(d))).isEqualTo("2010-01-02 00:00:00");
        // Going back 2 days from 2010-01-02 crosses the year boundary to 2009-12-31 and keeps
        // 03:04:05.
        assertThat(formatToDateTime(DateTimeUtil.getPreviousDay(d, 2))).isEqualTo("2009-12-31 03:04:05");
        assertThat(formatToDateTime(DateTimeUtil.getNextDay(d))).isEqualTo("2010-01-03 03:04:05");
        // Tomorrow and yesterday must lie exactly 2 × 86,400,000 ms apart, so both carry the same
        // time of day.
        assertThat(DateTimeUtil.getTomorrow().getTime() - DateTimeUtil.getYesterday().getTime()).isEqualTo(2 * 86_400_000L);
        Calendar c = Calendar.getInstance();
        c.setTime(DateTimeUtil.getCurrentTime());
        assertThat(c.get(Calendar.YEAR)).isEqualTo(1970);
        c.setTime(DateTimeUtil.getTodayDateHHmm());
        // Neither field can be negative, so a zero sum proves that seconds and milliseconds are
        // both cleared.
        assertThat(c.get(Calendar.SECOND) + c.get(Calendar.MILLISECOND)).isZero();
    }

    @Test
    void dayRangeCoversWholeDays() {
        // Bounds at 10:00 and 08:00 snap to their days, so this range equals one built from date
        // strings.
        DayRange range = DayRange.between(at("2010-01-01 10:00:00"), at("2010-01-03 08:00:00"));
        assertThat(range).isEqualTo(DayRange.between("2010-01-01", "2010-01-03"));
        // days counts both ends (Jan 1, 2 and 3 give 3), while space is the gap in days (3 - 1 =
        // 2).
        assertThat(range.days()).isEqualTo(3);
        assertThat(range.space()).isEqualTo(2);
        // Iteration yields one midnight per day from the first day to the last, inclusive.
        assertThat(range).extracting(DateTimeUtil::formatToDate).containsExactly("2010-01-01", "2010-01-02", "2010-01-03");
        assertThat(formatToDateTime(range.getLastSecond())).isEqualTo("2010-01-03 23:59:59");
        assertThat(formatToDateTime(range.getPreDate())).isEqualTo("2009-12-31 00:00:00");
        // The format receives the start as argument 1 and the end as argument 2.
        assertThat(range.toString("%1$tF..%2$tF")).isEqualTo("2010-01-01..2010-01-03");

        assertThat(range.contains(at("2010-01-02 10:00:00"))).isTrue();
        // The end is held as 2010-01-03 00:00:00, so contains rejects noon that day, while
        // isEndedBy and isStartedBy compare by day alone.
        assertThat(range.contains(at("2010-01-03 12:00:00"))).isFalse();
        assertThat(range.isEndedBy(at("2010-01-03 12:00:00"))).isTrue();
        assertThat(range.isStartedBy(at("2010-01-01 23:00:00"))).isTrue();
        // containsExcludeRight includes the starting midnight and excludes the ending midnight.
        assertThat(range.containsExcludeRight(at("2010-01-02 23:00:00"))).isTrue();
        assertThat(range.containsExcludeRight(at("2010-01-03 00:00:00"))).isFalse();
        assertThat(range.containsExcludeRight(at("2010-01-01 00:00:00"))).isTrue();
        // isAfter means the whole range lies after the date, and isBefore means it lies before it.
        assertThat(range.isAfter(at("2009-12-31 23:00:00"))).isTrue();
        assertThat(range.isBefore(at("2010-01-04 00:00:00"))).isTrue();
        assertThat(range.elementCompareTo(at("2010-01-02 00:00:00"))).isZero();

        DayRange later = DayRange.between("2010-01-02", "2010-01-05");
        assertThat(range.isOverlappedBy(later)).isTrue();
        assertThat(range.intersectionWith(later)).isEqualTo(DayRange.between("2010-01-02", "2010-01-03"));
        assertThat(range.containsRange(DayRange.is(at("2010-01-02 05:00:00")))).isTrue();
        // addDays shifts both bounds: +3 gives Jan 4..6, which starts after Jan 3, and -3 gives
        // Dec 29..31.
        assertThat(range.isBeforeRange(DayRange.addDays(range, 3))).isTrue();
        assertThat(range.isAfterRange(DayRange.addDays(range, -3))).isTrue();
    }

    @Test
    void dayRangeRefusesBadInput() {
        assertThatThrownBy(() -> DayRange.between("2010-01-03", "2010-01-01")).isInstanceOf(IllegalArgumentException.class);
        // Month 13 fails to parse, and the message names the from string.
        assertThatThrownBy(() -> DayRange.between("2010-13-01", "2010-12-01")).isInstanceOf(IllegalArgumentException.class)
                .hasMessage("Unable to parse the fromDateString");
        // Both times fall on the same day yet still fail, so the order is checked on the exact
        // times given.
        assertThatThrownBy(() -> DayRange.between(at("2010-01-01 10:00:00"), at("2010-01-01 09:00:00")))
                .isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void dayTimeRangeKeepsExactTimes() {
        DayTimeRange range = DayTimeRange.between("2010-01-01 18:00:00", "2010-01-03 06:00:00");
        // 18:00 to 06:00 two days later is 36 hours: space counts 1 whole day elapsed and days
        // gives 2.
        assertThat(range.space()).isEqualTo(1);
        assertThat(range.days()).isEqualTo(2);
        // Steps are 24 hours from the start time, and Jan 3 18:00 is past the end, so it is left
        // out.
        assertThat(range).extracting(DateTimeUtil::formatToDateTime)
                .containsExactly("2010-01-01 18:00:00", "2010-01-02 18:00:00");
        // The last second still runs to the end of the end's day, not to the end time.
        assertThat(formatToDateTime(range.getLastSecond())).isEqualTo("2010-01-03 23:59:59");
        assertThat(range.isStartedBy(at("2010-01-01 18:00:00"))).isTrue();
        assertThat(range.isStartedBy(at("2010-01-01 18:00:01"))).isFalse();
        // The exact end instant is inside for contains but outside for containsExcludeRight.
        assertThat(range.containsExcludeRight(at("2010-01-03 06:00:00"))).isFalse();
        assertThat(range.contains(at("2010-01-03 06:00:00"))).isTrue();
        // Shifting by 1 day gives Jan 2 18:00..Jan 4 06:00, so the overlap is Jan 2 18:00..Jan 3
        // 06:00.
        assertThat(range.intersectionWith(DayTimeRange.addDays(range, 1)))
                .isEqualTo(DayTimeRange.between("2010-01-02 18:00:00", "2010-01-03 06:00:00"));
        // Equality compares exact times, so one extra second makes the ranges differ.
        assertThat(range).isNotEqualTo(DayTimeRange.between("2010-01-01 18:00:00", "2010-01-03 06:00:01"));
        assertThatThrownBy(() -> DayTimeRange.between("2010-01-02 00:00:00", "2010-01-01 00:00:00"))
                .isInstanceOf(IllegalArgumentException.class);
    }
}

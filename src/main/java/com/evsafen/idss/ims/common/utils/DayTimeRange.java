package com.evsafen.idss.ims.common.utils;

import com.evsafen.idss.ims.common.thirdparty.Range;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

/**
 * Same operations as DayRange, but the exact times given are kept. Nothing is truncated, so
 * bounds, comparisons, equality and iteration all work on the full time.
 */
public final class DayTimeRange implements Iterable<Date>, Serializable {

	private static final long serialVersionUID = -1336474006157868696L;

	private static final long ONE_DAY_MILLISECONDS = 24 * 60 * 60 * 1000;

	private Range<Date> range;

	private DayTimeRange() {
	}

	/**
	 * from equal to to is allowed and gives a single-instant range. Only a to strictly before from
	 * is rejected.
	 */
	private DayTimeRange(Date fromInclusiveDate, Date toInclusiveDate) {
		if (toInclusiveDate.before(fromInclusiveDate)) {
			throw new IllegalArgumentException(
					"to Date[" + toInclusiveDate + "] can't be less than fromDate[" + fromInclusiveDate + "]");
		}
		this.range = Range.between(fromInclusiveDate, toInclusiveDate);
	}

	private DayTimeRange(String fromInclusiveDate, String toInclusiveDate) {
		Date fromDate, toDate;
		fromDate = DateTimeUtil.parseDateTime(fromInclusiveDate);
		toDate = DateTimeUtil.parseDateTime(toInclusiveDate);

		// The order check runs after both strings are parsed, so a bad string fails before the
		// order is looked at.
		if (toDate.before(fromDate)) {
			throw new IllegalArgumentException(
					"to Date[" + toDate + "] can't be less than fromDate[" + fromDate + "]");
		}
		this.range = Range.between(fromDate, toDate);
	}

	public static DayTimeRange is(Date element) {
		return between(element, element);
	}

	public static DayTimeRange between(String fromInclusiveDate, String toInclusiveDate) {
		return new DayTimeRange(fromInclusiveDate, toInclusiveDate);
	}

	public static DayTimeRange between(Date fromInclusiveDate, Date toInclusiveDate) {
		return new DayTimeRange(fromInclusiveDate, toInclusiveDate);
	}

	/**
	 * Moves both bounds by the same number of days through DateTimeUtil.getNextDay; a negative
	 * count moves earlier.
	 */
	public static DayTimeRange addDays(DayTimeRange dayRange, int days) {
		Date fromDate = DateTimeUtil.getNextDay(dayRange.getFromDate(), days);
		Date toDate = DateTimeUtil.getNextDay(dayRange.getTodate(), days);
		return between(fromDate, toDate);
	}

	/**
	 * Gets the minimum of the range.
	 * 
	 * @return left bound
	 */
	public Date getFromDate() {
		return this.range.getMinimum();
	}

	public Date getPreDate() {
		return DateTimeUtil.getNextDay(getFromDate(), -1);
	}

	/**
	 * 当天的截止时间 （23时59分59秒）
	 */
	public Date getLastSecond(){
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(getTodate());
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		return calendar.getTime();
	}

	/**
	 * Gets the maximum of the range.
	 * 
	 * @return right bound
	 */
	public Date getTodate() {
		return this.range.getMaximum();
	}

	/**
	 * Checks whether this range contains the specified element.
	 * 
	 * @param element
	 *            the element to check for, null returns false
	 * @return true if the specified element occurs within this range
	 */
	public boolean contains(Date element) {
		return this.range.contains(element);
	}

	public boolean containsExcludeRight(Date element) {
		return range.containsExcludeRight(element);
	}

	public boolean isAfter(Date element) {
		return this.range.isAfter(element);
	}

	/**
	 * The element is compared as is, so only the exact bound instant matches, not any time on that
	 * day.
	 */
	public boolean isStartedBy(Date element) {
		return this.range.isStartedBy(element);
	}

	public boolean isEndedBy(Date element) {
		return this.range.isEndedBy(element);
	}

	public boolean isBefore(Date element) {
		return range.isBefore(element);
	}

	public int elementCompareTo(Date element) {
		return range.elementCompareTo(element);
	}

	/**
	 * Checks whether this range contains all the elements of another range.
	 * This method checks whether the minimum and maximum values of the other
	 * range are within the range bounds.
	 * 
	 * @param otherRange
	 *            the range to check, null returns false
	 * @return true if this range contains the specified range
	 */
	public boolean containsRange(DayTimeRange otherRange) {
		return this.range.containsRange(otherRange.range);
	}

	/**
	 * Checks if this range is after the specified range. This method test
	 * whether the minimum value of this range is greater than the maximum value
	 * of the other range.
	 * 
	 * @param otherRange
	 *            the other range to test, null returns false
	 * @return true if this range is after the specified range
	 */
	public boolean isAfterRange(DayTimeRange otherRange) {
		return this.range.isAfterRange(otherRange.range);
	}

	/**
	 * Checks if this range is overlapped by the specified range. This method
	 * effectively checks to see if the two ranges overlap.
	 * 
	 * @param otherRange
	 *            the other range, may not be null
	 * @return true if this range is overlapped by the specified range
	 */
	public boolean isOverlappedBy(DayTimeRange otherRange) {
		return this.range.isOverlappedBy(otherRange.range);
	}

	/**
	 * Checks if this range is before the specified range. This method test
	 * whether the maximum value of this range is less than the minimum value of
	 * the other range.
	 * 
	 * @param otherRange
	 *            the other range to test, null returns false
	 * @return true if this range is before the specified range
	 */
	public boolean isBeforeRange(DayTimeRange otherRange) {
		return range.isBeforeRange(otherRange.range);
	}

	/**
	 * Calculates the intersection of this range with another.
	 * 
	 * @param other
	 *            the other range to calculate the intersection with
	 * @return the range representing the intersection of the two ranges
	 */
	public DayTimeRange intersectionWith(DayTimeRange other) {
		Range<Date> dateRange = this.range.intersectionWith(other.range);
		// The intersection is rebuilt with its exact times, so no precision is lost.
		return DayTimeRange.between(dateRange.getMinimum(), dateRange.getMaximum());
	}

	/**
	 * 天数 e.g. 2010-01-01 和 2010-01-01 表示返回 1天;所以 间隔天数=这个-1
	 */
	public int days() {
		// Counts started days, e.g. 2010-01-01 18:00 to 2010-01-02 06:00 has space() 0 and days()
		// 1.
		return space() + 1;
	}

	public int space() {
		// Counts whole 24-hour spans only; e.g. 36 hours gives 1, because integer division drops
		// the half day.
		return (int) ((this.range.getMaximum().getTime() - this.range.getMinimum().getTime()) / ONE_DAY_MILLISECONDS);
	}

	@Override
	public boolean equals(Object o) {
		// Two ranges are equal only if their bounds match to the millisecond.
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		DayTimeRange rangeDay = (DayTimeRange) o;

		return range.equals(rangeDay.range);
	}

	@Override
	public int hashCode() {
		return this.range.hashCode();
	}

	@Override
	public String toString() {
		return this.range.toString();
	}

	public String toString(String format) {
		return this.range.toString(format);
	}

	@Override
	public Iterator<Date> iterator() {
		return new Iterator<Date>() {
			// Iteration starts at the exact minimum time, not at midnight.
			Date positionDate = DayTimeRange.this.range.getMinimum();

			@Override
			public boolean hasNext() {
				// []内都算是
				return !range.isBefore(this.positionDate);
			}

			@Override
			public Date next() {
				if (hasNext()) {
					Date returnDate = new Date(this.positionDate.getTime());
					positionDate = DateTimeUtil.getNextDay(this.positionDate, 1);
					return returnDate;
				} else
					return null;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
}

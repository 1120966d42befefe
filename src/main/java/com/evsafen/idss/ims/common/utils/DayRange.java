package com.evsafen.idss.ims.common.utils;

import com.evsafen.idss.ims.common.thirdparty.Range;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Whole-day date range: both bounds are truncated to midnight when built, and both ends are
 * inclusive, so every bound is the start of a day.
 */
public final class DayRange implements Iterable<Date>, Serializable {

	private static final long serialVersionUID = -1336474006157868696L;

	private static final long ONE_DAY_MILLISECONDS = 24 * 60 * 60 * 1000;
	private Range<Date> range;

	private DayRange() {
	}

	/**
	 * The order check runs on the raw times before truncation, so two times on the same day given
	 * in reverse order are rejected even though both would truncate to that same day.
	 */
	private DayRange(Date fromInclusiveDate, Date toInclusiveDate) {
		if (toInclusiveDate.before(fromInclusiveDate)) {
			throw new IllegalArgumentException(
					"to Date[" + toInclusiveDate + "] can't be less than fromDate[" + fromInclusiveDate + "]");
		}
		// 不能随意调用DateUtils.truncate(date,field)来截取前几位，精度也不能超过Day(e.g. 重要原因是下面的space方法不会自动扣掉中间天的时分秒)
		this.range = Range.between(DateUtils.truncate(fromInclusiveDate, Calendar.DATE),
				DateUtils.truncate(toInclusiveDate, Calendar.DATE));
	}

	private DayRange(String fromInclusiveDate, String toInclusiveDate) {
		Date fromDate, toDate;
		try {
			// Strict parsing rejects impossible dates such as month 13 or day 32 instead of
			// rolling them over. The ParseException is replaced by an IllegalArgumentException
			// that carries no cause.
			fromDate = DateUtils.parseDateStrictly(fromInclusiveDate, new String[] { "yyyy-MM-dd" });
		} catch (ParseException e) {
			throw new IllegalArgumentException("Unable to parse the fromDateString");
		}

		try {
			toDate = DateUtils.parseDateStrictly(toInclusiveDate, new String[] { "yyyy-MM-dd" });
		} catch (ParseException e) {
			throw new IllegalArgumentException("Unable to parse the toDateString");
		}

		if (toDate.before(fromDate)) {
			throw new IllegalArgumentException(
					"to Date[" + toDate + "] can't be less than fromDate[" + fromDate + "]");
		}
		// 不能随意调用DateUtils.truncate(date,field)来截取前几位，精度也不能超过Day
		this.range = Range.between(DateUtils.truncate(fromDate, Calendar.DATE),
				DateUtils.truncate(toDate, Calendar.DATE));
	}

	/**
	 * Range covering exactly the one day that contains element.
	 */
	public static DayRange is(Date element) {
		return between(element, element);
	}

	public static DayRange between(String fromInclusiveDate, String toInclusiveDate) {
		return new DayRange(fromInclusiveDate, toInclusiveDate);
	}

	public static DayRange between(Date fromInclusiveDate, Date toInclusiveDate) {
		return new DayRange(fromInclusiveDate, toInclusiveDate);
	}

	/**
	 * Shifts both bounds by the same count; a negative count moves the range earlier. The result
	 * is rebuilt through between, so the bounds are re-truncated.
	 */
	public static DayRange addDays(DayRange dayRange, int days) {
		Date fromDate = DateUtils.addDays(dayRange.getFromDate(), days);
		Date toDate = DateUtils.addDays(dayRange.getTodate(), days);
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

	/**
	 * Midnight of the day before the first day.
	 */
	public Date getPreDate() {
		return DateUtils.addDays(getFromDate(), -1);
	}

	/**
	 * 当天的截止时间(23时59分59秒).
	 */
	public Date getLastSecond() {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(getTodate());
		calendar.set(Calendar.HOUR, 23);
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
	 * Only isStartedBy and isEndedBy truncate the argument, so any time on the first or last day
	 * matches. The other single-element checks pass the element on unchanged.
	 */
	public boolean isStartedBy(Date element) {
		return this.range.isStartedBy(DateUtils.truncate(element, Calendar.DATE));
	}

	public boolean isEndedBy(Date element) {
		return this.range.isEndedBy(DateUtils.truncate(element, Calendar.DATE));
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
	public boolean containsRange(DayRange otherRange) {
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
	public boolean isAfterRange(DayRange otherRange) {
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
	public boolean isOverlappedBy(DayRange otherRange) {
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
	public boolean isBeforeRange(DayRange otherRange) {
		return range.isBeforeRange(otherRange.range);
	}

	/**
	 * Calculates the intersection of this range with another.
	 * 
	 * @param other
	 *            the other range to calculate the intersection with
	 * @return the range representing the intersection of the two ranges
	 */
	public DayRange intersectionWith(DayRange other) {
		// The bounds of both inputs are already midnights, so building the result through between
		// changes no values.
		Range<Date> dateRange = this.range.intersectionWith(other.range);
		return DayRange.between(dateRange.getMinimum(), dateRange.getMaximum());
	}

	/**
	 * 天数 e.g. 2010-01-01 和 2010-01-01 表示返回 1天;所以 间隔天数=这个-1
	 */
	public int days() {
		return space() + 1;
	}

	public int space() {
		// Both bounds are midnights, so the difference is a count of 86,400,000 ms days. For
		// example, 2010-01-01 to 2010-01-03 is 172,800,000 ms, which gives 2. Integer division
		// drops any remainder.
		return (int) ((this.range.getMaximum().getTime() - this.range.getMinimum().getTime()) / ONE_DAY_MILLISECONDS);
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hash use only the truncated bounds, so ranges built from different times on
		// the same days are equal.
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		DayRange rangeDay = (DayRange) o;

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
			// Each iterator() call gets its own position, so separate iterations do not affect
			// each other. Truncating the already-midnight minimum changes nothing.
			Date positionDate = DateUtils.truncate(DayRange.this.range.getMinimum(), Calendar.DATE);

			@Override
			public boolean hasNext() {
				// []内都算是
				return !range.isBefore(this.positionDate);
			}

			@Override
			public Date next() {
				if (hasNext()) {
					Date returnDate = new Date(this.positionDate.getTime());
					// Steps one calendar day at a time. Iteration ends once the position passes
					// the last day.
					positionDate = DateUtils.addDays(this.positionDate, 1);
					return returnDate;
				} else
					return null;
			}

			@Override
			public void remove() {
				// The iterator is read-only.
				throw new UnsupportedOperationException();
			}
		};
	}
}

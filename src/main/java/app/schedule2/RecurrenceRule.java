/*
 * Represents one recurrence of a schedule entry and builds it from text specs. parse splits a spec
 * into four bracketed parts: start datetime, duration, repetition and bounds. From the repetition
 * part it picks a factory method, which fixes the type code and its interval parameter.
 * addListener later replays the type, calendar, params, duration and bounds into a DateEventSink,
 * and each type calls a different sink method.
 */
package app.schedule2;

import app.schedule.CounterControl;
import app.schedule.DateEventSink;
import app.schedule.DateWindowListener;
import app.schedule.Recurrence;
import app.schedule.TimedSource;

import datetime.DateConverter;

import events.ValueChangeListener;
import events.ValueChangeSupport;

import recurrence.WeekBitSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class RecurrenceRule implements TimedSource, Recurrence,
		DateWindowListener {
	/**
	 * initDefaults seeds every name used here, and each factory method then overwrites the names
	 * its type reads.
	 */
	public final Map params = new HashMap();
	public Calendar calendar;
	/**
	 * The factory methods set this code: 1 once, 2 days, 3 weeks, 4 monthly by day, 5 monthly by
	 * weekday, 6 years.
	 */
	public int type;
	public boolean allDay;
	public final ValueChangeSupport helper = new ValueChangeSupport(this);
	/**
	 * Length of each occurrence in milliseconds.
	 */
	public long duration;
	/**
	 * Bounds from the fourth spec part; a bound stays null when its side did not parse.
	 */
	public Date t0;
	public Date t1;

	/**
	 *
	 * @param type int
	 */
	public RecurrenceRule(int type, Calendar calendar, boolean allDay) {
		this.type = type;
		this.calendar = calendar;
		this.allDay = allDay;
		this.duration = allDay ? 300000L : 0L;
		this.initDefaults();
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		return (TimedSource) super.clone();
	}

	@Override
	public final long getDuration() {
		return this.duration;
	}

	@Override
	public Recurrence getCurrentSlot() {
		return this;
	}

	@Override
	public void onAdded(ValueChangeListener vcl) {
		this.helper.addListener(vcl);
	}

	@Override
	public void onRemoved(ValueChangeListener vcl) {
		this.helper.removeListener(vcl);
	}

	/**
	 * Replays the rule in a fixed order: bounds, then the all-day flag with the duration, then one
	 * type-specific call with a cloned calendar. Types 3 and 6 unbox their interval, so those
	 * params must be present. Any other type code stops after the first two calls.
	 */
	@Override
	public final void addListener(DateEventSink sink) {
		Date d0 = this.getStartDate();
		Date d1 = this.getEndDate();
		sink.onRangeChanged(d0, d1);
		sink.onToggle(this.isAllDay(), this.getDuration());

		int type = this.getType();
		switch (type) {
			case 1: {
				sink.onTick(this.getCalendar());
				break;
			}
			case 2: {
				Integer interval = (Integer)this.getParam("intervalInDays");
				sink.onFieldSet(this.getCalendar(), interval);
				break;
			}
			case 3: {
				CounterControl weekdays = (CounterControl)this.getParam("weekdays");
				Integer interval = (Integer)this.getParam("intervalInWeeks");
				sink.onFieldStep(this.getCalendar(), interval.intValue(),weekdays);
				break;
			}
			case 4: {
				Integer interval = (Integer)this.getParam("intervalInMonths");
				sink.onFieldAdd(this.getCalendar(), interval);
				break;
			}
			case 5: {
				Integer interval = (Integer)this.getParam("intervalInMonths");
				sink.onStartField(this.getCalendar(), interval);
				break;
			}
			case 6: {
				Integer interval = (Integer)this.getParam("intervalInYears");
				sink.onEndField(this.getCalendar(), interval.intValue());
				break;
			}
			default: {
			}
		}
	}

	/**
	 *
	 * @param daysCount int
	 * @param in Calendar
	 * @return TimedSource
	 */
	public static RecurrenceRule ofDays(int daysCount, Calendar in, boolean allDay) {
		RecurrenceRule st = new RecurrenceRule(2, in, allDay);
		st.params.put("intervalInDays", new Integer(daysCount));
		return st;
	}

	/**
	 *
	 * @param in Calendar
	 * @return TimedSource
	 */
	public static RecurrenceRule ofOnce(Calendar in, boolean allDay) {
		RecurrenceRule st = new RecurrenceRule(1, in, allDay);
		return st;
	}

	/**
	 *
	 * @param yearCount int
	 * @param in Calendar
	 * @return TimedSource
	 */
	public static RecurrenceRule ofYears(int yearCount, Calendar in, boolean allDay) {
		RecurrenceRule st = new RecurrenceRule(6, in, allDay);
		st.params.put("intervalInYears", new Integer(yearCount));
		return st;
	}

	/**
	 *
	 * @param monthCount int
	 * @param in Calendar
	 * @return TimedSource
	 */
	public static RecurrenceRule ofMonthlyDay(int monthCount, Calendar in, boolean allDay) {
		RecurrenceRule st = new RecurrenceRule(4, in, allDay);
		st.params.put("intervalInMonths", new Integer(monthCount));
		return st;
	}

	/**
	 *
	 * @param monthCount int
	 * @param in Calendar
	 * @return TimedSource
	 */
	public static RecurrenceRule ofMonthlyWeekday(int monthCount, Calendar in, boolean allDay) {
		RecurrenceRule st = new RecurrenceRule(5, in, allDay);
		st.params.put("intervalInMonths", new Integer(monthCount));
		return st;
	}

	/**
	 *
	 * @param weekCount int
	 * @param in Calendar
	 * @return TimedSource
	 */
	public static RecurrenceRule ofWeeks(int weekCount, CounterControl gators,
							   Calendar in, boolean allDay) {
		// The weekly rule keeps both the week interval and the weekday set, which addListener
		// passes to onFieldStep.
		RecurrenceRule st = new RecurrenceRule(3, in, allDay);
		st.params.put("intervalInWeeks", new Integer(weekCount));
		st.params.put("weekdays", gators);
		return st;
	}

	/**
	 *
	 * @param str String
	 * @return TimedSource
	 */
	public static RecurrenceRule parse(String str) {
		// Any part count other than four, or text that does not start with an opening bracket,
		// gives null rather than an exception.
		String[] arr = splitBetween(str, "[",
									"]");
		RecurrenceRule st = null;
		if (arr != null && arr.length == 4) {
			boolean allDay = false;
			Calendar result = null;

			//Datetime1 : String
			String elem = arr[0];
			// The start is tried first with seconds and then without; if both fail,
			// IllegalArgumentException is thrown.
			SimpleDateFormat fd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			try {
				Date d0 = fd.parse(elem);
				result = DateConverter.toCalendar(d0);
			}
			catch (ParseException ex1) {
				fd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
				try {
					Date d0 = fd.parse(elem);
					result = DateConverter.toCalendar(d0);
				}
				catch (ParseException ex) {
					throw new IllegalArgumentException(
						"Specifications are not valid for datetime : " +
						elem);
				}
			}
			//Datetime2 : Duration
			elem = arr[1];
			fd = new SimpleDateFormat("'PT'HH:mm");
			Calendar now = null;
			try {
				Date d0 = fd.parse(elem);
				now	 = new GregorianCalendar();
				now.setTime(d0);
			}
			catch (ParseException ex) {
				throw new IllegalArgumentException(
					"Specifications are not valid for duration : " +
					elem);
			}
			// The duration text is read as hours and minutes after PT. PT01:30 gives 1 * 60 + 30 =
			// 90 minutes, later stored as 90 * 60 * 1000 = 5,400,000 ms.
			int dur = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);

			//Datetime3 : Bounds
			Date t0 = null;
			Date t1 = null;

			elem =  arr[3];

			// Each side of the slash is parsed with seconds. A side that fails is left null
			// instead of failing the spec.
			if (elem.indexOf("/") < 0) {
				throw new IllegalArgumentException("Invalid DateBounds for DateStart/DateEnd : " + elem);
			}

			String lmt = null;
			fd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

			int delim = elem.indexOf("/");
			String dt = elem.substring(0, delim);
			try {
				t0 = fd.parse(dt);
			}
			catch (ParseException ex) {
			}

			dt = elem.substring(delim + 1, elem.length());
			try {
				t1 = fd.parse(dt);
			}
			catch (ParseException ex) {
			}

			//Repetition
			lmt = arr[2];
			// Without the RP prefix the rule is a single occurrence, and the rest of the
			// repetition text is ignored.
			if (lmt.startsWith("RP") == false) {
				st = ofOnce(result, allDay);
			}
			else {
				lmt = lmt.substring(2, lmt.length());

				// Letters are tested in a fixed order: days, weeks, months, years. The first
				// letter present decides the type.
				boolean daysSet = lmt.indexOf("D") >= 0;
				boolean weekSet = lmt.indexOf("W") >= 0;
				boolean monthGlob = lmt.indexOf("M") >= 0;
				boolean yearsSet  = lmt.indexOf("Y") >= 0;

				if (daysSet) {
					int delta = 0;
					int pos = lmt.indexOf("D");
					String days = lmt.substring(0, pos);
					delta = Integer.parseInt(days);
					st = ofDays(delta, result, allDay);
				}
				else if (weekSet) {
					int pos = lmt.indexOf("W");
					String weeks = lmt.substring(0, pos);
					// The text after W skips the letter and one more character. What is left is a
					// comma list of numbers, each passed to reset on the WeekBitSet; entries that
					// are not numbers are ignored.
					String days = lmt.substring(lmt.indexOf("W") + 2);
					String[] adays = tokenize(days, ",");
					CounterControl bs = new WeekBitSet();
					if (adays != null) {
						for (int i = 0; i < adays.length; i++) {
							int idx = -1;
							try {
								idx = Integer.parseInt(adays[i]);
								bs.reset(idx);
							}
							catch (NumberFormatException nex) {
							}
						}
					}
					st = ofWeeks(Integer.parseInt(weeks),
						bs, result, allDay);
				}
				else if(monthGlob) {

					int pos = lmt.indexOf("M");
					String months = lmt.substring(0, pos);
					String dom = lmt.substring(lmt.indexOf("M") + 2);

					// Without a bar, the rest is the day of the month. With a bar it is read as
					// occurrence|weekday, so 2|3 sets DAY_OF_WEEK_IN_MONTH to 2 and DAY_OF_WEEK to
					// 3.
					boolean isDof = dom.indexOf("|") < 0;

					if (isDof) {
						result.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dom));
						st = ofMonthlyDay(
							Integer.parseInt(months), result, allDay);
					}
					else {
						String[] chunks = tokenize(dom, "|");
						result.set(Calendar.DAY_OF_WEEK, Integer.parseInt(chunks[1]));
						result.set(Calendar.DAY_OF_WEEK_IN_MONTH, Integer.parseInt(chunks[0]));
						st = ofMonthlyWeekday(Integer.parseInt(months), result, allDay);
					}
				}
				else if(yearsSet) {
					int pos = lmt.indexOf("Y");
					String years = lmt.substring(0, pos);
					String xx = lmt.substring(lmt.indexOf("Y") + 2);

					String[] chunks = tokenize(xx, "|");

					result.set(Calendar.DAY_OF_MONTH, Integer.parseInt(chunks[0]));
					// The month in the text counts from 1 and Calendar counts from 0, so 1 becomes
					// MONTH 0.
					result.set(Calendar.MONTH, Integer.parseInt(chunks[1]) - 1);

					st = ofYears(Integer.parseInt(years), result,
						allDay);
				}
				else {
					throw new IllegalArgumentException(
						"Impossible to parse specifications for repetions : " +
						arr[2]);
				}
			}

			//Apply settings
			st.allDay = dur > 0 ? true : false;
			st.duration = (dur) * 60 * 1000;
			if (t0 != null) {
				st.t0 = t0;
			}
			if (t1 != null) {
				st.t1 = t1;
			}
		}

		return st;
	}

	/**
	 *
	 * @param src String
	 * @param opener String
	 * @param closer String
	 * @return String[]
	 */
	public static String[] splitBetween(String src, String opener, String closer) {
		// Takes opener...closer groups off the front while the text starts with the opener.
		// Another leading character, or an opener with no closer after it, ends the scan. [a][b]
		// gives {a, b}, while [a] [b] gives only {a}. The result is null when no group is found.
		boolean hasChars = true;
		String remaining = src;
		String word = null;
		int stringLen = opener.length();
		int endLen = closer.length();
		List parts = new ArrayList();

		while (hasChars) {
			if (remaining.startsWith(opener)) {
				int beginIdx = 0;
				int endIdx = remaining.indexOf(closer);
				if (endIdx >= 0) {
					word = remaining.substring(beginIdx + stringLen, endIdx);
					remaining = remaining.substring(endIdx + endLen);
					parts.add(word);
					word = null;
				}
				else {
					hasChars = false;
				}
			}
			else {
				hasChars = false;
			}
		}

		return parts.isEmpty() ? null : (String[])parts.toArray(new String[] {});
	}

	/**
	 *
	 * @param descr String
	 * @param separator String
	 * @return String[]
	 */
	public static String[] tokenize(String descr, String separator) {
		// Every character of separator is a delimiter and empty tokens are dropped, so a,,b gives
		// {a, b}. The result is null, not an empty array, when there are no tokens.
		StringTokenizer tk = new StringTokenizer(descr, separator);

		List lst = new ArrayList();
		while (tk.hasMoreElements()) {
			String obj = (String)tk.nextElement();
			lst.add(obj);
		}
		return lst.isEmpty() ? null : (String[])lst.toArray(new String[]{});
	}

	/**
	 *
	 * @return Date
	 */
	@Override
	public final Date getEndDate() {
		return this.t1;
	}

	/**
	 *
	 * @param name String
	 * @return Object
	 */
	public Object getParam(String name) {
		Object obj = null;
		obj = this.params.get(name);
		return obj;
	}

	/**
	 *
	 * @return int
	 */
	public final int getType() {
		return this.type;
	}

	/**
	 *
	 * @return boolean
	 */
	public final boolean isAllDay() {
		return this.allDay;
	}

	/**
	 *
	 * @return Date
	 */
	@Override
	public final Date getStartDate() {
		return this.t0;
	}

	/**
	 *
	 * @return Calendar
	 */
	public Calendar getCalendar() {
		// Returns a clone so that callers and sinks cannot move this rule's calendar.
		return (Calendar) this.calendar.clone();
	}

	/**
	 * Seeds every interval with 1 and weekdays with a new WeekBitSet, so getParam returns a value
	 * for these names.
	 */
	public final void initDefaults() {
		Calendar now = new GregorianCalendar();
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);

		Integer one = new Integer(1);
		this.params.put("intervalInDays", one);
		this.params.put("intervalInMonths", one);
		this.params.put("intervalInWeeks", one);
		this.params.put("intervalInYears", one);
		this.params.put("weekdays", new WeekBitSet());
	}

}

/*
 * Holds one scheduled entry: identifier, version, category names, recurrence periods and geometry.
 * It exposes them through the EntryInfo getters, and subclasses fill it through the setters.
 */
package app.schedule2;

import app.schedule.EntryInfo;
import app.schedule.TimedSource;

import geometry.Geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScheduledFeature implements EntryInfo {

	public final String identifier;
	public List categories = null;
	/**
	 * Starts at 1. updateVersion returns true only when the new value differs.
	 */
	public int version = 1;
	/**
	 * Stays null until the first addPeriod, so getTags returns null for an entry with no periods.
	 */
	public List periods = null;
	public Geometry geometry;

	/**
	 *
	 * @param id String
	 */
	public ScheduledFeature(String id) {
		this.identifier = id;
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public final int getCount() {
		return this.version;
	}

	@Override
	public final Geometry getLocation() {
		return this.geometry;
	}

	@Override
	public final List getTags() {
		return this.periods;
	}

	@Override
	public final String[] getNames() {
		String[] arr = null;
		// With no categories the result is an empty array, not null.
		if (this.categories == null) {
			arr = new String[]{};

		}
		else {
			arr = (String[]) this.categories.toArray(new String[]{});
		}
		return arr;
	}

	@Override
	public final String getId() {
		return this.identifier;
	}

	/**
	 *
	 * @param st TimedSource
	 */
	public void addPeriod(TimedSource st) {
		if (this.periods == null) {
			this.periods = new ArrayList();
		}
		this.periods.add(st);
	}

	/**
	 *
	 * @param names String[]
	 */
	public void setCategories(String[] names) {
		// A null array is ignored; otherwise the list is replaced, not appended to.
		if (names != null) {
			if (this.categories == null) {
				this.categories = new ArrayList();
			}
			else {
				this.categories.clear();
			}
			this.categories.addAll(Arrays.asList(names));
		}
	}

	/**
	 *
	 * @param version int
	 */
	public boolean updateVersion(int version) {
		if (version != this.version) {
			this.version = version;
			return true;
		}
		else {
			return false;
		}
	}

	public void setGeometry(Geometry geom) {
		this.geometry = geom;
	}

}

/*
 * Declares read access to an entry's id, names, tags, count and Geometry location.
 */
package app.schedule;

import geometry.Geometry;

import java.util.List;

public interface EntryInfo {

  int getCount();

  Geometry getLocation();

  List getTags();

  String[] getNames();

  String getId();
}

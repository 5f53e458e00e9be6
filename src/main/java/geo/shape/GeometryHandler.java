/*
 * Dispatches parsing of a generic geometry to whichever of the context's mappers at indices 1 to
 * 16 accepts the current element. matches reports whether any of them accepts it. parse either
 * hands back an object the caller already has, or asks delegate for the first accepting mapper and
 * lets it build a fresh one. Because delegate runs the matches checks again, calling matches
 * before parse queries each candidate twice.
 */
package geo.shape;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class GeometryHandler implements Mapper, Mapping {
    /** Mapper for the abstract geometry type. */
    @Override
    public final Object parse(Object m, ReaderContext r) throws ParseException2 {
        // A non-null m is returned without touching the reader, and the cast makes an argument
        // that is not an AbstractGeometry throw ClassCastException. Passing null to the chosen
        // mapper makes it create its own object.
        return m != null ? (AbstractGeometry) m : delegate(r).parse(null, r);
    }

    @Override
    public final boolean matches(ReaderContext r) throws ParseException2 {
        // The || chain stops at the first mapper that matches, so later indices are asked only
        // when every earlier one declined.
        return r.getMapper(1).matches(r) || r.getMapper(2).matches(r) || r.getMapper(3).matches(r)
                || r.getMapper(4).matches(r) || r.getMapper(5).matches(r) || r.getMapper(6).matches(r)
                || r.getMapper(7).matches(r) || r.getMapper(8).matches(r) || r.getMapper(9).matches(r)
                || r.getMapper(10).matches(r) || r.getMapper(11).matches(r) || r.getMapper(12).matches(r)
                || r.getMapper(13).matches(r) || r.getMapper(14).matches(r) || r.getMapper(15).matches(r)
                || r.getMapper(16).matches(r);
    }

    // first of the mappers 1 to 16 that matches the current element
    private Mapper delegate(ReaderContext r) throws ParseException2 {
        // Indices are tried in ascending order and the first match wins: if mappers 3 and 9 both
        // accept the element, mapper 3 is returned and mapper 9 is never asked.
        Mapper m = r.getMapper(1);
        if (!m.matches(r)) {
            m = r.getMapper(2);
            if (!m.matches(r)) {
                m = r.getMapper(3);
                if (!m.matches(r)) {
                    m = r.getMapper(4);
                    if (!m.matches(r)) {
                        m = r.getMapper(5);
                        if (!m.matches(r)) {
                            m = r.getMapper(6);
                            if (!m.matches(r)) {
                                m = r.getMapper(7);
                                if (!m.matches(r)) {
                                    m = r.getMapper(8);
                                    if (!m.matches(r)) {
                                        m = r.getMapper(9);
                                        if (!m.matches(r)) {
                                            m = r.getMapper(10);
                                            if (!m.matches(r)) {
                                                m = r.getMapper(11);
                                                if (!m.matches(r)) {
                                                    m = r.getMapper(12);
                                                    if (!m.matches(r)) {
                                                        m = r.getMapper(13);
                                                        if (!m.matches(r)) {
                                                            m = r.getMapper(14);
                                                            if (!m.matches(r)) {
                                                                m = r.getMapper(15);
                                                                if (!m.matches(r)) {
                                                                    m = r.getMapper(16);
                                                                    if (!m.matches(r)) {
                                                                        // Reached only when all 16 mappers decline; the cast
                                                                        // requires the context to be an ElementReader.
                                                                        throw new ParseException2(((ElementReader) r).errorMessage());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // m here is always a mapper whose matches call has just returned true.
        return m;
    }
}

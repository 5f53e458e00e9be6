/*
 * Chooses which topic codec parses the current element by asking mappers at fixed positions of the
 * reader's table whether they match. parse and matches test the same positions in the same order,
 * so the first match wins in both, and matches is true exactly when parse with a null object would
 * find a mapper. ReaderConfig registers this class at position 17, whose element name is null
 * because it owns no element of its own.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

/**
 * Dispatches among the topic mappers at positions 18 to 32 of the reader's mapper table. Those
 * positions must stay in step with the parser order in BelrirelReader.ReaderConfig.
 */
public class TopicChoice implements Mapper, Mapping {
    // Without a target object, tries each topic mapper in turn and delegates to the first that matches.
    @Override
    public final Object parse(Object object, ReaderContext reader) throws ParseException2 {
        // Positions are tried from 18 upward and testing stops at the first match. For example,
        // for a "bTopic" element positions 18 to 26 fail and 27 (BTopicCodec) matches, so nine
        // mappers are asked before the winner.
        if (object == null) {
            Mapper mapper = reader.mapperAt(18);
            if (!mapper.matches(reader)) {
                mapper = reader.mapperAt(19);
                if (!mapper.matches(reader)) {
                    mapper = reader.mapperAt(20);
                    if (!mapper.matches(reader)) {
                        mapper = reader.mapperAt(21);
                        if (!mapper.matches(reader)) {
                            mapper = reader.mapperAt(22);
                            if (!mapper.matches(reader)) {
                                mapper = reader.mapperAt(23);
                                if (!mapper.matches(reader)) {
                                    mapper = reader.mapperAt(24);
                                    if (!mapper.matches(reader)) {
                                        mapper = reader.mapperAt(25);
                                        if (!mapper.matches(reader)) {
                                            mapper = reader.mapperAt(26);
                                            if (!mapper.matches(reader)) {
                                                mapper = reader.mapperAt(27);
                                                if (!mapper.matches(reader)) {
                                                    mapper = reader.mapperAt(28);
                                                    if (!mapper.matches(reader)) {
                                                        mapper = reader.mapperAt(29);
                                                        if (!mapper.matches(reader)) {
                                                            mapper = reader.mapperAt(30);
                                                            if (!mapper.matches(reader)) {
                                                                mapper = reader.mapperAt(31);
                                                                if (!mapper.matches(reader)) {
                                                                    mapper = reader.mapperAt(32);
                                                                    if (!mapper.matches(reader)) {
                                                                        // Reached only when all fifteen positions fail; the
                                                                        // message comes from the reader's errorMessage.
                                                                        ElementReader errorReader = (ElementReader) reader;
                                                                        throw new ParseException2(errorReader.errorMessage());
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

            // The chosen mapper receives null, so a codec such as BTopicCodec creates a new topic
            // object instead of reusing one.
            return mapper.parse(null, reader);
        } else {
            // A supplied object skips the dispatch: it must be an AbstractNamedElement or the cast
            // throws, and only its common items are read.
            AbstractNamedElement topic = (AbstractNamedElement)object;
            topic.readItems((ElementReader) reader);
            return topic;
        }
    }

    @Override
    public final boolean matches(ReaderContext reader) throws ParseException2 {
        // Uses a short-circuit or over the same fifteen positions as parse, so adding a topic
        // codec means extending both this chain and the one in parse.
        return reader.mapperAt(18).matches(reader) || reader.mapperAt(19).matches(reader) || reader.mapperAt(20).matches(reader) || reader.mapperAt(21).matches(reader) || reader.mapperAt(22).matches(reader) || reader.mapperAt(23).matches(reader) || reader.mapperAt(24).matches(reader) || reader.mapperAt(25).matches(reader) || reader.mapperAt(26).matches(reader) || reader.mapperAt(27).matches(reader) || reader.mapperAt(28).matches(reader) || reader.mapperAt(29).matches(reader) || reader.mapperAt(30).matches(reader) || reader.mapperAt(31).matches(reader) || reader.mapperAt(32).matches(reader);
    }
}

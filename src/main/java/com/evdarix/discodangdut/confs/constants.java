/*
 * Five string constants, each set to the same text as its own name, for use as shared keys.
 */
package com.evdarix.discodangdut.confs;

public class constants {
    public static final String TRACKS_KEY = "TRACKS_KEY";
    public static final String LIRIK_KEY = "LIRIK_KEY";
    public static final String INDEX_KEY = "INDEX_KEY";
    public static final String FEED_KEY = "FEED_KEY";
    public static final String CONTENT_KEY = "CONTENT_KEY";
}

package com.baidu.location;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the Baidu stand-ins (not a class of Baidu's SDK). Baidu numbers its cities; the
 * stand-ins have no such table, so a city's code is a stable number derived from its name.
 * Each city seen in a location fix is remembered here for the process lifetime, which is what
 * the offline-map stand-in (com.baidu.mapapi.map.offline.MKOfflineMap) lists as its catalog.
 */
public final class CityCodes {
    private static final Map<Integer, String> KNOWN = new LinkedHashMap<>();

    private CityCodes() {
    }

    /** Code of the named city (and remembers it), or null for a null or empty name. */
    public static synchronized String codeFor(String city) {
        if (city == null || city.isEmpty()) {
            return null;
        }
        int code = 1000 + (city.hashCode() & 0x7fffffff) % 900000;
        KNOWN.put(code, city);
        return String.valueOf(code);
    }

    /** The cities seen so far, by code. */
    public static synchronized Map<Integer, String> knownCities() {
        return new LinkedHashMap<>(KNOWN);
    }
}

/*
 * Parses a UTF-8 stream line by line into ordered sections, each an ordered key-value map.
 * getSection creates a section on first access and so never returns null, while getValue creates
 * nothing and returns null when something is missing.
 */
package com.myapp.sdkproxy.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings: "[name]" starts a section, "key=value" splits at the first "=", lines starting
 * with ";" or "#" and blank lines are skipped, and lines before any header belong to section ".".
 */
public class IniFile {
    /**
     * LinkedHashMap keeps sections and keys in file order, so iteration, as in
     * SdkEnvironment.getPayPoints, follows the file.
     */
    private final Map<String, Map<String, String>> sections = new LinkedHashMap<>();

    public IniFile(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        // The root section is created up front, so it exists even for an empty file.
        Map<String, String> section = getSection(".");
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // Comment markers count only at the start of the trimmed line, so a ; or # later in a
            // value is kept as text.
            if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            // A line starting with = has eq 0 and is skipped below. A line with neither brackets
            // nor = is ignored.
            int eq = line.indexOf('=');
            // Headers are checked first, so [a=b] names a section rather than a key. A repeated
            // header reopens the same map and merges into it: [x] k=1 followed by a later [x] k=2
            // leaves k=2.
            if (line.startsWith("[") && line.endsWith("]")) {
                section = getSection(line.substring(1, line.length() - 1).trim());
            } else if (eq > 0) {
                // Splits at the first =, so a=b=c stores key a with value b=c. Both sides are
                // trimmed, and a later duplicate key overwrites the earlier one.
                section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    public Map<String, Map<String, String>> getSections() {
        // Returns the live map, so callers see and can change the parsed data.
        return sections;
    }

    public Map<String, String> getSection(String name) {
        Map<String, String> section = sections.get(name);
        if (section == null) {
            section = new LinkedHashMap<>();
            sections.put(name, section);
        }
        return section;
    }

    /**
     * Unlike getSection, this creates no section. A missing section or key gives null.
     */
    public String getValue(String section, String key) {
        Map<String, String> values = sections.get(section);
        return values != null ? values.get(key) : null;
    }
}

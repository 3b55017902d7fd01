// Stand-in for the app's backend, used for development and tests only: the parameters and files of
// one request, read leniently.
package kholood.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Query-string, form and multipart values, all as text; files from multipart bodies. */
final class Req {
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final Map<String, List<Multipart.Part>> files = new LinkedHashMap<>();

    /** Adds the pairs of a query string or url-encoded body. */
    void addQuery(String query) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq), false);
            // e-mails and tokens sometimes arrive unencoded, so a '+' in them is a real '+'
            boolean raw = key.equals("email") || key.toLowerCase().endsWith("token");
            add(key, eq < 0 ? "" : decode(pair.substring(eq + 1), raw));
        }
    }

    void add(String key, String value) {
        params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    void addFile(Multipart.Part part) {
        files.computeIfAbsent(part.name, k -> new ArrayList<>()).add(part);
    }

    boolean has(String key) { return params.containsKey(key); }

    /** The first value; "" when absent; the text "null" (an unset app field) counts as "". */
    String get(String key) {
        List<String> values = params.get(key);
        if (values == null || values.isEmpty()) return "";
        String v = values.get(0);
        return v == null || v.equals("null") ? "" : v;
    }

    /** The value when the key was sent, else the fallback (for edits that keep unsent fields). */
    String get(String key, String fallback) {
        return has(key) ? get(key) : fallback;
    }

    List<String> all(String key) {
        List<String> values = params.get(key);
        return values == null ? new ArrayList<>() : values;
    }

    int num(String key, int fallback) {
        try {
            return (int) Double.parseDouble(get(key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    double decimal(String key, double fallback) {
        try {
            return Double.parseDouble(get(key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Ids given as a JSON array (["1","2"] or [1,2]), a comma list, or repeated keys ("key" and
     * "key[]"). Anything that is not a number is skipped.
     */
    List<Integer> ids(String key) {
        List<String> raw = new ArrayList<>(all(key));
        raw.addAll(all(key + "[]"));
        List<Integer> ids = new ArrayList<>();
        for (String value : raw) {
            value = value.trim();
            if (value.startsWith("[")) {
                try {
                    for (JsonElement e : JsonParser.parseString(value).getAsJsonArray()) addId(ids, e.isJsonNull() ? "" : e.getAsString());
                    continue;
                } catch (RuntimeException e) {
                    value = value.replaceAll("[\\[\\]\"]", "");
                }
            }
            for (String piece : value.split(",")) addId(ids, piece.replace("\"", ""));
        }
        return ids;
    }

    private static void addId(List<Integer> ids, String text) {
        try {
            int id = (int) Double.parseDouble(text.trim());
            if (!ids.contains(id)) ids.add(id);
        } catch (NumberFormatException ignored) {
        }
    }

    /** Percent-decoding that keeps a bad escape as it is; '+' is a space unless keepPlus. */
    static String decode(String s, boolean keepPlus) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            if (b == '%' && hex(bytes, i + 1) >= 0 && hex(bytes, i + 2) >= 0) {
                out.write(hex(bytes, i + 1) * 16 + hex(bytes, i + 2));
                i += 2;
            } else if (b == '+' && !keepPlus) {
                out.write(' ');
            } else {
                out.write(b);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static int hex(byte[] b, int i) {
        return i < b.length ? Character.digit(b[i], 16) : -1;
    }
}

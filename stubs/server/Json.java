package server;

import java.util.*;

/**
 * Minimal JSON for the stub server: parse() gives Map (key order kept), List, String, Long or
 * Double, Boolean and null; write() turns those (any Number, any Collection) back into text.
 */
final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        Json p = new Json(text);
        Object v = p.value();
        if (p.ws() < text.length()) {
            throw p.error();
        }
        return v;
    }

    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(v, b);
        return b.toString();
    }

    private Object value() {
        if (eat('{')) {
            Map<String, Object> m = new LinkedHashMap<>();
            if (!eat('}')) {
                do {
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (eat(','));
                expect('}');
            }
            return m;
        }
        if (eat('[')) {
            List<Object> l = new ArrayList<>();
            if (!eat(']')) {
                do {
                    l.add(value());
                } while (eat(','));
                expect(']');
            }
            return l;
        }
        if (s.startsWith("\"", i)) {
            return string();
        }
        int start = i;
        while (i < s.length() && ",:[]{} \t\r\n".indexOf(s.charAt(i)) < 0) {
            i++;
        }
        String w = s.substring(start, i); // a bad number throws NumberFormatException
        return switch (w) {
            case "true", "false" -> Boolean.valueOf(w);
            case "null" -> null;
            // Any other bare word goes to Double.valueOf, so words such as NaN, Infinity or +5
            // parse here although JSON rejects them, and an integer outside long range throws
            // NumberFormatException.
            default -> w.matches("-?\\d+") ? (Object) Long.valueOf(w) : Double.valueOf(w);
        };
    }

    private String string() {
        expect('"');
        StringBuilder b = new StringBuilder();
        while (i < s.length()) {
            char c = s.charAt(i++);
            if (c == '"') {
                return b.toString();
            } else if (c != '\\' || i >= s.length()) {
                b.append(c);
            } else if ((c = s.charAt(i++)) == 'u' && i + 4 <= s.length()) {
                b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                i += 4;
            } else {
                // An escape that JSON does not define, such as \x, gives the bare character here
                // instead of an error.
                int k = "bfnrt".indexOf(c);
                b.append(k < 0 ? c : "\b\f\n\r\t".charAt(k));
            }
        }
        throw error();
    }

    /** Skips white space, returns the position. */
    private int ws() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i;
    }

    private boolean eat(char c) {
        if (ws() < s.length() && s.charAt(i) == c) {
            i++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!eat(c)) {
            throw error();
        }
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("bad JSON at " + i);
    }

    private static void write(Object v, StringBuilder b) {
        if (v instanceof Map<?, ?> m) {
            String sep = "{";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                quote(String.valueOf(e.getKey()), b.append(sep));
                write(e.getValue(), b.append(':'));
                sep = ",";
            }
            b.append(m.isEmpty() ? "{}" : "}");
        } else if (v instanceof Collection<?> l) {
            String sep = "[";
            for (Object o : l) {
                write(o, b.append(sep));
                sep = ",";
            }
            b.append(l.isEmpty() ? "[]" : "]");
        } else if (v instanceof String str) {
            quote(str, b);
        } else {
            b.append(v); // Number, Boolean or null
        }
    }

    private static void quote(String str, StringBuilder b) {
        b.append('"');
        for (char c : str.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        b.append('"');
    }
}

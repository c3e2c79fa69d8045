package com.prinenia.jdbc;

import com.prinenia.core.TypeInfo;
import org.postgresql.core.Oid;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes Java arrays of primitives (and of String) as server array literals.
 */
public final class PrimitiveArraySupport<A> {

    /**
     * Filled only in the static block and only read afterwards. Keys are exact runtime classes, so
     * Integer[] or Object[] are not found.
     */
    private static final Map<Class<?>, PrimitiveArraySupport<?>> SUPPORTS = new HashMap<>();

    static {
        SUPPORTS.put(int[].class, new PrimitiveArraySupport<int[]>(Oid.INT4_ARRAY));
        SUPPORTS.put(long[].class, new PrimitiveArraySupport<long[]>(Oid.INT8_ARRAY));
        SUPPORTS.put(short[].class, new PrimitiveArraySupport<short[]>(Oid.INT2_ARRAY));
        SUPPORTS.put(double[].class, new PrimitiveArraySupport<double[]>(Oid.FLOAT8_ARRAY));
        SUPPORTS.put(float[].class, new PrimitiveArraySupport<float[]>(Oid.FLOAT4_ARRAY));
        SUPPORTS.put(boolean[].class, new PrimitiveArraySupport<boolean[]>(Oid.BOOL_ARRAY));
        SUPPORTS.put(String[].class, new PrimitiveArraySupport<String[]>(Oid.VARCHAR_ARRAY));
    }

    private final int arrayOid;

    private PrimitiveArraySupport(int arrayOid) {
        this.arrayOid = arrayOid;
    }

    public static boolean isSupportedPrimitiveArray(Object obj) {
        // A null gives false rather than an exception.
        return obj != null && SUPPORTS.containsKey(obj.getClass());
    }

    @SuppressWarnings("unchecked")
    public static <A> PrimitiveArraySupport<A> getArraySupport(A array) {
        // Returns null for an unsupported class, and throws NullPointerException for a null array;
        // check isSupportedPrimitiveArray first.
        return (PrimitiveArraySupport<A>) SUPPORTS.get(array.getClass());
    }

    /**
     * The oid of the server array type the Java array is written as (int[] as int4[], String[] as
     * varchar[], ...); the same on every server, so the type info is not asked.
     */
    public int getDefaultArrayTypeOid(TypeInfo tiCache) {
        return arrayOid;
    }

    /**
     * The array literal, e.g. {1,2,3} or {"a b",NULL}. An element is written in double quotes (with
     * backslash escapes) when it needs them, or always when quoteAll is set; a null String is NULL.
     */
    public String toArrayString(char delim, A array, boolean quoteAll) {
        StringBuilder sb = new StringBuilder("{");
        int n = Array.getLength(array);
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                sb.append(delim);
            }
            Object e = Array.get(array, i);
            if (e == null) {
                sb.append("NULL");
            } else if (e instanceof Boolean) {
                // Booleans are written as t and f, the server's boolean text.
                sb.append((Boolean) e ? 't' : 'f');
            } else {
                // Other elements are written by toString, so a double appears as Java prints it,
                // e.g. 1.0E10, NaN or Infinity.
                appendElement(sb, e.toString(), delim, quoteAll);
            }
        }
        return sb.append('}').toString();
    }

    private static void appendElement(StringBuilder sb, String s, char delim, boolean quoteAll) {
        // An empty string and any-case NULL are quoted, as "" and "NULL", so they are read as
        // strings rather than as an empty element or SQL NULL.
        boolean quote = quoteAll || s.isEmpty() || s.equalsIgnoreCase("NULL");
        for (int i = 0; i < s.length() && !quote; i++) {
            char c = s.charAt(i);
            // The scan stops at the first character that needs quoting.
            quote = c == delim || c == '"' || c == '\\' || c == '{' || c == '}' || Character.isWhitespace(c);
        }
        if (!quote) {
            sb.append(s);
            return;
        }
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Inside quotes only a double quote and a backslash are escaped, e.g. a"b becomes
            // "a\"b".
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        sb.append('"');
    }
}

package com.prinenia.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Tells a read-only query from any other statement.
 */
public class Word {

    /**
     * Returns 1 when the statement is a read-only query: SELECT, or WITH ... SELECT, also behind
     * leading comments or parentheses; not SELECT ... INTO and not ... FOR UPDATE / FOR SHARE.
     * Every other statement gives 0.
     */
    public static int parsing(String sql, Properties props) {
        if (sql == null) {
            return 0;
        }
        List<String> words = words(sql);
        if (words.isEmpty()) {
            return 0;
        }
        String first = words.get(0);
        // Anything not starting with SELECT or WITH gives 0, e.g. VALUES or CALL.
        if (!"select".equals(first) && !"with".equals(first)) {
            return 0;
        }
        for (int i = 0; i < words.size(); i++) {
            String w = words.get(i);
            // Any of these words anywhere, including in a subquery or a CTE, gives 0. An unquoted
            // identifier spelled the same way counts too.
            if ("into".equals(w) || "insert".equals(w) || "update".equals(w) || "delete".equals(w)
                    || "merge".equals(w)) {
                return 0;
            }
            // FOR UPDATE is already caught as update above; this catches FOR SHARE, FOR NO KEY
            // UPDATE and FOR KEY SHARE.
            if ("for".equals(w) && i + 1 < words.size()
                    && ("share".equals(words.get(i + 1)) || "no".equals(words.get(i + 1))
                            || "key".equals(words.get(i + 1)))) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * The lower-case words of the statement, leaving out comments, string literals and quoted
     * identifiers.
     */
    private static List<String> words(String sql) {
        List<String> words = new ArrayList<>();
        int len = sql.length();
        int i = 0;
        while (i < len) {
            char c = sql.charAt(i);
            if (c == '-' && i + 1 < len && sql.charAt(i + 1) == '-') {
                // A line comment runs to the newline; without a newline it runs to the end.
                int end = sql.indexOf('\n', i);
                i = end < 0 ? len : end + 1;
            } else if (c == '/' && i + 1 < len && sql.charAt(i + 1) == '*') {
                int end = sql.indexOf("*/", i + 2);
                i = end < 0 ? len : end + 2;
            } else if (c == '\'' || c == '"') {
                int end = sql.indexOf(c, i + 1);
                // A doubled quote is an escaped quote, so 'it''s' is one literal. An unclosed
                // literal or identifier runs to the end.
                while (end >= 0 && end + 1 < len && sql.charAt(end + 1) == c) {
                    end = sql.indexOf(c, end + 2);
                }
                i = end < 0 ? len : end + 1;
            } else if (Character.isLetter(c) || c == '_') {
                int start = i;
                // $ and digits continue a word but cannot start one, so a $1 parameter is skipped.
                while (i < len && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_'
                        || sql.charAt(i) == '$')) {
                    i++;
                }
                words.add(sql.substring(start, i).toLowerCase(Locale.ROOT));
            } else {
                i++;
            }
        }
        return words;
    }
}

/*
 * Builds the CachedQuery for an LRU cache miss, taking a key that is either raw SQL text or a
 * BaseQueryKey. The SQL may go through escape processing and then JDBC call rewriting; both draw
 * their settings from the QueryExecutor. Parser.parseJdbcSql then turns it into NativeQuery items,
 * and the executor wraps them into one Query. Before wrapping, addPrimaryKeys rewrites qualifying
 * SELECT ... FOR UPDATE statements. It puts ctid and xmin first in the select list, marks the
 * query forupdate and shifts its bind positions. The regex constants at the end decide which
 * statements qualify.
 */
package com.prinenia.core;

import com.prinenia.jdbc.PreferQueryMode;
import com.prinenia.util.LruCache;
import com.prinenia.util.TraceLogger;

import java.sql.SQLException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CachedQueryCreateAction implements LruCache.CreateAction<Object, CachedQuery> {
  /**
   * One shared empty array is used for every key that carries no returning columns.
   */
  private static final String[] EMPTY_RETURNING = new String[0];
  private final QueryExecutor queryExecutorImpl;

  CachedQueryCreateAction(QueryExecutor queryExecutorImpl) {
    TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    this.queryExecutorImpl = queryExecutorImpl;
  }

  @Override
  public CachedQuery create(Object _key) throws SQLException {
    TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    // The assertion runs only with assertions enabled. Without it, a key of any other type reaches
    // the String cast below and fails there with ClassCastException.
    assert _key instanceof String || _key instanceof BaseQueryKey
        : "Query _key should be String or BaseQueryKey. Given " + _key.getClass()
        + ", _sql: " + _key;
    TraceLogger.logLineInfo(Level.ALL,"lineInfo");
        TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    BaseQueryKey queryKey;
    String parsedSql;
    TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    if (_key instanceof BaseQueryKey) {
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
      queryKey = (BaseQueryKey) _key;
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
      parsedSql = queryKey.sqlString;
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    } else {
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
      queryKey = null;
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
      parsedSql = (String) _key;
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    }
    // Raw String keys always get escape processing. A BaseQueryKey gets it only when its
    // escapeProcessing flag is set.
    if (_key instanceof String || (queryKey != null && queryKey.escapeProcessing)) {
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
      parsedSql = Parser.replaceProcessing(parsedSql, true,
          queryExecutorImpl.getStandardConformingStrings(), queryExecutorImpl.getCompatibleLevel(), queryExecutorImpl.getUnpairedComment());
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    }
    TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    TraceLogger.logLineInfo(Level.ALL,"lineInfo");

        TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    String schemaName = null;
    TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    String funName = null;
    String origFunName = null;
    TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    // The call rewrite runs for every key, and its SQL is always used. Only a CallableQueryKey
    // keeps the function flags and names; other keys get false flags and null names.
    JdbcCallParseInfo callInfo = Parser.modifyJdbcCall(parsedSql,
        queryExecutorImpl.getStandardConformingStrings(), queryExecutorImpl.getServerVersionNum(),
        queryExecutorImpl.getProtocolVersion(), queryExecutorImpl.getEscapeSyntaxCallMode(), queryExecutorImpl.getStoreCase(), queryExecutorImpl.getCompatibleLevel(), queryExecutorImpl.getUnpairedComment());
    TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    boolean isFunction;
    boolean outParmBeforeFunc;
    if (_key instanceof CallableQueryKey) {
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
      parsedSql = callInfo.getSql();
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
      isFunction = callInfo.isFunction();
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
      outParmBeforeFunc = callInfo.isOutParmBeforeFunc();
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
      schemaName = callInfo.getSchemaName();
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
      funName = callInfo.getFunName();
      origFunName = callInfo.getOrigFuncName();
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    } else {
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
      parsedSql = callInfo.getSql();
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
      isFunction = false;
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
      outParmBeforeFunc = false;
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    }

        TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    // Raw String keys always count as parameterized. Statements are split into separate queries
    // when parameterized, or when the preferred query mode is EXTENDED or later in enum order.
    boolean isParameterized = _key instanceof String || (queryKey != null && queryKey.isParameterized);
    TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    boolean splitStatements = isParameterized || queryExecutorImpl.getPreferQueryMode().compareTo(PreferQueryMode.EXTENDED) >= 0;
    TraceLogger.logLineInfo(Level.ALL,"lineInfo");

    String[] returningColumns;
    // Only a QueryWithReturningColumnsKey supplies returning column names to the parser.
    if (_key instanceof QueryWithReturningColumnsKey) {
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
      returningColumns = ((QueryWithReturningColumnsKey) _key)._columnNames;
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    } else {
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
      returningColumns = EMPTY_RETURNING;
      TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    }
    TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    List<NativeQuery> queries = Parser.parseJdbcSql(
        parsedSql,
        queryExecutorImpl.getStandardConformingStrings(),
        isParameterized,
        splitStatements,
        queryExecutorImpl.isReWriteBatchedInsertsEnabled(), queryExecutorImpl.getCompatibleLevel(), queryExecutorImpl.getUnpairedComment(), returningColumns);
        TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    // 此处判断是update的sql，若包含select，在select后加入ctid，xmin
    addPrimaryKeys(queries);
    TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    Query query = queryExecutorImpl.wrap(queries);
    TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    return new CachedQuery(_key, query, isFunction, outParmBeforeFunc, schemaName, funName, origFunName);
  }

    /**
     * Rewrites each NativeQuery in place. The list itself keeps its size and order.
     */
    void addPrimaryKeys(List<NativeQuery> queries) throws SQLException{
        TraceLogger.logLineInfo(Level.ALL,"lineInfo");
       for (int i = 0; i < queries.size(); i++){
           TraceLogger.logLineInfo(Level.ALL,"lineInfo");
           NativeQuery _nativeQuery = queries.get(i);
           String sql = _nativeQuery.nativeSql;
           // A statement matching any PL/SQL pattern is left whole, so semicolons inside a block
           // or package body are never split.
           if(!isPl_sql(sql)){
               if(hasForUpdate(sql)){
                   TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                   StringBuilder sbu = new StringBuilder();
                   // The SQL is split at every ';' character, and each token is written back with
                   // ';' appended, so a statement without a final semicolon gains one. For
                   // example, "SELECT a FROM t FOR UPDATE" becomes "select ctid,xmin,a FROM t FOR
                   // UPDATE;".
                   StringTokenizer st = new StringTokenizer(sql,";");
                   while (st.hasMoreTokens()){
                       TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                       String str = st.nextToken();
                       if(isAdd(str)){
                           TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                           _nativeQuery.forupdate = true;
                           StringBuffer sbuf = new StringBuffer();
                           // Only the first "select" followed by whitespace in the token is
                           // replaced. The replacement always writes lowercase "select", whatever
                           // case the original used.
                           Pattern selectPattern = Pattern.compile("select\\s",Pattern.CASE_INSENSITIVE);
                           Matcher matcher = selectPattern.matcher(str);
                           if(matcher.find()){
                               TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                               matcher.appendReplacement(sbuf,"select ctid,xmin,");
                           }
                           matcher.appendTail(sbuf);
                           sbu.append(sbuf.toString() + ";");
                           TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                           // "ctid,xmin," is 10 characters long. Each rewritten token therefore
                           // adds 10 to every bind position of the query, including positions in
                           // other tokens.
                           if(_nativeQuery._bindPositions == null || _nativeQuery._bindPositions.length == 0)
                               continue;
                           for(int j = 0;j < _nativeQuery._bindPositions.length;j++)
                               _nativeQuery._bindPositions[j] += 10;
                       }else {
                           TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                           sbu.append(str + ";");
                       }
                   }
                   TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                   // nativeSql changes only for statements where hasForUpdate matched. Other
                   // statements keep their exact text, including their semicolons.
                   _nativeQuery.nativeSql = sbu.toString();
               }
           }
       }
    }

    /**
     * A token qualifies only if it selects FOR UPDATE and none of the exclusion patterns match.
     * Those patterns are INTO, CREATE, JOIN, a subquery after FROM, and a comma-separated table
     * list.
     */
    boolean isAdd(String _sql){
        TraceLogger.logLineInfo(Level.ALL,"lineInfo");
        return  !INTO_REGEX.matcher(_sql).find()
                && !CREATE_REGEX.matcher(_sql).find()
                && !JOIN_REGEX.matcher(_sql).find()
                && !FROMRESULT_REGEX.matcher(_sql).find()
                && !MULTITABLE_REGEX.matcher(_sql).find()
                && hasForUpdate(_sql);
    }

    /**
     * Both patterns only need to be found somewhere in the text. FOR_UPDATE_REGEX needs whitespace
     * before FOR, so text that starts with FOR does not count.
     */
    boolean hasForUpdate(String _sql){
        TraceLogger.logLineInfo(Level.ALL,"lineInfo");
        return SELECT_REGEX.matcher(_sql).find()
                && FOR_UPDATE_REGEX.matcher(_sql).find();
    }

    /**
     * True for text that contains BEGIN followed by whitespace, or a CREATE of a type body,
     * package body or package.
     */
    boolean isPl_sql(String _sql){
        TraceLogger.logLineInfo(Level.ALL,"lineInfo");
        return  BEGIN_REGEX.matcher(_sql).find()
                || PLSQL_TYPE_BODY_REGEX.matcher(_sql).find()
                || PLSQL_PACKAGE_BODY_REGEX.matcher(_sql).find()
                || PLSQL_PACKAGE_DEFINITION_REGEX.matcher(_sql).find();
    }

    /**
     * INTO must have whitespace on both sides, so an identifier such as "intox" does not match.
     */
    public static final Pattern INTO_REGEX = Pattern.compile("\\sINTO\\s", Pattern.CASE_INSENSITIVE);
    /**
     * The leading whitespace is optional and find() is used, so CREATE, SELECT and BEGIN match
     * wherever the word is followed by whitespace, including at the end of a longer word.
     */
    public static final Pattern CREATE_REGEX = Pattern.compile("[\\s]*CREATE\\s",Pattern.CASE_INSENSITIVE);
    public static final Pattern SELECT_REGEX = Pattern.compile("[\\s]*SELECT\\s", Pattern.CASE_INSENSITIVE);
    public static final Pattern JOIN_REGEX = Pattern.compile("\\sJOIN\\s", Pattern.CASE_INSENSITIVE);
    /**
     * Matches FROM followed directly by an opening parenthesis, which marks a derived table.
     */
    public static final Pattern FROMRESULT_REGEX = Pattern.compile("\\sFROM[\\s]*\\(", Pattern.CASE_INSENSITIVE);
    /**
     * Matches FROM, one table name, an optional alias (with or without AS), then a comma. Both
     * "FROM t1, t2" and "FROM a x, b" match.
     */
    public static final Pattern MULTITABLE_REGEX = Pattern.compile("\\sFROM\\s\\S+[\\s]*(as)?([\\s]*\\S+[\\s]*)?,",Pattern.CASE_INSENSITIVE);
    /**
     * FOR and UPDATE may be separated by any amount of whitespace.
     */
    public static final Pattern FOR_UPDATE_REGEX = Pattern.compile("\\sFOR[\\s]+UPDATE[\\s]*", Pattern.CASE_INSENSITIVE);
    public static final Pattern BEGIN_REGEX = Pattern.compile("[\\s]*BEGIN\\s", Pattern.CASE_INSENSITIVE);
    public static final Pattern PLSQL_TYPE_BODY_REGEX = Pattern.compile(
            "[\\s]*CREATE([\\s]+OR[\\s]+REPLACE)?" +
                    "([\\s]+(NON)?EDITIONABLE)?[\\s]+TYPE[\\s]+BODY[\\s]+([^\\s]*[\\s]+)?(IS|AS)\\s",
            Pattern.CASE_INSENSITIVE);
    public static final Pattern PLSQL_PACKAGE_BODY_REGEX = Pattern.compile(
            "[\\s]*CREATE([\\s]+OR[\\s]+REPLACE)?" +
                    "([\\s]+(NON)?EDITIONABLE)?[\\s]+PACKAGE[\\s]+BODY[\\s]+([^\\s]*[\\s]+)?(IS|AS)\\s",
            Pattern.CASE_INSENSITIVE);
    /**
     * An optional name and whitespace may come before IS or AS. A "PACKAGE BODY p AS" header fails
     * this pattern and is caught by the body pattern above.
     */
    public static final Pattern PLSQL_PACKAGE_DEFINITION_REGEX = Pattern.compile(
            "[\\s]*CREATE([\\s]+OR[\\s]+REPLACE)?" +
                    "([\\s]+(NON)?EDITIONABLE)?[\\s]+PACKAGE[\\s]+([^\\s]*[\\s]+)?(IS|AS)\\s",
            Pattern.CASE_INSENSITIVE);
}

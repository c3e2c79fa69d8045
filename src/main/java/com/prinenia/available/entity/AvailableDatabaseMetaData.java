/*
 * Wraps a driver's DatabaseMetaData, which must be a KbDatabaseMetaData, and answers nearly every
 * interface call by passing it to invoke. invoke finds the public method of the same name on
 * KbDatabaseMetaData by name and parameter types and calls it by reflection on the wrapped
 * instance. Each forwarded call is logged at INFO by name, and the calling method casts the
 * returned Object back to the interface's return type. On any failure invoke logs, hands the
 * exception and the stored Connection to ExceptionHandler, then rethrows an SQLException.
 * getDriverMajorVersion and getDriverMinorVersion call the delegate directly and getConnection
 * returns the stored Connection, so these three skip the logging and failure handling.
 */
package com.prinenia.available.entity;

import com.prinenia.available.util.ExceptionHandler;
import com.prinenia.jdbc.KbDatabaseMetaData;
import com.prinenia.util.KBLOGGER;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Holds only the two final fields set in the constructor and stores nothing per call, so each
 * method reaches the delegate again rather than reusing an earlier answer.
 */
public class AvailableDatabaseMetaData implements DatabaseMetaData {
  /**
   * The delegate behind every answer. Method.invoke needs a target that is an instance of the
   * class declaring the found method, and holding a KbDatabaseMetaData guarantees that for methods
   * found on KbDatabaseMetaData.class.
   */
  private final KbDatabaseMetaData kbDatabaseMetaData;

  /**
   * Gives ExceptionHandler context when a forwarded call fails, and is what getConnection returns.
   */
  private final Connection connection;

  /**
   * The cast throws ClassCastException at construction if the metadata object is not a
   * KbDatabaseMetaData. A null passes the cast, but then every reflective call fails inside invoke
   * for lack of a target, and the two direct driver-version calls throw NullPointerException.
   */
  public AvailableDatabaseMetaData(DatabaseMetaData databaseMetaData,Connection connection) {
    this.kbDatabaseMetaData = (KbDatabaseMetaData) databaseMetaData;
    this.connection = connection;
  }

  /**
   * Returns the delegate's result as an Object, so primitive results come back boxed and each
   * caller casts to Boolean or Integer and lets Java unbox. A null classes selects the
   * zero-parameter method and ignores paramValues. Wrappers that pass only null get an empty
   * paramValues array from varargs, because the null binds to classes.
   */
  public Object invoke(String methodName, Class<?>[] classes, Object... paramValues) throws SQLException {
    // Runs before the lookup, so each forwarded call makes one INFO log call carrying only the
    // method name, whether or not the call then succeeds.
    KBLOGGER.log(Level.INFO,methodName);
    try {
      if (null == classes) {
        // The lookup runs on the declared class KbDatabaseMetaData, not on the delegate's runtime
        // class, yet the found Method still dispatches virtually, so a subclass override is the
        // one that runs. A null methodName makes getMethod throw NullPointerException, which the
        // catch turns into a new SQLException.
        Method method = KbDatabaseMetaData.class.getMethod(methodName);
        return method.invoke(this.kbDatabaseMetaData);
      }
      else {
        // Parameter types must match the declaration exactly, for example int.class rather than
        // Integer.class for an int parameter. Otherwise getMethod throws NoSuchMethodException,
        // which the catch turns into a new SQLException with a null SQLState.
        Method method = KbDatabaseMetaData.class.getMethod(methodName,classes);
        // Method.invoke unboxes each boxed value in paramValues into its primitive parameter and
        // passes reference values, including nulls, unchanged. A wrong number of values raises
        // IllegalArgumentException, and anything the delegate throws arrives wrapped in
        // InvocationTargetException.
        return method.invoke(this.kbDatabaseMetaData,paramValues);
      }
    }catch (Exception exception) {
      String debugmsg = String.format("Reflection calls KbDatabaseMetaData method: %s, exception occurs",methodName);
      // The message and the exception are logged only when INFO is enabled. With INFO off, this
      // method makes no record of the failure, and it reaches the caller only through the throw
      // below.
      if (KBLOGGER.isLoggable(Level.INFO)) {
        KBLOGGER.log(Level.INFO, debugmsg);
        KBLOGGER.log(Level.INFO, exception);
      }
      // Runs before the rethrow and receives the raw caught exception. For a delegate failure it
      // therefore sees the InvocationTargetException, not the unwrapped SQLException. If it
      // throws, that exception propagates instead of the rethrow below.
      ExceptionHandler.handleException(connection, exception);
      // A failure inside the delegate reaches the caller as the driver's own SQLException, with
      // its SQLState and vendor code; a reflection failure is wrapped in a new SQLException.
      if (exception.getCause() instanceof SQLException) {
        throw (SQLException) exception.getCause();
      }
      // Reached for a missing method, an access or argument failure, or a delegate exception that
      // is not an SQLException, such as a RuntimeException. The new SQLException keeps the caught
      // exception as its cause, so a delegate RuntimeException sits two levels down, beneath the
      // InvocationTargetException.
      throw new SQLException(exception);
    }
  }

  /**
   * Forwards with null classes to reach the zero-parameter method. Method.invoke boxes the
   * primitive boolean into a Boolean, which is never null here, and this cast unboxes it.
   */
  @Override
  public boolean allProceduresAreCallable() throws SQLException {
    return (Boolean) invoke("allProceduresAreCallable",null);
  }

  @Override
  public boolean allTablesAreSelectable() throws SQLException {
    return (Boolean) invoke("allTablesAreSelectable",null);
  }

  /**
   * String results pass through exactly as the delegate returns them. A null stays null, since
   * casting null to String succeeds.
   */
  @Override
  public String getURL() throws SQLException {
    return (String) invoke("getURL",null);
  }

  @Override
  public String getUserName() throws SQLException {
    return (String) invoke("getUserName",null);
  }

  @Override
  public boolean isReadOnly() throws SQLException {
    return (Boolean) invoke("isReadOnly",null);
  }

  @Override
  public boolean nullsAreSortedHigh() throws SQLException {
    return (Boolean) invoke("nullsAreSortedHigh",null);
  }

  @Override
  public boolean nullsAreSortedLow() throws SQLException {
    return (Boolean) invoke("nullsAreSortedLow",null);
  }

  @Override
  public boolean nullsAreSortedAtStart() throws SQLException {
    return (Boolean) invoke("nullsAreSortedAtStart",null);
  }

  @Override
  public boolean nullsAreSortedAtEnd() throws SQLException {
    return (Boolean) invoke("nullsAreSortedAtEnd",null);
  }

  @Override
  public String getDatabaseProductName() throws SQLException {
    return (String) invoke("getDatabaseProductName",null);
  }

  @Override
  public String getDatabaseProductVersion() throws SQLException {
    return (String) invoke("getDatabaseProductVersion",null);
  }

  @Override
  public String getDriverName() throws SQLException {
    return (String) invoke("getDriverName",null);
  }

  @Override
  public String getDriverVersion() throws SQLException {
    return (String) invoke("getDriverVersion",null);
  }

  /**
   * Calls the delegate directly because the interface declares no SQLException here. The call
   * therefore makes no INFO log call and no ExceptionHandler call, and any runtime exception
   * escapes as thrown, not wrapped.
   */
  @Override
  public int getDriverMajorVersion() {
    return kbDatabaseMetaData.getDriverMajorVersion();
  }

  /**
   * Takes the same direct path as getDriverMajorVersion, so both driver version numbers are read
   * without reflection or failure handling.
   */
  @Override
  public int getDriverMinorVersion() {
    return kbDatabaseMetaData.getDriverMinorVersion();
  }

  @Override
  public boolean usesLocalFiles() throws SQLException {
    return (Boolean) invoke("usesLocalFiles",null);
  }

  @Override
  public boolean usesLocalFilePerTable() throws SQLException {
    return (Boolean) invoke("usesLocalFilePerTable",null);
  }

  @Override
  public boolean supportsMixedCaseIdentifiers() throws SQLException {
    return (Boolean) invoke("supportsMixedCaseIdentifiers",null);
  }

  @Override
  public boolean storesUpperCaseIdentifiers() throws SQLException {
    return (Boolean) invoke("storesUpperCaseIdentifiers",null);
  }

  @Override
  public boolean storesLowerCaseIdentifiers() throws SQLException {
    return (Boolean) invoke("storesLowerCaseIdentifiers",null);
  }

  @Override
  public boolean storesMixedCaseIdentifiers() throws SQLException {
    return (Boolean) invoke("storesMixedCaseIdentifiers",null);
  }

  @Override
  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
    return (Boolean) invoke("supportsMixedCaseQuotedIdentifiers",null);
  }

  @Override
  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
    return (Boolean) invoke("storesUpperCaseQuotedIdentifiers",null);
  }

  @Override
  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
    return (Boolean) invoke("storesLowerCaseQuotedIdentifiers",null);
  }

  @Override
  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
    return (Boolean) invoke("storesMixedCaseQuotedIdentifiers",null);
  }

  @Override
  public String getIdentifierQuoteString() throws SQLException {
    return (String) invoke("getIdentifierQuoteString",null);
  }

  @Override
  public String getSQLKeywords() throws SQLException {
    return (String) invoke("getSQLKeywords",null);
  }

  @Override
  public String getNumericFunctions() throws SQLException {
    return (String) invoke("getNumericFunctions",null);
  }

  @Override
  public String getStringFunctions() throws SQLException {
    return (String) invoke("getStringFunctions",null);
  }

  @Override
  public String getSystemFunctions() throws SQLException {
    return (String) invoke("getSystemFunctions",null);
  }

  @Override
  public String getTimeDateFunctions() throws SQLException {
    return (String) invoke("getTimeDateFunctions",null);
  }

  @Override
  public String getSearchStringEscape() throws SQLException {
    return (String) invoke("getSearchStringEscape",null);
  }

  @Override
  public String getExtraNameCharacters() throws SQLException {
    return (String) invoke("getExtraNameCharacters",null);
  }

  @Override
  public boolean supportsAlterTableWithAddColumn() throws SQLException {
    return (Boolean) invoke("supportsAlterTableWithAddColumn",null);
  }

  @Override
  public boolean supportsAlterTableWithDropColumn() throws SQLException {
    return (Boolean) invoke("supportsAlterTableWithDropColumn",null);
  }

  @Override
  public boolean supportsColumnAliasing() throws SQLException {
    return (Boolean) invoke("supportsColumnAliasing",null);
  }

  @Override
  public boolean nullPlusNonNullIsNull() throws SQLException {
    return (Boolean) invoke("nullPlusNonNullIsNull",null);
  }

  /**
   * The null classes selects the zero-parameter supportsConvert, not the two-int overload below,
   * even though both share the name.
   */
  @Override
  public boolean supportsConvert() throws SQLException {
    return (Boolean) invoke("supportsConvert",null);
  }

  /**
   * The parameter types choose the overload. For fromType 4 and toType 12 the call is
   * invoke("supportsConvert", {int.class, int.class}, 4, 12), so getMethod returns the two-int
   * version and the boxed 4 and 12 are unboxed back to int for the delegate.
   */
  @Override
  public boolean supportsConvert(int fromType, int toType) throws SQLException {
    return (Boolean) invoke("supportsConvert",new Class[]{int.class,int.class},fromType,toType);
  }

  @Override
  public boolean supportsTableCorrelationNames() throws SQLException {
    return (Boolean) invoke("supportsTableCorrelationNames",null);
  }

  @Override
  public boolean supportsDifferentTableCorrelationNames() throws SQLException {
    return (Boolean) invoke("supportsDifferentTableCorrelationNames",null);
  }

  @Override
  public boolean supportsExpressionsInOrderBy() throws SQLException {
    return (Boolean) invoke("supportsExpressionsInOrderBy",null);
  }

  @Override
  public boolean supportsOrderByUnrelated() throws SQLException {
    return (Boolean) invoke("supportsOrderByUnrelated",null);
  }

  @Override
  public boolean supportsGroupBy() throws SQLException {
    return (Boolean) invoke("supportsGroupBy",null);
  }

  @Override
  public boolean supportsGroupByUnrelated() throws SQLException {
    return (Boolean) invoke("supportsGroupByUnrelated",null);
  }

  @Override
  public boolean supportsGroupByBeyondSelect() throws SQLException {
    return (Boolean) invoke("supportsGroupByBeyondSelect",null);
  }

  @Override
  public boolean supportsLikeEscapeClause() throws SQLException {
    return (Boolean) invoke("supportsLikeEscapeClause",null);
  }

  @Override
  public boolean supportsMultipleResultSets() throws SQLException {
    return (Boolean) invoke("supportsMultipleResultSets",null);
  }

  @Override
  public boolean supportsMultipleTransactions() throws SQLException {
    return (Boolean) invoke("supportsMultipleTransactions",null);
  }

  @Override
  public boolean supportsNonNullableColumns() throws SQLException {
    return (Boolean) invoke("supportsNonNullableColumns",null);
  }

  @Override
  public boolean supportsMinimumSQLGrammar() throws SQLException {
    return (Boolean) invoke("supportsMinimumSQLGrammar",null);
  }

  @Override
  public boolean supportsCoreSQLGrammar() throws SQLException {
    return (Boolean) invoke("supportsCoreSQLGrammar",null);
  }

  @Override
  public boolean supportsExtendedSQLGrammar() throws SQLException {
    return (Boolean) invoke("supportsExtendedSQLGrammar",null);
  }

  @Override
  public boolean supportsANSI92EntryLevelSQL() throws SQLException {
    return (Boolean) invoke("supportsANSI92EntryLevelSQL",null);
  }

  @Override
  public boolean supportsANSI92IntermediateSQL() throws SQLException {
    return (Boolean) invoke("supportsANSI92IntermediateSQL",null);
  }

  @Override
  public boolean supportsANSI92FullSQL() throws SQLException {
    return (Boolean) invoke("supportsANSI92FullSQL",null);
  }

  @Override
  public boolean supportsIntegrityEnhancementFacility() throws SQLException {
    return (Boolean) invoke("supportsIntegrityEnhancementFacility",null);
  }

  @Override
  public boolean supportsOuterJoins() throws SQLException {
    return (Boolean) invoke("supportsOuterJoins",null);
  }

  @Override
  public boolean supportsFullOuterJoins() throws SQLException {
    return (Boolean) invoke("supportsFullOuterJoins",null);
  }

  @Override
  public boolean supportsLimitedOuterJoins() throws SQLException {
    return (Boolean) invoke("supportsLimitedOuterJoins",null);
  }

  @Override
  public String getSchemaTerm() throws SQLException {
    return (String) invoke("getSchemaTerm",null);
  }

  @Override
  public String getProcedureTerm() throws SQLException {
    return (String) invoke("getProcedureTerm",null);
  }

  @Override
  public String getCatalogTerm() throws SQLException {
    return (String) invoke("getCatalogTerm",null);
  }

  @Override
  public boolean isCatalogAtStart() throws SQLException {
    return (Boolean) invoke("isCatalogAtStart",null);
  }

  @Override
  public String getCatalogSeparator() throws SQLException {
    return (String) invoke("getCatalogSeparator",null);
  }

  @Override
  public boolean supportsSchemasInDataManipulation() throws SQLException {
    return (Boolean) invoke("supportsSchemasInDataManipulation",null);
  }

  @Override
  public boolean supportsSchemasInProcedureCalls() throws SQLException {
    return (Boolean) invoke("supportsSchemasInProcedureCalls",null);
  }

  @Override
  public boolean supportsSchemasInTableDefinitions() throws SQLException {
    return (Boolean) invoke("supportsSchemasInTableDefinitions",null);
  }

  @Override
  public boolean supportsSchemasInIndexDefinitions() throws SQLException {
    return (Boolean) invoke("supportsSchemasInIndexDefinitions",null);
  }

  @Override
  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
    return (Boolean) invoke("supportsSchemasInPrivilegeDefinitions",null);
  }

  @Override
  public boolean supportsCatalogsInDataManipulation() throws SQLException {
    return (Boolean) invoke("supportsCatalogsInDataManipulation",null);
  }

  @Override
  public boolean supportsCatalogsInProcedureCalls() throws SQLException {
    return (Boolean) invoke("supportsCatalogsInProcedureCalls",null);
  }

  @Override
  public boolean supportsCatalogsInTableDefinitions() throws SQLException {
    return (Boolean) invoke("supportsCatalogsInTableDefinitions",null);
  }

  @Override
  public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
    return (Boolean) invoke("supportsCatalogsInIndexDefinitions",null);
  }

  @Override
  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
    return (Boolean) invoke("supportsCatalogsInPrivilegeDefinitions",null);
  }

  @Override
  public boolean supportsPositionedDelete() throws SQLException {
    return (Boolean) invoke("supportsPositionedDelete",null);
  }

  @Override
  public boolean supportsPositionedUpdate() throws SQLException {
    return (Boolean) invoke("supportsPositionedUpdate",null);
  }

  @Override
  public boolean supportsSelectForUpdate() throws SQLException {
    return (Boolean) invoke("supportsSelectForUpdate",null);
  }

  @Override
  public boolean supportsStoredProcedures() throws SQLException {
    return (Boolean) invoke("supportsStoredProcedures",null);
  }

  @Override
  public boolean supportsSubqueriesInComparisons() throws SQLException {
    return (Boolean) invoke("supportsSubqueriesInComparisons",null);
  }

  @Override
  public boolean supportsSubqueriesInExists() throws SQLException {
    return (Boolean) invoke("supportsSubqueriesInExists",null);
  }

  @Override
  public boolean supportsSubqueriesInIns() throws SQLException {
    return (Boolean) invoke("supportsSubqueriesInIns",null);
  }

  @Override
  public boolean supportsSubqueriesInQuantifieds() throws SQLException {
    return (Boolean) invoke("supportsSubqueriesInQuantifieds",null);
  }

  @Override
  public boolean supportsCorrelatedSubqueries() throws SQLException {
    return (Boolean) invoke("supportsCorrelatedSubqueries",null);
  }

  @Override
  public boolean supportsUnion() throws SQLException {
    return (Boolean) invoke("supportsUnion",null);
  }

  @Override
  public boolean supportsUnionAll() throws SQLException {
    return (Boolean) invoke("supportsUnionAll",null);
  }

  @Override
  public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
    return (Boolean) invoke("supportsOpenCursorsAcrossCommit",null);
  }

  @Override
  public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
    return (Boolean) invoke("supportsOpenCursorsAcrossRollback",null);
  }

  @Override
  public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
    return (Boolean) invoke("supportsOpenStatementsAcrossCommit",null);
  }

  @Override
  public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
    return (Boolean) invoke("supportsOpenStatementsAcrossRollback",null);
  }

  /**
   * The Integer from Method.invoke is unboxed here with no range check or translation, so any int
   * the delegate returns, including zero or a negative value, reaches the caller as is.
   */
  @Override
  public int getMaxBinaryLiteralLength() throws SQLException {
    return (Integer) invoke("getMaxBinaryLiteralLength",null);
  }

  @Override
  public int getMaxCharLiteralLength() throws SQLException {
    return (Integer) invoke("getMaxCharLiteralLength",null);
  }

  @Override
  public int getMaxColumnNameLength() throws SQLException {
    return (Integer) invoke("getMaxColumnNameLength",null);
  }

  @Override
  public int getMaxColumnsInGroupBy() throws SQLException {
    return (Integer) invoke("getMaxColumnsInGroupBy",null);
  }

  @Override
  public int getMaxColumnsInIndex() throws SQLException {
    return (Integer) invoke("getMaxColumnsInIndex",null);
  }

  @Override
  public int getMaxColumnsInOrderBy() throws SQLException {
    return (Integer) invoke("getMaxColumnsInOrderBy",null);
  }

  @Override
  public int getMaxColumnsInSelect() throws SQLException {
    return (Integer) invoke("getMaxColumnsInSelect",null);
  }

  @Override
  public int getMaxColumnsInTable() throws SQLException {
    return (Integer) invoke("getMaxColumnsInTable",null);
  }

  @Override
  public int getMaxConnections() throws SQLException {
    return (Integer) invoke("getMaxConnections",null);
  }

  @Override
  public int getMaxCursorNameLength() throws SQLException {
    return (Integer) invoke("getMaxCursorNameLength",null);
  }

  @Override
  public int getMaxIndexLength() throws SQLException {
    return (Integer) invoke("getMaxIndexLength",null);
  }

  @Override
  public int getMaxSchemaNameLength() throws SQLException {
    return (Integer) invoke("getMaxSchemaNameLength",null);
  }

  @Override
  public int getMaxProcedureNameLength() throws SQLException {
    return (Integer) invoke("getMaxProcedureNameLength",null);
  }

  @Override
  public int getMaxCatalogNameLength() throws SQLException {
    return (Integer) invoke("getMaxCatalogNameLength",null);
  }

  @Override
  public int getMaxRowSize() throws SQLException {
    return (Integer) invoke("getMaxRowSize",null);
  }

  @Override
  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
    return (Boolean) invoke("doesMaxRowSizeIncludeBlobs",null);
  }

  @Override
  public int getMaxStatementLength() throws SQLException {
    return (Integer) invoke("getMaxStatementLength",null);
  }

  @Override
  public int getMaxStatements() throws SQLException {
    return (Integer) invoke("getMaxStatements",null);
  }

  @Override
  public int getMaxTableNameLength() throws SQLException {
    return (Integer) invoke("getMaxTableNameLength",null);
  }

  @Override
  public int getMaxTablesInSelect() throws SQLException {
    return (Integer) invoke("getMaxTablesInSelect",null);
  }

  @Override
  public int getMaxUserNameLength() throws SQLException {
    return (Integer) invoke("getMaxUserNameLength",null);
  }

  /**
   * Returns the delegate's isolation constant as an int, unchanged.
   */
  @Override
  public int getDefaultTransactionIsolation() throws SQLException {
    return (Integer) invoke("getDefaultTransactionIsolation",null);
  }

  @Override
  public boolean supportsTransactions() throws SQLException {
    return (Boolean) invoke("supportsTransactions",null);
  }

  /**
   * The single int is autoboxed into paramValues and matched against int.class, so the lookup
   * targets the one-int signature.
   */
  @Override
  public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
    return (Boolean) invoke("supportsTransactionIsolationLevel",new Class[]{int.class}, level);
  }

  @Override
  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
    return (Boolean) invoke("supportsDataDefinitionAndDataManipulationTransactions",null);
  }

  @Override
  public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
    return (Boolean) invoke("supportsDataManipulationTransactionsOnly",null);
  }

  @Override
  public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
    return (Boolean) invoke("dataDefinitionCausesTransactionCommit",null);
  }

  @Override
  public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
    return (Boolean) invoke("dataDefinitionIgnoredInTransactions",null);
  }

  /**
   * The ResultSet is the delegate's own object, returned without a wrapper, so later calls on it
   * go straight to the driver, bypassing this class's logging and ExceptionHandler path. Null
   * catalog or pattern arguments pass through the Object array as nulls.
   */
  @Override
  public ResultSet getProcedures(String catalog, String schemaPattern,
      String procedureNamePattern) throws SQLException {
    return (ResultSet) invoke("getProcedures",new Class[]{String.class,String.class,String.class},catalog,schemaPattern,procedureNamePattern);
  }

  @Override
  public ResultSet getProcedureColumns(String catalog, String schemaPattern,
      String procedureNamePattern, String columnNamePattern) throws SQLException {
    return (ResultSet) invoke("getProcedureColumns",new Class[]{String.class,String.class,String.class,String.class},catalog,
        schemaPattern,procedureNamePattern,columnNamePattern);
  }

  /**
   * The String[] types is one element of paramValues beside three Strings, so varargs does not
   * spread it, and String[].class matches the array parameter. A null types array reaches the
   * delegate as null.
   */
  @Override
  public ResultSet getTables(String catalog, String schemaPattern,
      String tableNamePattern, String[] types) throws SQLException {
    return (ResultSet) invoke("getTables",new Class[]{String.class,String.class,String.class,String[].class},
        catalog,schemaPattern,tableNamePattern,types);
  }

  /**
   * The null classes selects the zero-parameter getSchemas, not the catalog-and-pattern overload
   * further down.
   */
  @Override
  public ResultSet getSchemas() throws SQLException {
    return (ResultSet) invoke("getSchemas",null);
  }

  @Override
  public ResultSet getCatalogs() throws SQLException {
    return (ResultSet) invoke("getCatalogs",null);
  }

  @Override
  public ResultSet getTableTypes() throws SQLException {
    return (ResultSet) invoke("getTableTypes",null);
  }

  @Override
  public ResultSet getColumns(String catalog, String schemaPattern,
      String tableNamePattern, String columnNamePattern) throws SQLException {
    return (ResultSet) invoke("getColumns",new Class[]{String.class,String.class,String.class,String.class},
        catalog,schemaPattern,tableNamePattern,columnNamePattern);
  }

  @Override
  public ResultSet getColumnPrivileges(String catalog, String schema,
      String table, String columnNamePattern) throws SQLException {
    return (ResultSet) invoke("getColumnPrivileges",new Class[]{String.class,String.class,String.class,String.class},
        catalog,schema,table,columnNamePattern);
  }

  @Override
  public ResultSet getTablePrivileges(String catalog, String schemaPattern,
      String tableNamePattern) throws SQLException {
    return (ResultSet) invoke("getTablePrivileges",new Class[]{String.class,String.class,String.class},
        catalog,schemaPattern,tableNamePattern);
  }

  /**
   * Here scope is boxed to Integer and nullable to Boolean, and the class array must list
   * int.class and boolean.class after the three Strings in declared order, or getMethod finds no
   * match.
   */
  @Override
  public ResultSet getBestRowIdentifier(String catalog, String schema,
      String table, int scope, boolean nullable) throws SQLException {
    return (ResultSet) invoke("getBestRowIdentifier",new Class[]{String.class,String.class,String.class,int.class,boolean.class},
        catalog,schema,table,scope,nullable);
  }

  @Override
  public ResultSet getVersionColumns(String catalog, String schema,
      String table) throws SQLException {
    return (ResultSet) invoke("getVersionColumns",new Class[]{String.class,String.class,String.class},
        catalog,schema,table);
  }

  @Override
  public ResultSet getPrimaryKeys(String catalog, String schema, String table)
      throws SQLException {
    return (ResultSet) invoke("getPrimaryKeys",new Class[]{String.class,String.class,String.class},
        catalog,schema,table);
  }

  @Override
  public ResultSet getImportedKeys(String catalog, String schema, String table)
      throws SQLException {
    return (ResultSet) invoke("getImportedKeys",new Class[]{String.class,String.class,String.class},
        catalog,schema,table);
  }

  @Override
  public ResultSet getExportedKeys(String catalog, String schema, String table)
      throws SQLException {
    return (ResultSet) invoke("getExportedKeys",new Class[]{String.class,String.class,String.class},
        catalog,schema,table);
  }

  /**
   * Six String.class entries must line up with six values in the same order: parent catalog,
   * schema and table, then foreign catalog, schema and table. A count mismatch fails in
   * Method.invoke and comes back as a new SQLException.
   */
  @Override
  public ResultSet getCrossReference(String parentCatalog,
      String parentSchema, String parentTable, String foreignCatalog,
      String foreignSchema, String foreignTable) throws SQLException {
    return (ResultSet) invoke("getCrossReference",new Class[]{String.class,String.class,String.class,
            String.class,String.class,String.class},
        parentCatalog,parentSchema,parentTable,foreignCatalog,foreignSchema,foreignTable);
  }

  @Override
  public ResultSet getTypeInfo() throws SQLException {
    return (ResultSet) invoke("getTypeInfo",null);
  }

  /**
   * Like getBestRowIdentifier, the two booleans are boxed for the Object array and matched against
   * boolean.class, so their positions in the class array must follow the parameter order.
   */
  @Override
  public ResultSet getIndexInfo(String catalog, String schema, String table,
      boolean unique, boolean approximate) throws SQLException {
    return (ResultSet) invoke("getIndexInfo",new Class[]{String.class,String.class,String.class,boolean.class,boolean.class},
        catalog,schema,table,unique,approximate);
  }

  /**
   * The type value is forwarded without validation, so an unsupported value is judged by the
   * delegate alone.
   */
  @Override
  public boolean supportsResultSetType(int type) throws SQLException {
    return (Boolean) invoke("supportsResultSetType",new Class[]{int.class},type);
  }

  @Override
  public boolean supportsResultSetConcurrency(int type, int concurrency)
      throws SQLException {
    return (Boolean) invoke("supportsResultSetConcurrency",new Class[]{int.class,int.class},type,concurrency);
  }

  @Override
  public boolean ownUpdatesAreVisible(int type) throws SQLException {
    return (Boolean) invoke("ownUpdatesAreVisible",new Class[]{int.class},type);
  }

  @Override
  public boolean ownDeletesAreVisible(int type) throws SQLException {
    return (Boolean) invoke("ownDeletesAreVisible",new Class[]{int.class},type);
  }

  @Override
  public boolean ownInsertsAreVisible(int type) throws SQLException {
    return (Boolean) invoke("ownInsertsAreVisible",new Class[]{int.class},type);
  }

  @Override
  public boolean othersUpdatesAreVisible(int type) throws SQLException {
    return (Boolean) invoke("othersUpdatesAreVisible",new Class[]{int.class},type);
  }

  @Override
  public boolean othersDeletesAreVisible(int type) throws SQLException {
    return (Boolean) invoke("othersDeletesAreVisible",new Class[]{int.class},type);
  }

  @Override
  public boolean othersInsertsAreVisible(int type) throws SQLException {
    return (Boolean) invoke("othersInsertsAreVisible",new Class[]{int.class},type);
  }

  @Override
  public boolean updatesAreDetected(int type) throws SQLException {
    return (Boolean) invoke("updatesAreDetected",new Class[]{int.class},type);
  }

  @Override
  public boolean deletesAreDetected(int type) throws SQLException {
    return (Boolean) invoke("deletesAreDetected",new Class[]{int.class},type);
  }

  @Override
  public boolean insertsAreDetected(int type) throws SQLException {
    return (Boolean) invoke("insertsAreDetected",new Class[]{int.class},type);
  }

  /**
   * Takes the same null-classes, boxed-Boolean path as the other no-argument flags.
   */
  @Override
  public boolean supportsBatchUpdates() throws SQLException {
    return (Boolean) invoke("supportsBatchUpdates",null);
  }

  /**
   * An int[] cannot stand in for Object[], so it always travels as a single varargs element, and
   * int[].class, not Integer[].class, is what matches the parameter.
   */
  @Override
  public ResultSet getUDTs(String catalog, String schemaPattern,
      String typeNamePattern, int[] types) throws SQLException {
    return (ResultSet) invoke("getUDTs",new Class[]{String.class,String.class,String.class,int[].class},
        catalog,schemaPattern,typeNamePattern,types);
  }

  /**
   * Answered from the field without invoke, so it makes no log call and never fails, and the
   * delegate's own getConnection is never consulted.
   */
  @Override
  public Connection getConnection() throws SQLException {
    // The wrapping connection, so later calls keep its failure handling.
    return connection;
  }

  @Override
  public boolean supportsSavepoints() throws SQLException {
    return (Boolean) invoke("supportsSavepoints",null);
  }

  @Override
  public boolean supportsNamedParameters() throws SQLException {
    return (Boolean) invoke("supportsNamedParameters",null);
  }

  @Override
  public boolean supportsMultipleOpenResults() throws SQLException {
    return (Boolean) invoke("supportsMultipleOpenResults",null);
  }

  @Override
  public boolean supportsGetGeneratedKeys() throws SQLException {
    return (Boolean) invoke("supportsGetGeneratedKeys",null);
  }

  @Override
  public ResultSet getSuperTypes(String catalog, String schemaPattern,
      String typeNamePattern) throws SQLException {
    return (ResultSet) invoke("getSuperTypes",new Class[]{String.class,String.class,String.class},
        catalog,schemaPattern,typeNamePattern);
  }

  @Override
  public ResultSet getSuperTables(String catalog, String schemaPattern,
      String tableNamePattern) throws SQLException {
    return (ResultSet) invoke("getSuperTables",new Class[]{String.class,String.class,String.class},
        catalog,schemaPattern,tableNamePattern);
  }

  @Override
  public ResultSet getAttributes(String catalog, String schemaPattern,
      String typeNamePattern, String attributeNamePattern) throws SQLException {
    return (ResultSet) invoke("getAttributes",new Class[]{String.class,String.class,String.class,String.class},
        catalog,schemaPattern,typeNamePattern,attributeNamePattern);
  }

  @Override
  public boolean supportsResultSetHoldability(int holdability)
      throws SQLException {
    return (Boolean) invoke("supportsResultSetHoldability",new Class[]{int.class},holdability);
  }

  @Override
  public int getResultSetHoldability() throws SQLException {
    return (Integer) invoke("getResultSetHoldability",null);
  }

  @Override
  public int getDatabaseMajorVersion() throws SQLException {
    return (Integer) invoke("getDatabaseMajorVersion",null);
  }

  @Override
  public int getDatabaseMinorVersion() throws SQLException {
    return (Integer)invoke("getDatabaseMinorVersion",null);
  }

  @Override
  public int getJDBCMajorVersion() throws SQLException {
    return (Integer) invoke("getJDBCMajorVersion",null);
  }

  @Override
  public int getJDBCMinorVersion() throws SQLException {
    return (Integer) invoke("getJDBCMinorVersion",null);
  }

  @Override
  public int getSQLStateType() throws SQLException {
    return (Integer) invoke("getSQLStateType",null);
  }

  @Override
  public boolean locatorsUpdateCopy() throws SQLException {
    return (Boolean) invoke("locatorsUpdateCopy",null);
  }

  @Override
  public boolean supportsStatementPooling() throws SQLException {
    return (Boolean) invoke("supportsStatementPooling",null);
  }

  /**
   * RowIdLifetime is an enum, so Method.invoke returns the constant itself and this cast needs no
   * unboxing.
   */
  @Override
  public RowIdLifetime getRowIdLifetime() throws SQLException {
    return (RowIdLifetime) invoke("getRowIdLifetime",null);
  }

  /**
   * getSchemas is overloaded like supportsConvert, and these two String.class entries select the
   * catalog-and-pattern form.
   */
  @Override
  public ResultSet getSchemas(String catalog, String schemaPattern)
      throws SQLException {
    return (ResultSet) invoke("getSchemas",new Class[]{String.class,String.class},
        catalog,schemaPattern);
  }

  @Override
  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
    return (Boolean) invoke("supportsStoredFunctionsUsingCallSyntax",null);
  }

  @Override
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
    return (Boolean) invoke("autoCommitFailureClosesAllResultSets",null);
  }

  @Override
  public ResultSet getClientInfoProperties() throws SQLException {
    return (ResultSet) invoke("getClientInfoProperties",null);
  }

  @Override
  public ResultSet getFunctions(String catalog, String schemaPattern,
      String functionNamePattern) throws SQLException {
    return (ResultSet) invoke("getFunctions",new Class[]{String.class,String.class,String.class},
        catalog,schemaPattern,functionNamePattern);
  }

  /**
   * Four String.class entries match the four arguments, so this reaches the four-String
   * getFunctionColumns, separate from the three-String getFunctions above.
   */
  @Override
  public ResultSet getFunctionColumns(String catalog, String schemaPattern,
      String functionNamePattern, String columnNamePattern)
      throws SQLException {
    return (ResultSet) invoke("getFunctionColumns",new Class[]{String.class,String.class,String.class,String.class},
        catalog,schemaPattern,functionNamePattern,columnNamePattern);
  }

  @Override
  public ResultSet getPseudoColumns(String catalog, String schemaPattern,
      String tableNamePattern, String columnNamePattern) throws SQLException {
    return (ResultSet) invoke("getPseudoColumns",new Class[]{String.class,String.class,String.class,String.class},
        catalog,schemaPattern,tableNamePattern,columnNamePattern);
  }

  @Override
  public boolean generatedKeyAlwaysReturned() throws SQLException {
    return (Boolean) invoke("generatedKeyAlwaysReturned",null);
  }

  /**
   * The cast to T is unchecked because of erasure, so nothing is checked here, and a mismatched
   * result fails with ClassCastException only where the caller assigns it. The answer is the
   * delegate's own unwrap result for iface; this wrapper never compares iface with its own class.
   */
  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    return (T) invoke("unwrap",new Class[]{Class.class},iface);
  }

  /**
   * Like unwrap, this passes iface to the delegate through the Class.class parameter, so the
   * delegate alone decides the result, including for a null iface.
   */
  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return (Boolean) invoke("isWrapperFor",new Class[]{Class.class},iface);
  }
}

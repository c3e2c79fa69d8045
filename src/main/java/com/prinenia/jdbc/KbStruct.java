/*
 * Represents a composite (row) value as a java.sql.Struct, either parsed from the server's text
 * form "(a,b,...)" or built from attribute objects the caller supplies. Parsing first gets the
 * composite type's attribute type OIDs from pg_attribute, cached per type OID in the map that
 * TypeInfo shares. It then splits the text on unquoted commas, with parseDoubleQuotes skipping
 * quoted sections, and getValue converts each field by its JDBC type, recursing into nested
 * structs and arrays. toString goes the other way and caches its text in fieldString, while
 * getSchema and getMetaData query the catalog on demand.
 */
package com.prinenia.jdbc;

import com.prinenia.Driver;
import com.prinenia.core.BaseConnection;
import com.prinenia.core.Field;
import com.prinenia.core.TypeInfo;
import com.prinenia.util.HStoreConverter;
import com.prinenia.util.KBLOGGER;
import com.prinenia.util.KBbytea;
import com.prinenia.util.KBobject;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * implementation of {@link java.sql.Struct} interface
 * 
 */
public class KbStruct implements Struct {

	/**
	 * Supplies TypeInfo, the timestamp utilities, the compatibility level and the prepared
	 * statements used for the catalog queries.
	 */
	private BaseConnection baseConnection;
	
	/**
	 * Attribute values in attnum order; when parsed there is one slot per attribute type OID, and
	 * null stands for SQL NULL.
	 */
	private Object[] attributes;
	
	/**
	 * Composite text returned by toString: the raw input for parsed structs, otherwise built on
	 * the first toString call and reused afterwards, so later edits to the array returned by
	 * getAttributes do not show up in it.
	 */
	private String fieldString;
	
	private String typeName;
	
	/**
	 * Filled by getSchema on its first successful lookup; stays null if the type has no row, so
	 * the query then runs again on the next call.
	 */
	private String schemaName = null;
	
	/**
	 * The oid must identify a composite type and contents must be its text form, with or without
	 * the outer parentheses.
	 */
	public KbStruct(BaseConnection baseConnection, String typeName, int oid, String contents) throws SQLException {
		super();
		this.baseConnection = baseConnection;
		this.typeName = typeName;
		// Relies on baseConnection being assigned first, because parsing queries the catalog
		// through it.
		this.attributes = getAttributesImpl(oid, contents);
		// Keeping the raw input lets toString return exactly the text that was parsed.
		this.fieldString = contents;
	}

	/**
	 * Builds a struct from ready-made values; fieldString stays null, so toString serialises the
	 * attributes itself.
	 */
	public KbStruct(BaseConnection baseConnection, String typeName, Object[] attributes) throws SQLException{
		super();
		this.baseConnection = baseConnection;
		this.attributes = attributes;
		this.typeName = typeName;
		// Fills the per-type OID cache, which getMetaData reads later without querying for it.
		dataPreprocess(typeName);
	}

	/**
	 * Resolves and caches the attribute type OIDs for typeName. The attribute values passed in
	 * are not converted here.
	 */
	private void dataPreprocess(String typeName) throws SQLException {
		final HashMap<Integer, Integer[]> typesOfStruct = baseConnection.getTypeInfo().getTypesOfStruct();
        Integer[] oids = null;
        // Resolves the type name to its OID through TypeInfo.
        int oid = baseConnection.getTypeInfo().getKBType(typeName);
        // Without a shared map in TypeInfo, the catalog is queried on every call and nothing is
        // cached.
        if (typesOfStruct != null) {
            if (typesOfStruct.containsKey(oid)) {
                oids = typesOfStruct.get(oid);
            } else {
            	oids = getElementTypeOfStruct(oid);
                typesOfStruct.put(oid, oids);
            }
        } else {
        	oids = getElementTypeOfStruct(oid);
        }
        if (attributes == null) {
        	return ;
        }
	}

	@Override
	public String getSQLTypeName() throws SQLException {
		return typeName;
	}
	public String getFullTypeName() throws SQLException {
		// A name that contains a dot is taken as already qualified; otherwise the schema is
		// prefixed, so "point3" in schema "public" gives "public.point3", and a failed schema
		// lookup gives "null.point3".
		int dotIndex = typeName.indexOf('.');
		if (dotIndex == -1) {
			String schema = getSchema();
			return schema + "." +typeName;
		}
		return typeName;
	}

	@Override
	public Object[] getAttributes(Map<String, Class<?>> map) throws SQLException {
		// Only an empty or null type map is supported; any custom mapping throws a not-implemented
		// exception.
		if (map == null || map.isEmpty()) {
			// Returns the internal array itself, so callers share it with this struct.
			return attributes;
		}
		throw Driver.notImplemented(this.getClass(), "getAttributes(Map)");
	}

	@Override
	public Object[] getAttributes() throws SQLException {
		return attributes;
	}
	
	/**
	 * Builds metadata from pg_attribute in attnum order. It relies on getTypesOfStruct() already
	 * holding an entry for this type, because attributeCount is read from that entry and a missing
	 * entry fails here. The result set must not return more rows than attributeCount.
	 */
	public ResultSetMetaData getMetaData() throws SQLException{
		HashMap<Integer, Integer[]> typesOfStruct = baseConnection.getTypeInfo().getTypesOfStruct();
		
		final int oid = baseConnection.getTypeInfo().getKBType(typeName);
		
		int attributeCount = typesOfStruct.get(oid).length;
		
		final Field fields[] = new Field[attributeCount];
		
		// attnum > 0 leaves out system columns, attributes whose attoptions contain
		// 'column_id=null' are dropped, and ordering by attnum keeps the fields aligned with the
		// attributes array.
		PreparedStatement pst = baseConnection.
				prepareStatement("select a.attname, a.atttypid, a.attlen, a.atttypmod from pg_attribute a join pg_type t on a.attrelid = t.typrelid and oid = ? and a.attnum > 0 and (a.attoptions is null or not strpos(array_to_string(a.attoptions,','), 'column_id=null')) order by a.attnum");
		pst.setInt(1, oid);
		ResultSet resultSet = null;
		try {
			pst.execute();
			
			resultSet = pst.getResultSet();
			
			int index = 0;
			while(resultSet.next()) {
				// Each Field is built from the attribute's name, type OID, length and typmod.
				fields[index++] = new Field(
						resultSet.getString(1),
						resultSet.getInt(2),
						resultSet.getInt(3),
						resultSet.getInt(4));
			}
			resultSet.close();
		} catch (SQLException e) {
			// Any SQL failure is reported as a generic KSQLException with UNEXPECTED_ERROR.
			throw new KSQLException("Struct getMetaData error", KSQLState.UNEXPECTED_ERROR);
		} finally {
			if(resultSet != null) {
				resultSet.close();
			}
			pst.close();
		}
		return new KbResultSetMetaData(baseConnection, fields);
	}

	public String getSchema() throws SQLException {
		if (schemaName != null) {
			return schemaName;
		}
		int oid = baseConnection.getTypeInfo().getKBType(typeName);
		// Looks up the namespace name that owns the type OID.
		String sql = "SELECT n.nspname FROM PG_CATALOG.PG_type t JOIN PG_CATALOG.PG_namespace n ON t.typnamespace = n.oid WHERE t.oid = ?";
		PreparedStatement preparedStatement = baseConnection.prepareStatement(sql);
		preparedStatement.setInt(1, oid);
		ResultSet resultSet = null;
		try {
			preparedStatement.execute();
			
			resultSet = preparedStatement.getResultSet();
			
			// Only the first row is used; if there is none, schemaName stays null.
			if(resultSet.next()) {
				schemaName = resultSet.getString(1);
			}
			resultSet.close();
		} finally {
			if(resultSet != null) {
				resultSet.close();
			}
			preparedStatement.close();
		}
		return schemaName;
	}

	private Object[] getAttributesImpl(final int oid, final String contents) throws SQLException {	
		// Uses the same cache logic as dataPreprocess, so both constructors share one entry per
		// type OID.
		final HashMap<Integer, Integer[]> typesOfStruct = baseConnection.getTypeInfo().getTypesOfStruct();
        Integer[] oids = null;
        if (typesOfStruct != null) {
            if (typesOfStruct.containsKey(oid)) {
                oids = typesOfStruct.get(oid);
            } else {
            	oids = getElementTypeOfStruct(oid);
                typesOfStruct.put(oid, oids);
            }
        } else {
        	oids = getElementTypeOfStruct(oid);
        }
	        
        if(KBLOGGER.isLoggable(Level.INFO)) {
			KBLOGGER.log(Level.INFO, "current Struct's ElementType : {0}", oids);
        }
        
        // The result is sized by the type's attribute count, not by the number of fields found in
        // the text.
        Object attributes[] = new Object[oids.length];
        
        String content = contents;
        
        // The parentheses are stripped only when both are present, so text that is already bare is
        // parsed unchanged.
        if (content.startsWith("(") && content.endsWith(")")) {
        	content = content.substring(1, content.length()-1);
        }
        if(KBLOGGER.isLoggable(Level.INFO)) {
			KBLOGGER.log(Level.INFO, "current Struct's contents : {0}", content);
        }
        
        char[] aChars = content.toCharArray();
        
        // start marks the first char of the current field and j is the attribute index it fills.
        int start=0, j=0;
        for(int i=0; i<aChars.length; i++) {
        	switch (aChars[i]) {
			case '"':
				// Jumps to the end of the quoted section so that commas inside quotes do not split
				// fields; the loop's i++ then resumes after it.
				i = parseDoubleQuotes(aChars, i);
				break;
			case ',':{
				String fieldText = new String(aChars, start, i-start);
				if(KBLOGGER.isLoggable(Level.INFO)) {
					KBLOGGER.log(Level.INFO, "current Struct's field content: {0} , index_i: {1}, j: {2}, oids[j]: {3}", fieldText, i, j, oids[j]);
		        }
				// Example: for 1,,"a,b" the comma at 1 gives "1" for attribute 0, and the comma at
				// 2 gives an empty field, so null. The quote at 3 skips past "a,b", and the tail
				// "\"a,b\"" reaches getValue, which strips the quotes to a,b.
				attributes[j] = fieldText.isEmpty() ? null : getValue(oids[j] , fieldText);
				j++;
				start=i+1;
				break;
			}
			default:
				break;
			}
        }
        // The last field has no comma after it, so it is handled here. A trailing empty field
        // (text ending in a comma) is never parsed and stays null, as does an empty field between
        // two commas (an unquoted empty field is SQL NULL).
        if (start < aChars.length) {
			String fieldText = new String(aChars, start, aChars.length-start);
			attributes[j] = getValue(oids[j] , fieldText);
        }
		return attributes;
	}

	private Integer[] getElementTypeOfStruct(final int oid) throws SQLException {
		// Uses the same filters and attnum order as getMetaData's query but keeps only atttypid; a
		// type with no matching attributes yields an empty array.
		final List<Integer> list = new ArrayList<>();
		PreparedStatement pst = baseConnection.
				prepareStatement("select a.atttypid ,a.attnum from pg_attribute a join pg_type t on a.attrelid = t.typrelid and oid = ? and a.attnum > 0 and (a.attoptions is null or not strpos(array_to_string(a.attoptions,','), 'column_id=null')) order by a.attnum");
		pst.setInt(1, oid);
		ResultSet resultSet = null;
		try {
			
			resultSet = pst.executeQuery();
			
			while(resultSet.next()) {
				list.add(resultSet.getInt(1));
			}
			resultSet.close();
		} finally {
			if(resultSet != null) {
				resultSet.close();
			}
			pst.close();
		}
		return list.toArray(new Integer[]{});
	}
	/*
	 * find the end of a double-quoted section
	 * 
	 * parse rule:
	 *  The first double quote char is start flag, scan when encounter the same number of double quotes
	 * @param chars source double quotes string
	 * @param offset offset of chars
	 * @return offset location
	 */
	private static int parseDoubleQuotes(final char[] chars, int offset) {
		// count is the length of the opening quote run, and the closing run must match it.
		int count = 1;
		++offset;
		while(offset < chars.length && chars[offset] == '"') {
			++count;
			++offset;
		}
		// A run of two or more quotes directly followed by a comma is treated as a field made
		// only of quotes (two for an empty string), so scanning stops at the last quote of that run.
		if(offset < chars.length && chars[offset] == ',' && count > 1) {
			return offset-1;
		}
		// series counts consecutive quotes seen inside the section and is reset by any other char.
		int series = 0;
		while (true) {
			++offset;
			if (offset < chars.length) {
				if (chars[offset] != '"') {
					series = 0;
					continue;
				}
				// Example: for "a",1 with offset 0, count is 1, the quote at 2 brings series to 1,
				// and the next char is a comma, so 2, the closing quote, is returned.
				if (++series != count) {
					continue;
				}
				++offset;
				// A quote run that reaches the end of the input, or that continues with a further
				// quote (a doubled quote, skipped), does not close the section, so the loop goes on
				// and counts quotes afresh. The next pass returns offset-1 once past the end.
				if (offset >= chars.length || chars[offset] == '"') {
					series = 0;
					continue;
				}
			}
			// Reached either after a closing run, returning its last quote, or once offset passes
			// the end, returning an index at or beyond the length, which ends the caller's scan.
			return offset-1;
		}
	}

	private Object getValue(int oid, String content) throws SQLException {
		// Removes a single pair of surrounding quotes; the JDBC type that TypeInfo gives for the
		// OID then picks the conversion.
		if(content.startsWith("\"") && content.endsWith("\"")) {
			content = content.substring(1, content.length()-1);
		}
		TypeInfo typeInfo = baseConnection.getTypeInfo();
    	String kbType = typeInfo.getKBType(oid);
    	int type = typeInfo.getSQLType(oid);
    	if(KBLOGGER.isLoggable(Level.INFO)) {
			KBLOGGER.log(Level.INFO, "getValue current content: {0} , kbType: {1}, type: {2}, oid: {3}", content, kbType, type, oid);
        }
    	switch(type) {
    	case java.sql.Types.BIT:
    		if (CompatibleDB.notPg(baseConnection.getCompatibleLevel())) {
    			try {
					return BooleanTypeUtil.castToBoolean(content, baseConnection.getCompatibleLevel());
				} catch (Exception e) {
					return content;
				}
    		}
    		return KbResultSet.toDouble(content);
    	case java.sql.Types.TINYINT:
    	case java.sql.Types.SMALLINT:
    	case java.sql.Types.INTEGER:
    		return KbResultSet.toInt(content);
    	case java.sql.Types.BIGINT:
    		return KbResultSet.toLong(content);
    	case java.sql.Types.REAL:
    		return KbResultSet.toFloat(content);
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
			return KbResultSet.toDouble(content);
		case java.sql.Types.DECIMAL:
		case java.sql.Types.NUMERIC:
			return KbResultSet.toBigDecimal(content);
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
		case java.sql.Types.LONGVARCHAR:
		case java.sql.Types.LONGNVARCHAR:{
			// Undoes composite escaping: doubled quotes become one quote, then doubled backslashes
			// become one backslash.
			content = content.replace("\"\"", "\"").replace("\\\\","\\");
			return content;
		}
		case java.sql.Types.DATE:
			// No Calendar is passed to TimestampUtils for date, time or timestamp parsing.
			return baseConnection.getTimestampUtils().toDate(null, content);
		case java.sql.Types.TIME:
			return baseConnection.getTimestampUtils().toTime(null, content);
		case java.sql.Types.TIMESTAMP:
			return baseConnection.getTimestampUtils().toTimestamp(null, content);
		case java.sql.Types.BINARY:
		case java.sql.Types.VARBINARY:
		case java.sql.Types.LONGVARBINARY: {
			content = content.replace("\"\"", "\"").replace("\\\\","\\");
			// The unescaped bytea text is turned into bytes with the platform default charset
			// before KBbytea decodes it.
			return KBbytea.toBytes(content.getBytes());
		}
		// Each case here that only breaks returns the text unchanged, after the quote strip, from
		// the return at the end.
		case java.sql.Types.NULL:
			break;
		case java.sql.Types.OTHER:
			break;
		case java.sql.Types.JAVA_OBJECT:
			break;
		case java.sql.Types.DISTINCT:
			break;
		case java.sql.Types.STRUCT: {
			// Nested composite text may carry several layers of quotes; all of them are stripped
			// before unescaping and recursive parsing with the element type name kbType.
			while(content.startsWith("\"") && content.endsWith("\"")) {
				content = content.substring(1, content.length()-1);
			}
			content = content.replace("\"\"", "\"").replace("\\\\","\\");
			return new KbStruct(baseConnection, kbType, oid,content);
		}
		case java.sql.Types.ARRAY: {
			content = content.replace("\"\"", "\"").replace("\\\\","\\");
			// KbArray parses the unescaped array literal itself, using the element OID passed in.
			return new KbArray(baseConnection, oid , content);
		}

		case java.sql.Types.BLOB: {
			content = content.replace("\"\"", "\"").replace("\\\\","\\");
			return new EsBlob(KBbytea.toBytes(content.getBytes()));
		}
		case java.sql.Types.CLOB: {
			content = content.replace("\"\"", "\"").replace("\\\\","\\");
			return new EsClob(content.toCharArray());
		}
		
		case java.sql.Types.REF:
			break;
		case java.sql.Types.DATALINK:
			break;
		case java.sql.Types.BOOLEAN: {
			// Unlike BIT, this case has no catch, so any exception from castToBoolean reaches the
			// caller.
			return BooleanTypeUtil.castToBoolean(content,
					baseConnection.getCompatibleLevel());
		}
			
		case java.sql.Types.ROWID:
			break;
		case java.sql.Types.NCHAR:
			break;
		case java.sql.Types.NVARCHAR:
			break;
		case java.sql.Types.SQLXML: {
			content = content.replace("\"\"", "\"").replace("\\\\","\\");
			return new KbSQLXML(baseConnection, content);
		}
		default:
			break;
		}
    	// Returns the text as-is for the types not converted above.
    	return content;
	}
	
	@Override
	public String toString() {
		// Parsed structs and structs already serialised return the cached text, ignoring later
		// changes to attributes.
		if (fieldString != null) {
			return fieldString;
		}
		
		if(attributes == null) {
			// This result is not cached in fieldString.
			return "()";
		}
		final StringBuilder str = new StringBuilder();
		str.append("(");
		
		for (final Object x : this.attributes) {
			if (x == null) {
				// A null attribute becomes an empty field, that is, a bare comma.
				str.append(",");
			} else {
				if (x instanceof SQLXML) {
					try {
						str.append(((SQLXML)x).getString()
								.replace("\\", "\\\\")
								.replace("\"", "\\\"")
								+",");
					} catch (final SQLException e) {
						// An unreadable value fails the serialisation rather than dropping its field.
						throw new IllegalStateException(e);
					}
				} else if (x instanceof byte[]) {
					str.append(KBbytea.toKBString((byte[])x) + ",");
				} else if (x instanceof Date) {
					str.append(baseConnection.getTimestampUtils().toString(null, (Date)x) + ",");
				} else if (x instanceof Time) {
					str.append(baseConnection.getTimestampUtils().toString(null, (Time)x) + ",");
				} else if (x instanceof Timestamp) {
					str.append(baseConnection.getTimestampUtils().toString(null, (Timestamp)x) + ",");
				} else if (x instanceof Boolean) {
					
					// Booleans are written as 1 and 0 rather than as t and f.
					str.append(((Boolean) x ? "1" : "0") + ",");
				} else if (x instanceof Blob) {
					try {
						// Reads the whole Blob, starting at position 1 as JDBC requires, and
						// writes it as bytea text.
						str.append(KBbytea.toKBString(((Blob) x).getBytes(1, (int)((Blob) x).length())) + ",");
					} catch (final SQLException e) {
						throw new IllegalStateException(e);
					}
				} else if (x instanceof Clob) {
					try {
						str.append(((Clob)x).getSubString(1, (int)((Clob) x).length())
								.replace("\\", "\\\\")
								.replace("\"", "\\\"") + ",");
					} catch (final SQLException e) {
						throw new IllegalStateException(e);
					}
				} else if (x instanceof Array) {
					// Nested arrays are quoted with inner quotes and backslashes doubled, which
					// getValue's unescaping reverses when parsing.
					str.append("\"" + x.toString().replace("\"", "\"\"").replace("\\","\\\\") + "\",");
				} else if (x instanceof KBobject) {
					str.append(((KBobject)x).getValue() + ",");    
				} else if (x instanceof java.time.LocalDate) {
					str.append(baseConnection.getTimestampUtils().toString((java.time.LocalDate)x) + ",");
				} else if (x instanceof java.time.LocalTime) {
					str.append(baseConnection.getTimestampUtils().toString((java.time.LocalTime)x) + ",");
				} else if (x instanceof java.time.LocalDateTime) {
					str.append(baseConnection.getTimestampUtils().toString((java.time.LocalDateTime)x) + ",");
				} else if (x instanceof java.time.OffsetDateTime) {
					str.append(baseConnection.getTimestampUtils().toString((java.time.OffsetDateTime)x) + ",");
				} else if (x instanceof Map) {
					str.append(HStoreConverter.toString((Map)x) + ",");
				} else if (PrimitiveArraySupport.isSupportedPrimitiveArray(x)) {
					PrimitiveArraySupport<Object> arrayToString = PrimitiveArraySupport.getArraySupport(x);
					TypeInfo typeInfo = baseConnection.getTypeInfo();
					int oid = arrayToString.getDefaultArrayTypeOid(typeInfo);
					char delimiter = ',';
					try {
						// Uses the array type's delimiter, falling back to a comma when TypeInfo
						// lookup fails.
						delimiter = typeInfo.getArrayDelimiter(oid);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					str.append("\""+ arrayToString.toArrayString(delimiter,
							x,false).replace("\"", "\"\"").replace("\\", "\\\\") + "\",");
                } else if (x instanceof Struct) {
					// Nested structs are quoted and escaped the same way as arrays, so getValue
					// strips the quotes and recurses.
					str.append("\"" + x.toString().replace("\"", "\"\"").replace("\\","\\\\") + "\",");
				} else if (x instanceof String) {
					// Strings are quoted, with quotes escaped by a backslash rather than doubled.
					str.append("\"" + x.toString().replace("\\","\\\\").replace("\"", "\\\"") + "\",");
				} else {
					str.append(x.toString()
							.replace("\\","\\\\")
							.replace("\"", "\\\"") + ",");
				}
			}
		}
		
		// Drops the final comma and closes the text, so {1, null, "x"} gives (1,,"x") and {1,
		// null} gives (1,), which still holds two fields.
		this.fieldString = str.toString();
		this.fieldString = (this.fieldString.endsWith(",")?
				this.fieldString.substring(0, this.fieldString.length()-1) : this.fieldString) + ")";
		
		return this.fieldString;
	}
}

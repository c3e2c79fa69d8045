/*
 * Supplies static type metadata and size rules for the SQL Server compatibility mode. The types
 * table holds, per row, a type name, an oid, a java.sql.Types code, a Java class name and an array
 * oid, and the alias map sends alternate spellings to base names. Both are built once and handed
 * out as they are. The four size methods each first pass the oid through convertArrayToBaseOid and
 * then switch on the result. getPrecision hands date and time oids to getDisplaySize, and
 * getColumnSize simply returns getPrecision, so a change to display widths also changes the
 * precision and column size of those types.
 */
package com.prinenia.jdbc;

import com.prinenia.core.BaseConnection;
import com.prinenia.util.TraceLogger;
import org.postgresql.core.Oid;

import java.sql.Types;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * Static type information (names, oids, JDBC types, Java classes and array
 * oids) and size rules for the SQL Server compatibility mode.
 */
public class SQLServerTypeInfoCache extends AbstractTypeInfoCache
{
    // name, oid, JDBC type, Java class, array oid
    private static final Object[][] types = {
            {"int2"	, Oid.INT2,		Types.SMALLINT,	"java.lang.Integer",		Oid.INT2_ARRAY},
            {"int4"	, Oid.INT4,		Types.INTEGER,	"java.lang.Integer", 	Oid.INT4_ARRAY},
            {"int8"	, Oid.INT8,		Types.BIGINT,	"java.lang.Long",		Oid.INT8_ARRAY},
            {"money", Oid.MONEY,		Types.DOUBLE,		"java.lang.Double",		Oid.MONEY_ARRAY},
            {"numeric", Oid.NUMERIC	, Types.NUMERIC		,"java.math.BigDecimal", Oid.NUMERIC_ARRAY},
            {"float4", Oid.FLOAT4	, Types.REAL		,"java.lang.Float", Oid.FLOAT4_ARRAY},
            {"float8", Oid.FLOAT8	, Types.DOUBLE		,"java.lang.Double", Oid.FLOAT8_ARRAY},
            {"oid", Oid.OID			, Types.BIGINT 		,"java.lang.Long",	 Oid.OID_ARRAY},
            {"char", Oid.CHAR		, Types.CHAR 		,"java.lang.String",	 Oid.CHAR_ARRAY},
            {"bpchar", Oid.BPCHAR	, Types.CHAR 		,"java.lang.String",	 Oid.BPCHAR_ARRAY},
            {"varchar", Oid.VARCHAR	, Types.VARCHAR 	,"java.lang.String",	 Oid.VARCHAR_ARRAY},
            {"text"	, Oid.TEXT		, Types.VARCHAR		, "java.lang.String", Oid.TEXT_ARRAY},
            {"name"	, Oid.NAME		, Types.VARCHAR		,"java.lang.String",	 Oid.NAME_ARRAY},
            {"bytea", Oid.BYTEA		, Types.BINARY		,"[B"		,			 Oid.BYTEA_ARRAY},
            {"bool"	, Oid.BOOL		, Types.BIT			,"java.lang.Boolean",	 Oid.BOOL_ARRAY},
            {"bit"   , 7915	   , Types.BIT			,"java.lang.Boolean",	 7916},
            {"date" , 7754		  , Types.DATE			,"java.sql.Date",	  7764},
            {"time" , 7755		  , Types.TIME			,"java.sql.Time",	  7765},
            {"timetz" , Oid.TIMETZ	   , Types.TIME			,"java.sql.Time",	  Oid.TIMETZ_ARRAY},
            {"timestamp" , Oid.TIMESTAMP , Types.TIMESTAMP	,"java.sql.Timestamp", Oid.TIMESTAMP_ARRAY},
            {"timestamptz" , Oid.TIMESTAMPTZ, Types.TIMESTAMP ,"java.sql.Timestamp", Oid.TIMESTAMPTZ_ARRAY},
            {"refcursor" , Oid.REF_CURSOR,	Types.REF_CURSOR  ,"java.sql.ResultSet",	Oid.REF_CURSOR_ARRAY},
            {"json"	,  Oid.JSON,  Types.OTHER ,"com.prinenia.util.KBobject",	 Oid.JSON_ARRAY},
            {"point",  Oid.POINT,  Types.OTHER ,"com.prinenia.geometric.KBpoint",   Oid.POINT_ARRAY},
            {"tinyint", 5026, Types.TINYINT, "java.lang.Short", 5027},
            {"smallint", Oid.INT2,          Types.SMALLINT, "java.lang.Short", Oid.INT2_ARRAY},
            {"int",     Oid.INT4,          Types.INTEGER, "java.lang.Integer", Oid.INT4_ARRAY},
            {"bigint",  Oid.INT8,          Types.BIGINT,   "java.lang.Long", Oid.INT8_ARRAY},
            {"decimal", Oid.NUMERIC, Types.DECIMAL, "java.math.BigDecimal", Oid.NUMERIC_ARRAY},
            {"numeric", Oid.NUMERIC, Types.NUMERIC, "java.math.BigDecimal", Oid.NUMERIC_ARRAY},
            {"float",   Oid.FLOAT8, Types.DOUBLE,"java.lang.Double", Oid.FLOAT8_ARRAY},
            {"real",    Oid.FLOAT4, Types.REAL, "java.lang.Float", Oid.FLOAT4_ARRAY},
            {"datetime",  7881,   Types.TIMESTAMP,"java.sql.Timestamp", 7891},
            {"datetime2", 7690, Types.TIMESTAMP,"java.sql.Timestamp", 7680},
            {"smalldatetime", 5045, Types.TIMESTAMP, "java.sql.Timestamp", 5046},
            {"nchar", 5039, Types.NCHAR ,"java.lang.String", 5040},
            {"nvarchar", 5041, Types.NVARCHAR, "java.lang.String", 5042},
            {"binary", 5022, Types.BINARY, "[B", 5023},
            {"varbinary", 5024, Types.VARBINARY, "[B", 5025},
            {"char", 8016, Types.CHAR ,"java.lang.String", 8017},
            {"varchar", 8018, Types.VARCHAR ,"java.lang.String", 8019},
            {"money", 5069, Types.DECIMAL ,"java.math.BigDecimal", 5070},
            {"timestamp" , 5043 , Types.BINARY,"[B", -1}
    };

    /**
     * Alternate type names mapped to base names, for example both "int" and "integer" to "int4";
     * it is filled once in the static block below.
     */
    private static final HashMap<String,String> typeAliasesMap;

    /**
     * Runs once when the class loads, so the map is complete before any instance or caller can
     * read it.
     */
    static
    {
    	TraceLogger.logLineInfo(Level.ALL,"lineInfo");
        typeAliasesMap = new HashMap<String,String>();
        typeAliasesMap.put("smallint", "int2");
        typeAliasesMap.put("integer", "int4");
        typeAliasesMap.put("int", "int4");
        typeAliasesMap.put("bigint", "int8");
        typeAliasesMap.put("float", "float8");
        typeAliasesMap.put("boolean", "bool");
        typeAliasesMap.put("decimal", "numeric");
    }

    /**
     * Only passes the shared type cache and connection to the base class, which supplies the
     * typeInfoCache used by every size method here.
     */
    public SQLServerTypeInfoCache(TypeInfoCache typeInfo, BaseConnection conn) {
        super(typeInfo, conn);
        TraceLogger.logLineInfo(Level.ALL,"lineInfo");
    }

    /**
     * Returns the static table itself, not a copy, so every instance shares one array. Several
     * names such as "char", "varchar", "numeric", "money" and "timestamp" appear twice, once with
     * a built-in oid and once with a separate oid such as 8016 or 5043. The "timestamp" row for
     * 5043 gives -1 as its array oid.
     */
    @Override
    public Object[][] getTypes()
    {
    	TraceLogger.logLineInfo(Level.ALL,"lineInfo");
        return types;
    }

    /**
     * Returns the same static map instance to every caller.
     */
    @Override
    public HashMap<String,String> getTypeAliases()
    {
    	TraceLogger.logLineInfo(Level.ALL,"lineInfo");
        return typeAliasesMap;
    }

    /**
     * Finds precision by oid. Numeric types unpack the type modifier, character and binary types
     * subtract the 4-byte header, date and time types reuse the display width, and the remaining
     * types return fixed digit counts or unknownLength.
     */
    @Override
    public int getPrecision(int oid, int typeMod, BaseConnection connection)
    {
    	TraceLogger.logLineInfo(Level.ALL,"lineInfo");
        // Every later comparison, including the ORACLE_RAW check, uses the converted oid rather
        // than the one passed in.
        oid = typeInfoCache.convertArrayToBaseOid(oid);
        // ORACLE_RAW comes from the connection at run time rather than from a constant, so Java
        // cannot use it as a case label and it must be tested before the switch.
        if (oid == connection.getDynamicOid().ORACLE_RAW)
        {
            return 0;
        }
        switch (oid)
        {
            // The modifier is precision shifted left 16, OR the scale, plus 4. For numeric(10,2)
            // the modifier is 655366; minus 4 gives 0xA0002, the mask keeps 0xA0000, and the shift
            // yields 10. A modifier of -1 means no declared precision and gives 0.
            case Oid.NUMERIC:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                // precision is kept in the upper 16 bits of the type modifier
                return ((typeMod == -1) ? 0 : ((typeMod - 4 & 0xFFFF0000) >> 16));

            // For BIT the modifier holds the bit count directly, so no header is subtracted, and
            // -1 is returned unchanged.
            case Oid.BIT:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return typeMod;
            case Oid.VARBIT:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return (typeMod == -1 ? typeInfoCache.unknownLength : typeMod);

            // For these oids, including table types such as 7754 "date", 7755 "time", 7881
            // "datetime", 7690 "datetime2" and 5045 "smalldatetime", the precision is the
            // character width that getDisplaySize computes.
            case Oid.DATE:
            case Oid.TIME:
            case Oid.TIMESTAMP:
            case Oid.TIMESTAMPTZ:
            case Oid.INTERVAL:
            case Oid.TIMETZ:
            case 5045:
            case 7690:
            case 7754:
            case 7755:
            case 7881:
            case 8020:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return getDisplaySize(oid, typeMod, connection);

            // Covers the table's char (8016), varchar (8018), varbinary (5024), binary (5022),
            // nchar (5039) and nvarchar (5041) plus the built-in bpchar and varchar. For
            // varchar(50) the modifier is 54, giving 50. Any modifier above 8004, meaning a
            // declared length over 8000, is reported as Integer.MAX_VALUE.
            case 8016:
            case 8018:
            case 5024:
            case 5022:
            case 5039:
            case 5041:
            case Oid.BPCHAR:
            case Oid.VARCHAR:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                if (typeMod == -1)
                    return typeInfoCache.unknownLength;
                if (typeMod > 8004)
                    return Integer.MAX_VALUE;
                return typeMod - 4;

            // Fixed precisions for types whose size does not depend on the modifier.
            case Oid.BOOL:
            case Oid.CHAR:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 1;
            case Oid.TEXT:
                return 65535;

            case Oid.INT2:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 5;
            case Oid.INT4:
            case Oid.OID:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 10;
            case Oid.INT8:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 19;
            case Oid.FLOAT4:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 7;
            case Oid.FLOAT8:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 15;
            case 27:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 18;
            case 6123:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 23;
            // 5026 is the table's "tinyint"; it has 3 digits here and in the display width below.
            case 5026:
            case 7014:
            case 8100:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 3;
            case 7915:
                return 1;
            // Both the built-in money oid and the table's 5069 "money" report 19 digits, with a
            // scale of 4 in getScale.
            case Oid.MONEY:
            case 5069:
                return 19;

            // For these two oids, precision is read from bits 8–15 of the modifier and scale from
            // bits 0–7 in getScale. A modifier of 0x0A02 gives precision 10 and scale 2.
            case 7000:
            case 7002:
                return (typeMod >> 8) & 0xFF;

            // Any oid not listed gets the cache-wide unknownLength instead of a guessed size.
            default:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
            return typeInfoCache.unknownLength;
        }
    }

    /**
     * Gives the maximum number of characters a value needs when printed. It uses the modifier the
     * same way getPrecision does, and getPrecision relies on it for date and time oids.
     */
    @Override
    public int getDisplaySize(int oid, int typeMod, BaseConnection connection)
    {
    	TraceLogger.logLineInfo(Level.ALL,"lineInfo");

        oid = typeInfoCache.convertArrayToBaseOid(oid);

        // As in getPrecision, the run-time ORACLE_RAW oid is checked before the switch. Here it
        // yields its declared length, modifier minus 4, rather than 0.
        if (oid == connection.getDynamicOid().ORACLE_RAW)
        {
            if (typeMod == -1)
            {
                return typeInfoCache.unknownLength;
            }

            return typeMod - 4;
        }
        // standard sizes
        switch (oid) {
            case Oid.BOOL:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 1;
            case Oid.BYTEA:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return typeInfoCache.unknownLength;
            // Integer widths are one more than the digit counts in getPrecision (6 against 5, 11
            // against 10, 20 against 19), leaving room for a sign.
            case Oid.INT2:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 6;
            case Oid.INT4:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 11;
            case Oid.OID:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 10;
            case Oid.INT8:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 20;
            case Oid.FLOAT4:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 13;
            case Oid.FLOAT8:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 22;

            case Oid.CHAR:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 1;
            case Oid.TEXT:
                return 65535;

            case 27:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 18;

            // Money widths are 21 while the precision is 19.
            case Oid.MONEY:
            case 5069:
                return 21;

			case 7915:
               return 1;
            case 5026:
                return 3;
            case 7014:
            case 8100:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 4;
            case 7015:
            case 7016:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 8;
            case 6123:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 23;
            case 7000:
                return 11;
            case 7002:
                return 5;
            // The built-in date oid reports 13, while the table's 7754 "date" reports 10, the
            // length of the yyyy-mm-dd pattern.
            case Oid.DATE:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 13;
            case 7754:
                return "yyyy-mm-dd".length();

			// For varbinary(16) the modifier is 20, giving (20 − 4) × 2 = 32 characters. A
			// modifier already equal to Integer.MAX_VALUE is returned as is, so the multiplication
			// cannot overflow.
			case 5024:
			case 5022:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                if (typeMod == -1)
    				return typeInfoCache.unknownLength;
				// two hex digits per byte
				return (typeMod == Integer.MAX_VALUE) ? typeMod : (typeMod - 4) * 2;

            // Same length rules as the matching group in getPrecision, so precision and display
            // width agree for these types.
            case 8016:
            case 8018:
            case 5039:
            case 5041:
            case Oid.BPCHAR:
            case Oid.VARCHAR:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                if (typeMod == -1)
    				return typeInfoCache.unknownLength;
				if (typeMod > 8004)
    				return Integer.MAX_VALUE;
				return typeMod - 4;

			case Oid.TIME:
			case Oid.TIMESTAMP:
			case 8020:
			case Oid.TIMESTAMPTZ:
			case Oid.TIMETZ:
            {
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                // secondSize is the width of the fractional-seconds part, including its decimal
                // point, and is added to each base width below.
                int secondSize = 0;
                switch (typeMod)
                {
                    case -1:
                        TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                        secondSize = 7; // displays 6 millisecond precision
                        break;

                    case 0:
                        TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                        secondSize = 0; // no fractional milliseconds
                        break;

                    // A modifier of 1 gets 3 characters, while any modifier from 2 upward gets one
                    // more than the digit count. For example, 3 gives 4.
                    case 1:
                        TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                        // 1 digit
                        secondSize = 3;
                        break;

                    default:
                        TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                        secondSize = 1 + typeMod; // include decimal point
                }

                    // With no modifier (secondSize 7): time is 15, timestamp is 29, timestamptz is
                    // 35 and timetz is 21. The extra 6 leaves room for a zone offset such as
                    // +00:00.
                    switch (oid)
                    {
                        case Oid.TIME:
                            TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                            return 8 + secondSize; // 00:00:00
                        case Oid.TIMESTAMP:
                        case 8020:
                            TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                            return 22 + secondSize;
                        case Oid.TIMESTAMPTZ:
                            TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                            return 22 + secondSize + 6;
                        case Oid.TIMETZ:
                            TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                            return 8 + secondSize + 6; // 00:00:00+00

                        default:
                            return 22 + secondSize;
                    }
            }

			// Widths for the table's smalldatetime (5045), datetime2 (7690), time (7755) and
			// datetime (7881). These use a default fraction width of 8 rather than 7.
			case 5045:
			case 7690:
			case 7755:
			case 7881:
            {
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                int secondSizeSqlServer = 0;
                switch (typeMod)
                {
                    case -1:
                        TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                        secondSizeSqlServer = 8;
                        break;

                    case 0:
                        TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                        secondSizeSqlServer = 0; // no fractional seconds
                        break;

                    default:
                        TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                        secondSizeSqlServer = 1 + typeMod; // include decimal point
                }

                    // datetime2 with no modifier gives 19 + 8 = 27; datetime2(3) gives 19 + 4 =
                    // 23. time with no modifier gives 16. smalldatetime and datetime return fixed
                    // widths whatever the modifier.
                    switch (oid)
                    {
                        case 5045:
                            return 16;
                        case 7690:
                            TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                            return 19 + secondSizeSqlServer;
                        case 7755:
                            TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                            return 8 + secondSizeSqlServer;
                        case 7881:
                            return 23;

                        default:
                            return 22 + secondSizeSqlServer;
                    }
            }
            // Interval always reports 49 characters, whatever the modifier.
            case Oid.INTERVAL:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 49;
            case Oid.BIT:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return typeMod;
            case Oid.VARBIT:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                if (typeMod == -1)
                    return typeInfoCache.unknownLength;
                return typeMod;

            case Oid.NUMERIC:
            {
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                // With no declared precision the result is the constant 131089 rather than a size
                // unpacked from the modifier.
                if (typeMod == -1)
                    return 131089;
                // Precision and scale are unpacked as in getPrecision. A scale of 0 returns 20,
                // or the sign and the digits where the precision needs more.
                int precision = (typeMod - 4 >> 16) & 65535;
                int scale = (typeMod - 4) & 65535;
                if (scale == 0)
                    return Math.max(20, 1 + precision);
                // For numeric(10,2), precision 10 and scale 2 give 1 + 10 + 1 = 12. For
                // numeric(30,0) the scale is 0, so the result is max(20, 31) = 31.
                return 1 + precision + 1;
            }

            // Unpacks only the precision half of the modifier, as NUMERIC does, and always adds
            // two characters whatever the scale.
            case 5067:
            {
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                if(typeMod == -1)
                    return 131089;
                int precisionSqlServer = (typeMod - 4 >> 16) & 65535;
                return 1 + precisionSqlServer + 1;
            }

            default:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return typeInfoCache.unknownLength;
        }
    }

    /**
     * Gives digits after the decimal point. Numeric types unpack the low bits of the modifier,
     * while time types use the modifier directly, with a fixed default when it is -1.
     */
    @Override
    public int getScale(int oid, int typeMod, BaseConnection connection)
    {
    	TraceLogger.logLineInfo(Level.ALL,"lineInfo");
        oid = typeInfoCache.convertArrayToBaseOid(oid);
        switch (oid)
        {
            // For numeric(10,2), 655366 − 4 = 0xA0002, and the low 16 bits give scale 2. An
            // undeclared scale gives 0.
            case Oid.NUMERIC:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return ((typeMod == -1) ? 0 : ((typeMod - 4) & 0xFFFF));

            case Oid.FLOAT4:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 0; // fixed prec & scale
            case Oid.FLOAT8:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 0; // fixed prec & scale

            // Unlike the other cases, no 4 is subtracted here. The low 16 bits of the raw modifier
            // are used, and -1 gives 6.
            case Oid.INTERVAL:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return ((typeMod == -1) ? 6 : ((typeMod) & 0xFFFF));

            // The modifier is the fractional-second digit count itself, with 6 when none is
            // declared.
            case Oid.TIME:
            case Oid.TIMETZ:
            case Oid.TIMESTAMP:
            case Oid.TIMESTAMPTZ:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return ((typeMod == -1) ? 6 : typeMod);

            case Oid.MONEY:
            case 5069:
                return 4;
			case 5045:
                return 0;
			// The table's datetime2 and time default to 7 fractional digits when no modifier is
			// given; smalldatetime always has 0 and datetime always has 3.
			case 7690:
			case 7755:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return ((typeMod == -1) ? 7 : typeMod);

			case 7881:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
                return 3;

            // Low byte of the modifier, matching the bits 8–15 precision read in getPrecision.
            case 7000:
            case 7002:
                return (typeMod & 0xFF);

            // Integer, text, boolean and other unlisted types report scale 0.
            default:
                TraceLogger.logLineInfo(Level.ALL,"lineInfo");
            return 0;
        }
    }

    /**
     * Column size equals precision. For example, varchar(50) gives 50, and the table's datetime
     * gives 23 through the display-width path.
     */
    @Override
    public int getColumnSize(int oid, int typeMod, BaseConnection connection)
    {
    	TraceLogger.logLineInfo(Level.ALL,"lineInfo");
        return getPrecision(oid, typeMod, connection);
    }

}

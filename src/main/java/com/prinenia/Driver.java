package com.prinenia;

import com.prinenia.available.taf.core.TafConnectionMangerV2;
import com.prinenia.available.util.FailoverType;
import com.prinenia.dispatcher.core.ConnectionMangerV2;
import com.prinenia.jdbc.KbConnection;
import com.prinenia.util.HostSpec;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The driver's start. URL: jdbc:prinenia://host1[:port1][,host2[:port2]...]/database[?key=value&...].
 * A plain connection is a KbConnection; failoverType other than none gives a TafConnection, and
 * USEDISPATCH=true a DispatchConnection.
 */
public class Driver implements java.sql.Driver {
    private static final String URL_PREFIX = "jdbc:prinenia://";
    private static final String DEFAULT_PORT = "5432";

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        Properties props = parseURL(url, info);
        if (props == null) {
            return null;
        }
        if (KBProperty.USEDISPATCH.getBoolean(props)) {
            return ConnectionMangerV2.createConnection(database(props), props);
        }
        if (FailoverType.of(KBProperty.FAILOVER_TYPE.get(props)).openFailover()) {
            return TafConnectionMangerV2.createConnection(database(props), props);
        }
        return new KbConnection(_hostSpecs(props), user(props), database(props), props, url, -1, null);
    }

    /**
     * Puts the caller's properties and then the URL's parameters into one Properties keyed by
     * KBProperty names; null when the URL is not this driver's.
     */
    static Properties parseURL(String url, Properties defaults) {
        if (url == null || !url.startsWith(URL_PREFIX)) {
            return null;
        }
        Properties props = new Properties();
        if (defaults != null) {
            for (String name : defaults.stringPropertyNames()) {
                props.setProperty(name, defaults.getProperty(name));
            }
        }
        String rest = url.substring(URL_PREFIX.length());
        int q = rest.indexOf('?');
        if (q >= 0) {
            for (String pair : rest.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    props.setProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            rest = rest.substring(0, q);
        }
        int slash = rest.indexOf('/');
        if (slash < 0) {
            return null;
        }
        KBProperty.PG_DBNAME.set(props, URLDecoder.decode(rest.substring(slash + 1), StandardCharsets.UTF_8));
        StringBuilder hosts = new StringBuilder();
        StringBuilder ports = new StringBuilder();
        for (String address : rest.substring(0, slash).split(",")) {
            int colon = address.lastIndexOf(':');
            boolean hasPort = colon > 0 && address.indexOf(']', colon) < 0;
            hosts.append(hosts.length() == 0 ? "" : ",").append(hasPort ? address.substring(0, colon) : address);
            ports.append(ports.length() == 0 ? "" : ",").append(hasPort ? address.substring(colon + 1) : DEFAULT_PORT);
        }
        KBProperty.KB_HOST.set(props, hosts.toString());
        KBProperty.KB_PORT.set(props, ports.toString());
        return props;
    }

    public static String user(Properties props) {
        return KBProperty.USER.get(props);
    }

    public static String database(Properties props) {
        return KBProperty.PG_DBNAME.get(props);
    }

    /**
     * One HostSpec for each HOST / PORT pair.
     */
    public static HostSpec[] _hostSpecs(Properties props) {
        String[] hosts = KBProperty.KB_HOST.get(props).split(",");
        String[] ports = KBProperty.KB_PORT.get(props).split(",");
        HostSpec[] hostSpecs = new HostSpec[hosts.length];
        for (int i = 0; i < hosts.length; i++) {
            hostSpecs[i] = new HostSpec(hosts[i].trim(), Integer.parseInt(ports[i].trim()));
        }
        return hostSpecs;
    }

    public static SQLFeatureNotSupportedException notImplemented(Class<?> callClass, String functionName) {
        return new SQLFeatureNotSupportedException(
                "Method " + callClass.getName() + "." + functionName + " is not yet implemented.", "0A000");
    }

    @Override
    public boolean acceptsURL(String url) {
        return parseURL(url, null) != null;
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        Properties props = parseURL(url, info);
        KBProperty[] properties = KBProperty.values();
        DriverPropertyInfo[] result = new DriverPropertyInfo[properties.length];
        for (int i = 0; i < properties.length; i++) {
            String value = props == null ? properties[i].getDefaultValue() : properties[i].get(props);
            result[i] = new DriverPropertyInfo(properties[i].getName(), value);
            result[i].description = properties[i].getDescription();
        }
        return result;
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() {
        return Logger.getLogger("com.prinenia");
    }
}

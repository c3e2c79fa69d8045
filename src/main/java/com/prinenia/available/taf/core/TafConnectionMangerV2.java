/*
 * Keeps one manager per distinct cluster, keyed by the master and backup host lists and the load
 * balance strategy parsed from the driver properties, and builds each TafConnection from the host
 * arrays of that shared manager. createConnection parses the properties into a ClusterInfo key,
 * creates the manager under a global lock if none exists, then asks getHostSpec for master and
 * backup arrays. Under a polling strategy the manager's lists are rotated in place on every call,
 * so successive connections to the same cluster start from different hosts.
 */
package com.prinenia.available.taf.core;

import com.prinenia.KBProperty;
import com.prinenia.available.taf.connection.TafConnection;
import com.prinenia.available.util.FailoverMethod;
import com.prinenia.available.util.TafLoadBalanceStrategy;
import com.prinenia.util.GT;
import com.prinenia.util.HostSpec;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;
import com.prinenia.util.TraceLogger;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * <p>Project:core - TafConnectionManger</p>
 * <p>Description:taf connection Manger.</p>
 */
public class TafConnectionMangerV2 {
	/**
	 * key:clusterKey - each database cluster has only one session pool.
	 * value:taf session pool.
	 */
	private static Map<ClusterInfo, TafConnectionMangerV2> clustersMap = new ConcurrentHashMap<>();
	/**
	 * Guards manager creation so two threads with an equal cluster key cannot both build and
	 * register a manager.
	 */
	private static Object globallock = new Object();
	// driver properties.
	private Properties pros = new Properties();
	// key of cluster.
	private ClusterInfo clusterKey;
	/**
	 * Shared by every connection of this cluster; under a polling strategy getHostSpec reorders it
	 * in place, so its order changes over time.
	 */
	private List<HostSpec> masterHostSpec =  new LinkedList<>();
	private List<HostSpec>  backupHostSpec  =  new LinkedList<>();
	
	/**
	 * new Properties(ppros) makes ppros the defaults of an empty table rather than copying its
	 * entries; the host lists are copied so rotation never touches the key's own lists.
	 */
	public TafConnectionMangerV2(ClusterInfo cluster_key, Properties ppros) throws KSQLException {
		clusterKey = cluster_key; 
		pros = new Properties(ppros);
		if(cluster_key.master != null) {
			for(int i=0;i<cluster_key.master.size();i++) {
				masterHostSpec.add(cluster_key.master.get(i))	;
			}
		}
		if(cluster_key.backup != null) {
			for(int i=0;i<cluster_key.backup.size();i++) {
				backupHostSpec.add(cluster_key.backup.get(i));
			}
		}
	}

	/**
	 * <b>description:</b> create TafConnection.
	 * <br>
	 * <b>param:</b> dbName dbName.
	 * <br>
	 * <b>param:</b> pros driver properties.
	 * <br>
	 * <b>return:</b> TafConnection.
	 * @throws SQLException 
	 */
	public static TafConnection createConnection(String dbName, Properties pros) throws SQLException {
		// A fresh key is built on each call, so finding an existing manager depends on
		// ClusterInfo.equals and hashCode, not on identity.
		ClusterInfo clusterKey = getClusterKey(pros);
		// Double-checked creation: the unlocked check skips the lock once a manager exists, and
		// the check under the lock stops a second manager being put for the same key.
		if (clustersMap.get(clusterKey) == null) {
			synchronized (globallock) {
				if (clustersMap.get(clusterKey) == null) {
					TafConnectionMangerV2 tempCM2 = new TafConnectionMangerV2(clusterKey, pros);
					clustersMap.put(clusterKey, tempCM2);
				}
			}
		}
		TafConnectionMangerV2 tempCM2 = clustersMap.get(clusterKey);
		// Each call rotates the master list and then the backup list once under polling, so each
		// new connection receives a differently ordered snapshot.
		return new TafConnection(tempCM2.getHostSpec(tempCM2.masterHostSpec,tempCM2), 
				tempCM2.getHostSpec(tempCM2.backupHostSpec,tempCM2),
				dbName, pros);
	}
	
	/**
	 * Returns null for a null list, which is the backup case without PRECONNECT. Under polling it
	 * moves the first host to the end before copying, so [A,B,C] yields [B,C,A] and then [C,A,B].
	 * Locking on the manager keeps concurrent rotations of the same lists from interleaving.
	 */
	private HostSpec[] getHostSpec(List<HostSpec> list,TafConnectionMangerV2 tempCM2) throws KSQLException {
		if(list==null) {
			return null;
		}
		if(tempCM2.clusterKey.loadBalanceStrategy.isPoll()) {
			synchronized (tempCM2) {
				if(list.size()> 1){
					HostSpec spec = list.remove(0);
					list.add(spec);
				}
				return list.toArray(new HostSpec[] {});
			}
		}else {
			return  list.toArray(new HostSpec[] {});
		}
	}
	
	/**
	 * <b>description:</b> get cluster info, include master/backup address, 
	 * load balance strategy etc.
	 * <br>
	 * <b>param:</b> pros driver properties.
	 * <br>
	 * <b>return:</b> cluster info key.
	 * @throws SQLException 
	 */
	private static ClusterInfo getClusterKey(Properties pros) throws SQLException {
		// backup is null unless the failover method is PRECONNECT; ClusterInfo accepts that null.
		List<HostSpec> master = getHost("master", pros);
		List<HostSpec> backup = getHost("backup", pros);
		TafLoadBalanceStrategy loadBalanceStrategy = TafLoadBalanceStrategy
				.of(KBProperty.TAF_LOAD_BALANCE_STRATEGY.get(pros));
		return new ClusterInfo(master, backup, loadBalanceStrategy);
	}

	/**
	 * <b>return:</b> the filterd master/backup addresses.
	 * @throws SQLException 
	 */
	private static List<HostSpec> getHost(String name, Properties properties) throws SQLException {
		String hostList;
		String portList;
		if ("master".equalsIgnoreCase(name)) {
			hostList = KBProperty.KB_HOST.get(properties);
			portList = KBProperty.KB_PORT.get(properties);
		} else {
			// Only PRECONNECT reads backup addresses; any other method returns null, so no backup
			// hosts are used.
			boolean preconn= FailoverMethod.PRECONNECT.compareTo(FailoverMethod.of(KBProperty.FAILOVER_METHOD.get(properties)))==0;
			if(!preconn) {
				return null;
			}
			hostList = KBProperty.BACKUP_HOST.get(properties);
			portList = KBProperty.BACKUP_PORT.get(properties);
		}
		// Whichever list is being read, a missing host or port property is rejected here.
		if(hostList == null || portList == null) {
			throw new KSQLException(GT.tr("The address or port of {0} machines can not be null.",name),
					KSQLState.INVALID_PARAMETER_VALUE);
		}
		String[] hosts = hostList.split(",");
		String[] ports = portList.split(",");
		// Hosts and ports pair by position, so "h1,h2" with "5432" fails here, while "h1,h2" with
		// "5432,5433" gives two entries.
		if(hosts.length != ports.length){
			throw new KSQLException(GT.tr("The number of {0} machines's address does not match the number of {1} machines's port.",name,name),
					KSQLState.INVALID_PARAMETER_VALUE);
		}
		List<HostSpec> list = new LinkedList<>();
		HostSpec[] _hostSpecs = new HostSpec[hosts.length];
		for (int i = 0; i < _hostSpecs.length; i++) {
			TraceLogger.logLineInfo(Level.ALL, "lineInfo");
        	// A port that is not a decimal integer makes Integer.parseInt throw
        	// NumberFormatException, which escapes as an unchecked exception.
        	_hostSpecs[i] = new HostSpec(hosts[i],Integer.parseInt(ports[i]));
			list.add(_hostSpecs[i]);
		}
		return list;
	}

	/**
	 * Different clusters must ensure that there is only one session pool.
	 * Therefore, it is necessary to override equals and hashCode.
	 */
	private static class ClusterInfo {
		// ip and port of master/backup.
		List<HostSpec> master;
		List<HostSpec> backup;
		// load balance strategy.
		TafLoadBalanceStrategy loadBalanceStrategy;

		public ClusterInfo(List<HostSpec> master, List<HostSpec> backup, TafLoadBalanceStrategy loadBalanceStrategy) {
			super();
			this.master = master;
			this.backup = backup;
			this.loadBalanceStrategy = loadBalanceStrategy;
		}

		/**
		 * Summing element hashes ignores order, so lists holding the same hosts in any order hash
		 * alike, as equals requires.
		 */
		@Override
		public int hashCode() {
			int result = 0;
			if(master != null) {
				for(int i=0;i<master.size();i++) {
					result+=master.get(i).hashCode();
				}
			}
			if(backup != null) {
				for(int i=0;i<backup.size();i++) {
					result+=backup.get(i).hashCode();
				}
			}
			if (loadBalanceStrategy != null) {
				result += loadBalanceStrategy.hashCode();
			}
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}
			ClusterInfo clusterInfo = (ClusterInfo) obj;
			if (clusterInfo.loadBalanceStrategy == null) {
				if (this.loadBalanceStrategy != null) {
					return false;
				}
			} else {
				if (this.loadBalanceStrategy == null) {
					return false;
				} else {
					if (!this.loadBalanceStrategy.equals(clusterInfo.loadBalanceStrategy)) {
						return false;
					}
				}
			}
			if (clusterInfo.master == null) {
				if (this.master != null) {
					return false;
				}
			} else {
				if (this.master == null) {
					return false;
				} else {
					// Mutual containsAll compares the lists as sets, so [A,B] equals [B,A];
					// rotation order therefore never splits a cluster into two keys.
					if (!clusterInfo.master.containsAll(this.master) || !this.master.containsAll(clusterInfo.master)) {
						return false;
					}
				}
			}
			if (clusterInfo.backup == null) {
				if (this.backup != null) {
					return false;
				}
			} else {
				if (this.backup != null) {
					if (!clusterInfo.backup.containsAll(this.backup) || !this.backup.containsAll(clusterInfo.backup)) {
						return false;
					}
				}else {
					return false;
				}
			}
			return true;
		}
	}
}

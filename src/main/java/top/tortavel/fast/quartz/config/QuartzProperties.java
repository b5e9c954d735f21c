/*
 * Holds the scheduler settings bound from fast.quartz keys, with relaxed names such as
 * fast.quartz.thread-count filling threadCount. Every value, numbers and flags included, is kept
 * as text, and each field starts with a default that stays in place when its key is absent. The
 * test binds instance-name and thread-count and then sees them as the scheduler name and a pool of
 * three threads. The defaults describe a clustered scheduler over the JobStoreTX JDBC job store.
 */
package top.tortavel.fast.quartz.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * quartz配置，前缀fast.quartz；均为字符串且不能为null
 */
@ConfigurationProperties(prefix = "fast.quartz")
public class QuartzProperties {

    /**
     * 调度器名称，集群内各节点须一致
     */
    private String instanceName = "FastQuartzScheduler";

    /**
     * 节点ID，AUTO为自动生成
     */
    private String instanceId = "AUTO";

    /**
     * 线程池线程数
     */
    private String threadCount = "10";

    /**
     * 是否集群
     */
    private String isClustered = "true";

    /**
     * 集群节点检入间隔（毫秒）
     */
    private String clusterCheckinInterval = "15000";

    /**
     * 任务存储类
     */
    private String jobStoreClass = "org.quartz.impl.jdbcjobstore.JobStoreTX";

    /**
     * 数据库方言代理类
     */
    private String driverDelegateClass = "org.quartz.impl.jdbcjobstore.StdJDBCDelegate";

    /**
     * JobDataMap是否仅以字符串存储
     */
    private String useProperties = "false";

    /**
     * quartz内部的数据源名称
     */
    private String dataSource = "quartzDataSource";

    /**
     * 表名前缀
     */
    private String tablePrefix = "QRTZ_";

    /**
     * 连接提供者类，默认使用应用的DataSource
     */
    private String connectionProvider = "top.tortavel.fast.quartz.connection.provider.StdConnectionProvider";

    /**
     * 超过该时长（毫秒）未触发视为misfire
     */
    private String misfireThreshold = "60000";

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    /**
     * Ten by default; the test binds "3" here and the running scheduler reports a pool of three
     * threads.
     */
    public String getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(String threadCount) {
        this.threadCount = threadCount;
    }

    /**
     * Holds the text "true" or "false"; with the default "true" the test's scheduler reports a
     * clustered job store.
     */
    public String getIsClustered() {
        return isClustered;
    }

    public void setIsClustered(String isClustered) {
        this.isClustered = isClustered;
    }

    /**
     * Milliseconds between cluster check-ins, so the default 15000 is 15 seconds.
     */
    public String getClusterCheckinInterval() {
        return clusterCheckinInterval;
    }

    public void setClusterCheckinInterval(String clusterCheckinInterval) {
        this.clusterCheckinInterval = clusterCheckinInterval;
    }

    public String getJobStoreClass() {
        return jobStoreClass;
    }

    public void setJobStoreClass(String jobStoreClass) {
        this.jobStoreClass = jobStoreClass;
    }

    public String getDriverDelegateClass() {
        return driverDelegateClass;
    }

    public void setDriverDelegateClass(String driverDelegateClass) {
        this.driverDelegateClass = driverDelegateClass;
    }

    public String getUseProperties() {
        return useProperties;
    }

    public void setUseProperties(String useProperties) {
        this.useProperties = useProperties;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Must agree with the table names in the database; the default QRTZ_ matches the tables the
     * test's Quartz H2 schema script creates.
     */
    public String getTablePrefix() {
        return tablePrefix;
    }

    public void setTablePrefix(String tablePrefix) {
        this.tablePrefix = tablePrefix;
    }

    public String getConnectionProvider() {
        return connectionProvider;
    }

    public void setConnectionProvider(String connectionProvider) {
        this.connectionProvider = connectionProvider;
    }

    /**
     * By Quartz's rule, with the default 60000 a trigger 30 seconds overdue still fires normally,
     * while one 90 seconds overdue gets its misfire instruction.
     */
    public String getMisfireThreshold() {
        return misfireThreshold;
    }

    public void setMisfireThreshold(String misfireThreshold) {
        this.misfireThreshold = misfireThreshold;
    }
}

/*
 * Spring configuration that builds and starts the Quartz scheduler from QuartzProperties and
 * registers the post-processor that turns @QuartzScheduled methods into jobs. The quartzManager
 * bean is created first so that the static Spring context holder is filled before the scheduler
 * starts. On startup the scheduler deletes all stored jobs, and the post-processor then registers
 * the annotated ones again.
 */
package top.tortavel.fast.quartz.config;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Set;

import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

import top.tortavel.fast.quartz.annotation.QuartzBeanPostProcessor;
import top.tortavel.fast.quartz.listener.QuartzJobListener;

@Configuration
@EnableConfigurationProperties(QuartzProperties.class)
public class QuartzAutoConfiguration {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private QuartzProperties quartzProperties;

    @Bean(name = "quartzManager")
    public QuartzManager quartzManager() {
        return new QuartzManager();
    }

    /**
     * DependsOn makes quartzManager come first, so SpringContextUtil holds the context before the
     * scheduler can open a connection through StdConnectionProvider.
     */
    @Bean
    @DependsOn("quartzManager")
    public Scheduler scheduler() throws SchedulerException {
        StdSchedulerFactory factory = new StdSchedulerFactory(genProperties());

        Scheduler scheduler = factory.getScheduler();
        // Jobs in every group are deleted, including ones other nodes registered in a shared JDBC
        // store. The info line is logged only when deleteJobs reports success.
        Set<JobKey> jobKeys = scheduler.getJobKeys(GroupMatcher.anyGroup());
        if (scheduler.deleteJobs(new ArrayList<>(jobKeys))) {
            logger.info("移除全部{}个任务", jobKeys.size());
        }
        // The listener is attached before start, so it is in place for the first execution.
        scheduler.getListenerManager().addJobListener(new QuartzJobListener());
        scheduler.start();
        return scheduler;
    }


    @Bean
    public QuartzBeanPostProcessor quartzBeanPostProcessor(Scheduler scheduler) {
        return new QuartzBeanPostProcessor(scheduler);
    }

    /**
     * Each Quartz key is copied from a QuartzProperties getter. Every getter must return non-null,
     * because Properties rejects null values with NullPointerException.
     */
    private Properties genProperties() {
        Properties properties = new Properties();

        properties.put("org.quartz.scheduler.instanceName", quartzProperties.getInstanceName());
        properties.put("org.quartz.scheduler.instanceId", quartzProperties.getInstanceId());
        properties.put("org.quartz.threadPool.threadCount", quartzProperties.getThreadCount());
        properties.put("org.quartz.jobStore.isClustered", quartzProperties.getIsClustered());
        properties.put("org.quartz.jobStore.clusterCheckinInterval", quartzProperties.getClusterCheckinInterval());
        properties.put("org.quartz.jobStore.class", quartzProperties.getJobStoreClass());
        properties.put("org.quartz.jobStore.driverDelegateClass", quartzProperties.getDriverDelegateClass());
        properties.put("org.quartz.jobStore.useProperties", quartzProperties.getUseProperties());
        properties.put("org.quartz.jobStore.dataSource", quartzProperties.getDataSource());
        properties.put("org.quartz.jobStore.tablePrefix", quartzProperties.getTablePrefix());
        // The key embeds the data source name; for example, dataSource myDS gives
        // org.quartz.dataSource.myDS.connectionProvider.class.
        properties.put("org.quartz.dataSource." + quartzProperties.getDataSource() + ".connectionProvider.class",
                quartzProperties.getConnectionProvider());
        properties.put("org.quartz.jobStore.misfireThreshold", quartzProperties.getMisfireThreshold());

        return properties;
    }

}

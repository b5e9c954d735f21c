/*
 * Runs the starter in one Spring Boot context over in-memory H2 and checks it end to end: bound
 * settings, the triggers built from QuartzScheduled methods, manual runs seen through the
 * listener's log lines, and the errors for a past schedule or an unresolvable job. H2's INIT runs
 * the Quartz schema and then stale-job.sql; the doubled backslash leaves H2 an escaped semicolon
 * between the two commands. All tests share one Scheduler and the static latch in Jobs.
 */
package top.tortavel.fast.quartz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerMetaData;
import org.quartz.TriggerKey;
import org.quartz.impl.jdbcjobstore.JobStoreTX;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.Import;

import top.tortavel.fast.quartz.annotation.QuartzBeanPostProcessor;
import top.tortavel.fast.quartz.annotation.QuartzScheduled;
import top.tortavel.fast.quartz.enums.MisfireEnum;
import top.tortavel.fast.quartz.exception.JobNotExisting;
import top.tortavel.fast.quartz.job.StdJob;

/**
 * 整个starter在一个Spring Boot上下文中运行，数据库为内存H2
 */
@SpringBootTest(classes = FastQuartzTest.TestApplication.class, properties = {
        "spring.datasource.url=jdbc:h2:mem:quartz;DB_CLOSE_DELAY=-1;IGNORE_UNKNOWN_SETTINGS=TRUE;INIT="
                + "RUNSCRIPT FROM 'classpath:org/quartz/impl/jdbcjobstore/tables_h2.sql'\\\\;"
                + "RUNSCRIPT FROM 'classpath:stale-job.sql'",
        "fast.quartz.instance-name=testScheduler",
        "fast.quartz.thread-count=3"})
@ExtendWith(OutputCaptureExtension.class)
class FastQuartzTest {

    /** 不会自行触发的cron */
    static final String NEVER = "0 0 0 1 1 ? 2099";

    // Auto-configuration alone supplies the DataSource and Scheduler here; Import makes Jobs a
    // bean so its annotated methods get scheduled.
    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import(Jobs.class)
    static class TestApplication {
    }

    public static class Jobs {
        /**
         * Count of one: the first run of byDefault releases the waiting test, and later runs leave
         * it at zero.
         */
        static final CountDownLatch RAN = new CountDownLatch(1);

        /**
         * Runs only when a test triggers it; with no name or group it is keyed as byDefault in
         * group top.tortavel.fast.quartz.FastQuartzTest$Jobs.
         */
        @QuartzScheduled(cron = NEVER)
        public void byDefault() {
            RAN.countDown();
        }

        @QuartzScheduled(cron = "0 0 12 * * ?", name = "noon", group = "team",
                misfire = MisfireEnum.withMisfireHandlingInstructionDoNothing)
        public void noon() {
        }

        @QuartzScheduled(cron = "0 0 13 * * ?", name = "proceed", group = "team",
                misfire = MisfireEnum.withMisfireHandlingInstructionFireAndProceed)
        public void proceed() {
        }

        @QuartzScheduled(cron = "0 0 14 * * ?", name = "ignore", group = "team",
                misfire = MisfireEnum.withMisfireHandlingInstructionIgnoreMisfires)
        public void ignore() {
        }

        /**
         * Shares its name and group with second, so both map to one job key and the test expects a
         * single job under dup.
         */
        @QuartzScheduled(cron = NEVER, name = "twice", group = "dup")
        public void first() {
        }

        @QuartzScheduled(cron = NEVER, name = "twice", group = "dup")
        public void second() {
        }

        @QuartzScheduled(cron = NEVER)
        public void fails() {
            throw new IllegalStateException("boom");
        }
    }

    /** 计划已过期，调度器拒绝 */
    public static class PastJobs {
        /**
         * This schedule has no fire time left; the test expects processing this bean to end in
         * BeansException.
         */
        @QuartzScheduled(cron = "0 0 0 1 1 ? 2000")
        public void past() {
        }
    }

    @Autowired
    Scheduler scheduler;

    @Test
    void startsClusteredJdbcSchedulerWithBoundPropertiesAndClearsStoredJobs() throws Exception {
        SchedulerMetaData meta = scheduler.getMetaData();
        assertTrue(scheduler.isStarted());
        assertEquals(JobStoreTX.class, meta.getJobStoreClass());
        assertTrue(meta.isJobStoreClustered());
        assertEquals("testScheduler", meta.getSchedulerName());
        assertEquals(3, meta.getThreadPoolSize());
        // Although stale-job.sql runs at startup, the job stale in group old is expected to be
        // gone once the context is up.
        assertFalse(scheduler.checkExists(JobKey.jobKey("stale", "old")));
    }

    @Test
    void schedulesEachAnnotatedMethodUnderItsKeyCronAndMisfire() throws Exception {
        // Without a misfire setting the trigger keeps Quartz's smart policy; each MisfireEnum
        // value maps to the instruction asserted beside it.
        assertCron(TriggerKey.triggerKey("byDefault", Jobs.class.getName()), NEVER,
                CronTrigger.MISFIRE_INSTRUCTION_SMART_POLICY);
        assertCron(TriggerKey.triggerKey("noon", "team"), "0 0 12 * * ?",
                CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
        assertCron(TriggerKey.triggerKey("proceed", "team"), "0 0 13 * * ?",
                CronTrigger.MISFIRE_INSTRUCTION_FIRE_ONCE_NOW);
        assertCron(TriggerKey.triggerKey("ignore", "team"), "0 0 14 * * ?",
                CronTrigger.MISFIRE_INSTRUCTION_IGNORE_MISFIRE_POLICY);
        assertEquals(1, scheduler.getJobKeys(GroupMatcher.jobGroupEquals("dup")).size());
        // The post-processor is run by hand on a PastJobs instance, outside the context, so the
        // expected exception stays inside this test.
        assertThrows(BeansException.class, () ->
                new QuartzBeanPostProcessor(scheduler).postProcessAfterInitialization(new PastJobs(), "pastJobs"));
    }

    private void assertCron(TriggerKey key, String cron, int misfire) throws Exception {
        // A missing key makes getTrigger return null, so the next line would fail.
        CronTrigger trigger = (CronTrigger) scheduler.getTrigger(key);
        assertEquals(cron, trigger.getCronExpression());
        assertEquals(misfire, trigger.getMisfireInstruction());
    }

    @Test
    void firedJobCallsTheBeanMethodAndListenerReportsIt(CapturedOutput output) throws Exception {
        JobKey key = JobKey.jobKey("byDefault", Jobs.class.getName());
        // triggerJob fires at once, whatever the cron, on a pool thread, hence the latch wait.
        scheduler.triggerJob(key);
        assertTrue(Jobs.RAN.await(10, TimeUnit.SECONDS));
        // The completion line is logged after the run, so once it appears the earlier line is
        // already there.
        assertTrue(awaitOutput(output, "任务" + key + "执行完成"));
        assertTrue(output.getOut().contains("任务" + key + "即将执行"));
        JobKey fails = JobKey.jobKey("fails", Jobs.class.getName());
        scheduler.triggerJob(fails);
        assertTrue(awaitOutput(output, "任务" + fails + "执行异常"));
        // The thrown exception must reach the listener as a job exception, logged as an error
        // instead of completion.
        assertFalse(output.getOut().contains("任务" + fails + "执行完成"));
    }

    private boolean awaitOutput(CapturedOutput output, String line) throws InterruptedException {
        // Polls every 50 ms for up to 10 seconds; the final check still counts a line that appears
        // at the deadline.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!output.getOut().contains(line) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        return output.getOut().contains(line);
    }

    @Test
    void unresolvableClassMethodOrBeanEndsInJobNotExisting() {
        String className = Jobs.class.getName();
        // Each case passes a null context and expects JobNotExisting for the unknown class, method
        // or bean.
        assertThrows(JobNotExisting.class, () -> stdJob(className, "no.such.Clazz", "byDefault").execute(null));
        assertThrows(JobNotExisting.class, () -> stdJob(className, className, "noSuchMethod").execute(null));
        assertThrows(JobNotExisting.class, () -> stdJob("noSuchBean", className, "byDefault").execute(null));
    }

    private StdJob stdJob(String beanName, String className, String methodName) {
        StdJob job = new StdJob();
        job.setBeanName(beanName);
        job.setClassName(className);
        job.setMethodName(methodName);
        return job;
    }
}

/*
 * Logs each job run as Quartz reports it: an info line before the run, a warning if the run is
 * vetoed, and afterwards either an error with the exception or a completion line.
 */
package top.tortavel.fast.quartz.listener;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 记录每次任务执行
 */
public class QuartzJobListener implements JobListener {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public String getName() {
        // Quartz keys registered listeners by this name, so it must differ from other job
        // listeners.
        return "quartzJobListener";
    }

    @Override
    public void jobToBeExecuted(JobExecutionContext context) {
        logger.info("任务{}即将执行", context.getJobDetail().getKey());
    }

    @Override
    public void jobExecutionVetoed(JobExecutionContext context) {
        logger.warn("任务{}被否决执行", context.getJobDetail().getKey());
    }

    @Override
    public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
        if (jobException != null) {
            // SLF4J takes the trailing exception, which has no placeholder, as the throwable and
            // prints its stack trace.
            logger.error("任务{}执行异常", context.getJobDetail().getKey(), jobException);
        } else {
            logger.info("任务{}执行完成", context.getJobDetail().getKey());
        }
    }
}

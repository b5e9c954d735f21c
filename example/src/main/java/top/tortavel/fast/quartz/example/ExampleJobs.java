/*
 * Declares two bean methods that run on cron schedules through QuartzScheduled, each run only
 * logging one line.
 */
package top.tortavel.fast.quartz.example;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import top.tortavel.fast.quartz.annotation.QuartzScheduled;
import top.tortavel.fast.quartz.enums.MisfireEnum;

@Component
public class ExampleJobs {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * 任务名tick，组为本类名，默认补救策略
     */
    @QuartzScheduled(cron = "*/5 * * * * ?")
    public void tick() {
        logger.info("tick 执行");
    }

    /**
     * Fires at seconds 0, 8, ... 56 of each minute, so the gap from 56 back to 0 is four seconds,
     * not eight.
     */
    @QuartzScheduled(cron = "*/8 * * * * ?", name = "report", group = "example",
            misfire = MisfireEnum.withMisfireHandlingInstructionDoNothing)
    public void report() {
        logger.info("report 执行");
    }
}

/*
 * Misfire choices for @QuartzScheduled; each value other than NONE names the CronScheduleBuilder
 * method that is applied, and NONE keeps the default.
 */
package top.tortavel.fast.quartz.enums;

/**
 * 补救策略
 */
public enum MisfireEnum {
    /**
     * 不处理未执行程序
     */
    withMisfireHandlingInstructionDoNothing,
    /**
     * 立即执行
     */
    withMisfireHandlingInstructionIgnoreMisfires,
    withMisfireHandlingInstructionFireAndProceed,
    NONE;
}

package top.tortavel.fast.quartz.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import top.tortavel.fast.quartz.enums.MisfireEnum;

/**
 * 标注quartz定时任务
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface QuartzScheduled {
    /**
     * cron表达式 如：0 * * * * ? 表示1分钟执行一次
     */
    String cron();

    /**
     * 任务名，若重复则忽略
     */
    String name() default "";

    /**
     * 任务所属组，默认为类名
     */
    String group() default "";

    /**
     * cron补救策略
     */
    MisfireEnum misfire() default MisfireEnum.NONE;
}

/*
 * Registers a Quartz job and cron trigger for each method of a Spring bean that carries
 * @QuartzScheduled, once the bean is initialised. Each job is a StdJob whose job data holds the
 * bean name, the target class name and the method name, so StdJob can later find the bean and call
 * the method. The job and its trigger share one name and group. The bean is always returned
 * unchanged; the only effect is on the shared scheduler.
 */
package top.tortavel.fast.quartz.annotation;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.AopInfrastructureBean;
import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.MethodIntrospector;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.util.StringUtils;

import top.tortavel.fast.quartz.job.StdJob;

/**
 * 解析QuartzScheduled注解并注册quartz任务
 */
public class QuartzBeanPostProcessor implements BeanPostProcessor {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Scheduler that receives the jobs; QuartzAutoConfiguration starts it before passing it in.
     */
    private Scheduler scheduler;

    public QuartzBeanPostProcessor(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // 跳过AOP + 切面 + 调度器
        if (bean instanceof AopInfrastructureBean || bean instanceof TaskScheduler || bean instanceof ScheduledExecutorService) {
            return bean;
        }

        // Resolves through AOP proxies to the user class, so annotations on the real class are
        // found even when the bean is a proxy.
        Class<?> targetClass = AopProxyUtils.ultimateTargetClass(bean);
        // 判断是否是符合条件的类
        if (!AnnotationUtils.isCandidateClass(targetClass, Collections.singleton(QuartzScheduled.class))) {
            return bean;
        }
        // 查看所有方法中标注@QuartzScheduled注解的方法
        Map<Method, QuartzScheduled> annotatedMethods = MethodIntrospector.selectMethods(targetClass,
                (MethodIntrospector.MetadataLookup<QuartzScheduled>) method ->
                        AnnotationUtils.findAnnotation(method, QuartzScheduled.class));
        if (annotatedMethods.isEmpty()) {
            return bean;
        }

        // name默认为方法名;group默认为类名
        String className = targetClass.getName();
        // Example: method report on com.acme.Jobs with no name or group gives the key
        // com.acme.Jobs.report. Overloaded methods with the same name therefore share one key.
        annotatedMethods.forEach((method, anno) -> {
            String name = StringUtils.hasLength(anno.name()) ? anno.name() : method.getName();
            String group = StringUtils.hasLength(anno.group()) ? anno.group() : className;

            JobDetail jobDetail = JobBuilder.newJob(StdJob.class)
                    .withIdentity(name, group)
                    .usingJobData("beanName", beanName)
                    .usingJobData("className", className)
                    .usingJobData("methodName", method.getName())
                    .build();

            // An invalid cron text makes this throw a runtime exception, which propagates out of
            // bean post-processing.
            CronScheduleBuilder cronSchedule = CronScheduleBuilder.cronSchedule(anno.cron());
            switch (anno.misfire()) {
                case withMisfireHandlingInstructionDoNothing:
                    cronSchedule.withMisfireHandlingInstructionDoNothing();
                    break;
                case withMisfireHandlingInstructionFireAndProceed:
                    cronSchedule.withMisfireHandlingInstructionFireAndProceed();
                    break;
                case withMisfireHandlingInstructionIgnoreMisfires:
                    cronSchedule.withMisfireHandlingInstructionIgnoreMisfires();
                    break;
                // NONE reaches this branch and leaves the builder's default misfire instruction in
                // place.
                default:
                    logger.debug("采用默认补救策略");
                    break;
            }
            Trigger trigger = TriggerBuilder.newTrigger()
                    .withIdentity(name, group)
                    .withSchedule(cronSchedule)
                    .build();
            try {
                // A job is scheduled only when its key is absent. An existing job keeps its stored
                // trigger, so a changed cron on an existing key is not applied here.
                if (!scheduler.checkExists(jobDetail.getKey())) {
                    scheduler.scheduleJob(jobDetail, trigger);
                } else {
                    logger.error("任务{}已被其他节点创建", jobDetail.getKey().getName());
                }
            } catch (SchedulerException e) {
                // Wrapping the error in BeanCreationException makes a scheduling failure fail the
                // creation of this bean.
                throw new BeanCreationException(beanName, "任务" + name + "调度失败", e);
            }
        });
        return bean;
    }
}

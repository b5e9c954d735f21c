/*
 * Quartz job that calls a no-argument method on a Spring bean, using the bean name, class name and
 * method name that QuartzBeanPostProcessor stores in the job data.
 */
package top.tortavel.fast.quartz.job;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;

import top.tortavel.fast.quartz.exception.JobNotExisting;
import top.tortavel.fast.quartz.utils.SpringContextUtil;

public class StdJob implements Job {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    private Method method;
    private Object beanObj;
    private String beanName;
    private String className;
    /**
     * The setter names match the job data keys, so Quartz's default property-setting job factory
     * fills these fields before execute runs.
     */
    private String methodName;

    /**
     * <p>
     * Called by the <code>{@link org.quartz.Scheduler}</code> when a <code>{@link org.quartz.Trigger}</code>
     * fires that is associated with the <code>Job</code>.
     * </p>
     *
     * @param context 程序执行时放入的参数
     * @throws JobExecutionException if there is an exception while executing the job.
     */
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        logger.debug("quartz Scheduled 开始执行");
        try {
            // The bean and method are resolved only while either cached field is still null; after
            // that the cached pair is reused.
            if (method == null || beanObj == null) {
                Class<?> beanClass = Class.forName(className);
                this.beanObj = SpringContextUtil.getBean(beanName);
                // getMethod finds only public methods with no parameters, so a private or
                // parameterised task method ends in JobNotExisting.
                this.method = beanClass.getMethod(methodName);
            }
            method.invoke(this.beanObj);
        } catch (ClassNotFoundException | NoSuchMethodException | BeansException e) {
            throw new JobNotExisting(className + "." + methodName + " 任务不存在");
        } catch (IllegalAccessException | InvocationTargetException e) {
            // InvocationTargetException carries whatever the task method itself threw.
            throw new JobExecutionException(e);
        }
    }


    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }


}

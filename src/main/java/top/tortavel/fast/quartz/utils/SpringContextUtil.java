/*
 * Keeps one static ApplicationContext so objects Quartz creates can look up beans;
 * setApplicationContext must run before any lookup.
 */
package top.tortavel.fast.quartz.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

/**
 * 静态持有Spring上下文，供非Spring创建的对象（quartz任务、连接提供者）获取bean
 */
public class SpringContextUtil {

    private static ApplicationContext applicationContext;

    public static void setApplicationContext(ApplicationContext applicationContext) {
        SpringContextUtil.applicationContext = applicationContext;
    }

    public static Object getBean(String name) throws BeansException {
        // Before that call the field is null and any lookup fails with NullPointerException.
        return applicationContext.getBean(name);
    }

    public static <T> T getBean(Class<T> requiredType) throws BeansException {
        return applicationContext.getBean(requiredType);
    }
}

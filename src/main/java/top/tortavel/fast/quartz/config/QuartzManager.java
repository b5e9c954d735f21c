/*
 * Receives the ApplicationContext from Spring and stores it in SpringContextUtil, so classes that
 * Quartz instantiates outside Spring can still look up beans.
 */
package top.tortavel.fast.quartz.config;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

import top.tortavel.fast.quartz.utils.SpringContextUtil;

public class QuartzManager implements ApplicationContextAware {

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        SpringContextUtil.setApplicationContext(applicationContext);
    }
}

/*
 * Thrown by StdJob when the target class, method or bean cannot be resolved.
 */
package top.tortavel.fast.quartz.exception;

import org.quartz.JobExecutionException;

public class JobNotExisting extends JobExecutionException {
    public JobNotExisting(String msg) {
        super(msg);
    }
}

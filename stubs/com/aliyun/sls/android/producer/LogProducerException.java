/*
 * Stand-in for the log producer's checked exception (not served by any registry).
 */
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
    public LogProducerException(String message) {
        super(message);
    }
}

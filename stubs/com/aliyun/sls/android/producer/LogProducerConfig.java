/*
 * Stand-in for the log producer's settings (not served by any registry): it keeps the endpoint,
 * project, store and the packet and buffer limits it is given.
 */
package com.aliyun.sls.android.producer;

public class LogProducerConfig {
    private final String endpoint;
    private final String project;
    private final String logstore;
    private int packetLogBytes;
    private int packetLogCount;
    private int packetTimeout;
    private int maxBufferLimit;
    private int sendThreadCount;

    /**
     * This stub drops the key id and secret, and its setters only fill private fields, whereas the
     * real config hands every setting to native code.
     */
    public LogProducerConfig(String endpoint, String project, String logstore, String accessKeyId,
                             String accessKeySecret) throws LogProducerException {
        if (endpoint == null || project == null || logstore == null) {
            throw new LogProducerException("endpoint, project and logstore are required");
        }
        this.endpoint = endpoint;
        this.project = project;
        this.logstore = logstore;
    }

    public void setPacketLogBytes(int packetLogBytes) {
        this.packetLogBytes = packetLogBytes;
    }

    public void setPacketLogCount(int packetLogCount) {
        this.packetLogCount = packetLogCount;
    }

    public void setPacketTimeout(int packetTimeout) {
        this.packetTimeout = packetTimeout;
    }

    public void setMaxBufferLimit(int maxBufferLimit) {
        this.maxBufferLimit = maxBufferLimit;
    }

    public void setSendThreadCount(int sendThreadCount) {
        this.sendThreadCount = sendThreadCount;
    }
}

/*
 * STAND-IN: firebase-messaging's MessagingClientEvent proto message (the delivery report the
 * messaging SDK logs). firebase-messaging is served (24.1.0), but its encoder cannot encode the
 * app's wrapper (see ProtoEncoderDoNotUse), so the package is not used; this one carries a few of
 * its fields and is encoded to real protobuf bytes by ProtoEncoderDoNotUse.
 */
package com.google.firebase.messaging.reporting;

import com.google.firebase.encoders.proto.Protobuf;

/**
 * Only four fields exist here; the real message also carries message type, SDK platform, priority,
 * topic and more.
 */
public final class MessagingClientEvent {
    private final long projectNumber;
    private final String messageId;
    private final String instanceId;
    private final String packageName;

    MessagingClientEvent(long projectNumber, String messageId, String instanceId, String packageName) {
        this.projectNumber = projectNumber;
        this.messageId = messageId;
        this.instanceId = instanceId;
        this.packageName = packageName;
    }

    @Protobuf(tag = 1)
    public long getProjectNumber() {
        return projectNumber;
    }

    @Protobuf(tag = 2)
    public String getMessageId() {
        return messageId;
    }

    @Protobuf(tag = 3)
    public String getInstanceId() {
        return instanceId;
    }

    @Protobuf(tag = 6)
    public String getPackageName() {
        return packageName;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private long projectNumber;
        private String messageId = "";
        private String instanceId = "";
        private String packageName = "";

        public Builder setProjectNumber(long projectNumber) {
            this.projectNumber = projectNumber;
            return this;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setInstanceId(String instanceId) {
            this.instanceId = instanceId;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public MessagingClientEvent build() {
            return new MessagingClientEvent(projectNumber, messageId, instanceId, packageName);
        }
    }
}

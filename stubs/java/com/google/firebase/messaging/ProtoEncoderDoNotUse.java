/*
 * STAND-IN: firebase-messaging's protobuf encoder entry point (there it is generated from the
 * @Protobuf tags at build time). firebase-messaging is served (24.1.0), but its generated encoder
 * knows only its own classes and throws "No encoder for class app.push.MessagingEventWrapper" for
 * the app's wrapper. So the same tags, the wrapper's too, are registered by hand with
 * firebase-encoders-proto's ProtobufEncoder, which writes the real bytes.
 */
package com.google.firebase.messaging;

import app.push.MessagingEventWrapper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.encoders.proto.ProtobufEncoder;
import com.google.firebase.messaging.reporting.MessagingClientEvent;

public final class ProtoEncoderDoNotUse {

    private static final FieldDescriptor MESSAGING_CLIENT_EVENT = field("messagingClientEvent", 1);
    private static final FieldDescriptor PROJECT_NUMBER = field("projectNumber", 1);
    private static final FieldDescriptor MESSAGE_ID = field("messageId", 2);
    private static final FieldDescriptor INSTANCE_ID = field("instanceId", 3);
    private static final FieldDescriptor PACKAGE_NAME = field("packageName", 6);

    private static final ObjectEncoder<MessagingEventWrapper> WRAPPER_ENCODER =
            (wrapper, ctx) -> ctx.add(MESSAGING_CLIENT_EVENT, wrapper.getEvent());

    /**
     * Only these four fields are written, while the real MessagingClientEvent encoding covers all
     * the message's fields, such as message type, SDK platform and priority.
     */
    private static final ObjectEncoder<MessagingClientEvent> EVENT_ENCODER = (event, ctx) -> {
        ctx.add(PROJECT_NUMBER, event.getProjectNumber());
        ctx.add(MESSAGE_ID, event.getMessageId());
        ctx.add(INSTANCE_ID, event.getInstanceId());
        ctx.add(PACKAGE_NAME, event.getPackageName());
    };

    private static final ProtobufEncoder ENCODER = ProtobufEncoder.builder()
            .registerEncoder(MessagingEventWrapper.class, WRAPPER_ENCODER)
            .registerEncoder(MessagingClientEvent.class, EVENT_ENCODER)
            .build();

    private ProtoEncoderDoNotUse() {
    }

    /** Protobuf bytes of a registered message; fields holding defaults (0, "", null) are left out. */
    public static byte[] encode(Object value) {
        return ENCODER.encode(value);
    }

    private static FieldDescriptor field(String name, int tag) {
        return FieldDescriptor.builder(name).withProperty(AtProtobuf.builder().tag(tag).build()).build();
    }
}

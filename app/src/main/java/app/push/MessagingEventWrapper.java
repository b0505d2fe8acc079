package app.push;

import com.google.firebase.encoders.proto.Protobuf;
import com.google.firebase.messaging.ProtoEncoderDoNotUse;
import com.google.firebase.messaging.reporting.MessagingClientEvent;

/**
 * {@link MessagingEventWrapper} DTO class which wraps {@link MessagingClientEvent} proto.
 */
public final class MessagingEventWrapper {
    public final MessagingClientEvent event;

    /**
     * Field number 1 is what the encoder writes for the event; changing the tag changes the bytes
     * toByteArray produces.
     */
    @Protobuf(tag = 1)
    public MessagingClientEvent getEvent() {
        return event;
    }

    /**
     * {@link MessagingEventWrapper} wrapper constructor.
     *
     * @param event {@link MessagingClientEvent} proto message
     */
    public MessagingEventWrapper(MessagingClientEvent event) {
        this.event = event;
    }

    /**
     * Built from an untouched builder, so its event is null.
     */
    public static final MessagingEventWrapper DEFAULT_INSTANCE =
            MessagingEventWrapper.newBuilder().build();

    /**
     * Transforms the wrapper {@link MessagingEventWrapper} instance to {@code proto}
     * array bytes.
     *
     * @return {@code proto} array bytes of the current wrapper object
     */
    public byte[] toByteArray() {
        return ProtoEncoderDoNotUse.encode(this);
    }

    /**
     * {@link MessagingEventWrapper} builder.
     *
     * @return {@link MessagingEventWrapper.Builder} instance
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * {@link MessagingEventWrapper} builder class.
     */
    public static final class Builder {
        /**
         * Starts null, and build() passes it through unchecked, so a wrapper can hold a null
         * event.
         */
        public MessagingClientEvent event = null;

        /**
         * Builds the {@link MessagingEventWrapper} instance.
         *
         * @return {@link MessagingEventWrapper} new instance with data from {@link Builder}
         */
        public MessagingEventWrapper build() {
            return new MessagingEventWrapper(event);
        }

        /**
         * Sets the {@link MessagingClientEvent} instance.
         *
         * @param value {@link MessagingClientEvent} messaging event
         * @return {@link Builder} current builder instance with client messaging event
         */
        public Builder setEvent(MessagingClientEvent value) {
            event = value;
            // Returns the same builder so calls can be chained.
            return this;
        }
    }
}

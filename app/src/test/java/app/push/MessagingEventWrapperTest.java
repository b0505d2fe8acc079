/*
 * Checks, byte for byte, that MessagingEventWrapper serializes a MessagingClientEvent as a nested
 * message in field 1, with the default instance as the empty case.
 */
package app.push;

import static org.junit.Assert.*;

import com.google.firebase.messaging.reporting.MessagingClientEvent;

import org.junit.Test;

public class MessagingEventWrapperTest {

    @Test
    public void wrapsTheEventAsField1() {
        MessagingClientEvent event = MessagingClientEvent.newBuilder()
                .setProjectNumber(123).setMessageId("m1").setPackageName("p").build();
        byte[] bytes = MessagingEventWrapper.newBuilder().setEvent(event).build().toByteArray();
        // field 1 (length 9): varint 1 = 123, string 2 = "m1", empty instance id left out, string 6 = "p"
        assertArrayEquals(new byte[]{0x0A, 9, 0x08, 123, 0x12, 2, 'm', '1', 0x32, 1, 'p'}, bytes);
        // Protobuf omits unset fields, so the default instance has zero bytes.
        assertEquals(0, MessagingEventWrapper.DEFAULT_INSTANCE.toByteArray().length);
    }
}

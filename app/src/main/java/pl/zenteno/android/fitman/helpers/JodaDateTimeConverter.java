/*
 * Converts Joda DateTime values to and from JSON strings for Gson, using one fixed pattern of date
 * plus 24-hour time with seconds, shared by both directions.
 */
package pl.zenteno.android.fitman.helpers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import app.common.FitLog;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class JodaDateTimeConverter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {
    public static final String dateTimeLogTag = FitLog.buildTag("JodaDateTimeConverter");
    public static final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public DateTime deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        // The pattern has no zone, so the text is read in the default time zone.
        return formatter.parseDateTime(json.getAsString());
    }

    @Override
    public JsonElement serialize(DateTime src, Type srcType, JsonSerializationContext context
    ) {
        // Milliseconds and the zone are not printed, so a round trip loses them.
        final String timestamp = formatter.print(src);
        return new JsonPrimitive(timestamp);
    }

}

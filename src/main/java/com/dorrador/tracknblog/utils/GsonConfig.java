/*
 * Builds Gson instances that share their date handling. getBuilder registers adapters that write
 * Date and DateTime as ISO-8601 text and read either ISO text or epoch milliseconds.
 * buildDefaultJson adds Expose filtering and a factory for FeedItem and its subclasses. That
 * factory reads the item with Gson's regular adapter and then refills its action from the raw JSON
 * according to the action type.
 */
package com.dorrador.tracknblog.utils;

import com.dorrador.tracknblog.db.models.FeedItem;
import com.dorrador.tracknblog.db.models.FeedTrack;
import com.dorrador.tracknblog.db.models.News;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Gson set-ups: the API one (only @Expose fields) and a plain builder for local state. Both read
 * and write dates as ISO-8601 text.
 */
public class GsonConfig {

    /**
     * Prints the full date and time with milliseconds and the zone offset.
     */
    private static final DateTimeFormatter ISO_OUT = ISODateTimeFormat.dateTime();
    /**
     * withOffsetParsed keeps the offset written in the text as the result's zone instead of
     * converting to the device zone.
     */
    private static final DateTimeFormatter ISO_IN = ISODateTimeFormat.dateTimeParser().withOffsetParsed();

    /**
     * A new builder on every call, since callers add their own settings to it.
     */
    public static GsonBuilder getBuilder() {
        // nullSafe maps JSON null to Java null and back; the adapters below would otherwise
        // receive or be asked for null themselves.
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateAdapter().nullSafe())
                .registerTypeAdapter(DateTime.class, new DateTimeAdapter().nullSafe());
    }

    /**
     * The Gson for the REST API: only @Expose fields, and a feed item's "action" read as the
     * type its "action_type" names.
     */
    public static Gson buildDefaultJson() {
        return getBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapterFactory(new FeedItemAdapterFactory())
                .create();
    }

    /**
     * A JSON number is taken as epoch milliseconds, e.g. 0 is the start of 1970 UTC; any other
     * token must be an ISO string or parsing throws.
     */
    private static DateTime readDateTime(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NUMBER) {
            return new DateTime(in.nextLong());
        }
        return ISO_IN.parseDateTime(in.nextString());
    }

    private static class DateAdapter extends TypeAdapter<Date> {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            // The Date becomes a DateTime in the device's default zone, so its local offset is
            // written.
            out.value(ISO_OUT.print(new DateTime(value)));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            return readDateTime(in).toDate();
        }
    }

    private static class DateTimeAdapter extends TypeAdapter<DateTime> {
        @Override
        public void write(JsonWriter out, DateTime value) throws IOException {
            out.value(ISO_OUT.print(value));
        }

        @Override
        public DateTime read(JsonReader in) throws IOException {
            return readDateTime(in);
        }
    }

    private static class FeedItemAdapterFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
            // Returning null lets Gson fall back to its other adapters for every type that is not
            // a FeedItem.
            if (!FeedItem.class.isAssignableFrom(type.getRawType())) {
                return null;
            }
            // getDelegateAdapter skips this factory, so reading through the delegate does not call
            // back into this adapter.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            final TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    // The item is read into a tree first so the same JSON can be bound by the
                    // delegate and then searched for "action".
                    JsonElement element = elements.read(in);
                    T value = delegate.fromJsonTree(element);
                    if (value != null && element.isJsonObject()) {
                        FeedItem item = (FeedItem) value;
                        JsonObject object = element.getAsJsonObject();
                        JsonElement action = object.get("action");
                        // Only an object-valued action is rebuilt; for other action types, or
                        // non-object values, whatever the delegate produced stays.
                        if (action != null && action.isJsonObject()) {
                            if (FeedItem.TYPE_NEWS.equals(item.getActionType())) {
                                // Going through the same Gson applies the Expose rule and the date
                                // adapters to the action too.
                                item.setAction(gson.fromJson(action, News.class));
                            } else if (FeedItem.TYPE_TRAINING.equals(item.getActionType())) {
                                item.setAction(gson.fromJson(action, FeedTrack.class));
                            }
                        }
                    }
                    return value;
                }
            };
        }
    }
}

/*
 * Retrofit converter factory for body types that need no serialization. Request types assignable
 * to RequestBody pass through untouched. Responses declared as ResponseBody are handed over as
 * they are when the method has @Streaming and buffered otherwise. Void and Kotlin Unit responses
 * close the body and return an empty value. Any other type gets null, which makes Retrofit ask the
 * next factory.
 */
package app.http;

import kotlin.Unit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.Streaming;

/** Built-in converters. */
public final class BuiltInConverters extends Converter.Factory {

  /**
   * Cleared once the Kotlin Unit class turns out to be missing.
   */
  public boolean kotlinAvailable = true;

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                        Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    if (RequestBody.class.isAssignableFrom(Utils.getRawType(type))) {
      return IdentityBodyConverter.INSTANCE;
    }
    return null;
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                          Annotation[] annotations, Retrofit retrofit) {
    if (type == ResponseBody.class) {
      return Utils.isAnnotationPresent(annotations, Streaming.class)
          ? StreamingResponseConverter.INSTANCE : BufferedResponseConverter.INSTANCE;
    }
    if (type == Void.class) {
      return VoidResponseConverter.INSTANCE;
    }
    // The Unit.class reference sits inside the try because loading it throws NoClassDefFoundError
    // without the Kotlin runtime; after one failure, later lookups skip the attempt.
    if (kotlinAvailable) {
      try {
        if (type == Unit.class) {
          return UnitResponseConverter.INSTANCE;
        }
      } catch (NoClassDefFoundError ignored) {
        kotlinAvailable = false;
      }
    }
    return null;
  }

  public static final class IdentityBodyConverter implements Converter<RequestBody, RequestBody> {
    public static final IdentityBodyConverter INSTANCE = new IdentityBodyConverter();

    @Override public RequestBody convert(RequestBody value) {
      return value;
    }
  }

  public static final class StreamingResponseConverter implements Converter<ResponseBody, ResponseBody> {
    public static final StreamingResponseConverter INSTANCE = new StreamingResponseConverter();

    /**
     * The body stays open and unread, so the caller reads it lazily and must close it.
     */
    @Override public ResponseBody convert(ResponseBody value) {
      return value;
    }
  }

  public static final class ToStringConverter implements Converter<Object, String> {
    public static final ToStringConverter INSTANCE = new ToStringConverter();

    /**
     * Uses the value's own toString; a null value throws NullPointerException.
     */
    @Override public String convert(Object value) {
      return value.toString();
    }
  }

  public static final class BufferedResponseConverter implements Converter<ResponseBody, ResponseBody> {
    public static final BufferedResponseConverter INSTANCE = new BufferedResponseConverter();

    @Override public ResponseBody convert(ResponseBody value) throws IOException {
      try {
        // Buffer the entire body.
        return Utils.buffer(value);
      } finally {
        // The original body is closed after buffering, and also when buffering throws, so the
        // connection is released either way; the caller keeps only the buffered copy.
        value.close();
      }
    }
  }

  public static final class VoidResponseConverter implements Converter<ResponseBody, Void> {
    public static final VoidResponseConverter INSTANCE = new VoidResponseConverter();

    @Override public Void convert(ResponseBody value) {
      // Closing releases the connection; Void has no instances, so null is the only possible
      // result.
      value.close();
      return null;
    }
  }

  public static final class UnitResponseConverter implements Converter<ResponseBody, Unit> {
    public static final UnitResponseConverter INSTANCE = new UnitResponseConverter();

    @Override public Unit convert(ResponseBody value) {
      // The body is discarded and closed, and the shared Unit singleton stands in for the empty
      // result.
      value.close();
      return Unit.INSTANCE;
    }
  }
}

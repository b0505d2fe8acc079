/*
 * Checks the Retrofit glue in this package with one shared Retrofit instance that has only the
 * built-in converters. ServiceMethod.parseAnnotations turns a reflected method of the nested Api
 * interface into a service method, and invoke builds the Call whose request shows the resolved
 * HTTP method and URL. Bad return types fail at parse time. BuiltInConverters is queried directly
 * for the converter each body type gets.
 */
package app.http;

import static org.junit.Assert.*;

import java.lang.annotation.Annotation;

import kotlin.Unit;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import org.junit.Test;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public class HttpTest {

    /**
     * Each method covers one parse outcome: user resolves a path parameter, generic has a type
     * variable in its return type, and ping returns void.
     */
    interface Api {
        @Streaming @GET("users/{id}") Call<ResponseBody> user(@Path("id") String id);
        @GET("list") <T> Call<T> generic();
        @GET("ping") void ping();
    }

    /**
     * Retrofit requires the base URL to end in a slash, so relative paths such as users/{id} are
     * appended to it.
     */
    private final Retrofit retrofit = new Retrofit.Builder().baseUrl("http://example.test/").build();

    @Test
    public void serviceMethodHandsAWorkingCallToRetrofit() throws Exception {
        ServiceMethod<Call<ResponseBody>> method =
                ServiceMethod.parseAnnotations(retrofit, Api.class.getDeclaredMethod("user", String.class));
        // The single argument fills the {id} placeholder, so "7" turns the relative path into
        // users/7 under the base URL.
        Request request = method.invoke(new Object[]{"7"}).request();
        assertEquals("GET http://example.test/users/7", request.method() + " " + request.url());
    }

    @Test
    public void serviceMethodRejectsTypeVariablesAndVoid() throws Exception {
        assertMethodError("generic",
                "Method return type must not include a type variable or wildcard: retrofit2.Call<T>\n    for method Api.generic");
        assertMethodError("ping", "Service methods cannot return void.\n    for method Api.ping");
    }

    /**
     * Parses a no-argument Api method and expects the exact IllegalArgumentException message,
     * including the indented "for method" suffix.
     */
    private void assertMethodError(String name, String message) throws Exception {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> ServiceMethod.parseAnnotations(retrofit, Api.class.getDeclaredMethod(name)));
        assertEquals(message, e.getMessage());
    }

    @SuppressWarnings("unchecked")
    private Converter<ResponseBody, Object> response(Class<?> type, Annotation... annotations) {
        return (Converter<ResponseBody, Object>) new BuiltInConverters().responseBodyConverter(type, annotations, retrofit);
    }

    @Test
    public void bodyConvertersFollowTheType() throws Exception {
        Annotation[] none = {};
        BuiltInConverters converters = new BuiltInConverters();
        assertSame(BuiltInConverters.IdentityBodyConverter.INSTANCE,
                converters.requestBodyConverter(RequestBody.class, none, none, retrofit));
        // Null means the built-ins do not handle String, which leaves it to other converter
        // factories.
        assertNull(response(String.class));
        Annotation streaming = Api.class.getDeclaredMethod("user", String.class).getAnnotation(Streaming.class);
        ResponseBody body = ResponseBody.create(null, "hello");
        // With @Streaming the same instance comes back unread.
        assertSame(body, response(ResponseBody.class, streaming).convert(body));
        // Without @Streaming the body is read into memory, so it outlives the closed original.
        ResponseBody buffered = (ResponseBody) response(ResponseBody.class).convert(body);
        assertEquals("hello", buffered.string());
        // Void bodies convert to null, and Unit bodies convert to Kotlin's Unit singleton.
        assertNull(response(Void.class).convert(ResponseBody.create(null, "x")));
        assertSame(Unit.INSTANCE, response(Unit.class).convert(ResponseBody.create(null, "x")));
    }
}

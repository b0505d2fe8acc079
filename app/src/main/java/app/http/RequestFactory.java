/*
 * Reads a service method's annotations once and keeps the HTTP verb and path they give.
 * parseAnnotations walks every annotation on the method and maps each verb annotation it knows to
 * a name and a URL. It rejects the method through Utils.methodError when no verb annotation is
 * present, or when more than one is.
 */
package app.http;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import retrofit2.Retrofit;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.HTTP;
import retrofit2.http.OPTIONS;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * The HTTP method and relative URL a service method declares. Building the request itself is left
 * to Retrofit.
 */
final class RequestFactory {
  final Method method;
  final String httpMethod;
  final String relativeUrl;

  private RequestFactory(Method method, String httpMethod, String relativeUrl) {
    this.method = method;
    this.httpMethod = httpMethod;
    this.relativeUrl = relativeUrl;
  }

  /** Exactly one HTTP method annotation is required, e.g. @GET("users"). */
  static RequestFactory parseAnnotations(Retrofit retrofit, Method method) {
    String httpMethod = null;
    String relativeUrl = null;
    // Annotations that are not HTTP methods are skipped by the continue below. For @HTTP the verb
    // comes from its method() and the path from its path() rather than from value().
    for (Annotation annotation : method.getAnnotations()) {
      String found;
      String url;
      if (annotation instanceof GET) {
        found = "GET"; url = ((GET) annotation).value();
      } else if (annotation instanceof POST) {
        found = "POST"; url = ((POST) annotation).value();
      } else if (annotation instanceof PUT) {
        found = "PUT"; url = ((PUT) annotation).value();
      } else if (annotation instanceof DELETE) {
        found = "DELETE"; url = ((DELETE) annotation).value();
      } else if (annotation instanceof PATCH) {
        found = "PATCH"; url = ((PATCH) annotation).value();
      } else if (annotation instanceof HEAD) {
        found = "HEAD"; url = ((HEAD) annotation).value();
      } else if (annotation instanceof OPTIONS) {
        found = "OPTIONS"; url = ((OPTIONS) annotation).value();
      } else if (annotation instanceof HTTP) {
        found = ((HTTP) annotation).method(); url = ((HTTP) annotation).path();
      } else {
        continue;
      }
      // The check runs only once a second verb has been recognised. For example, @GET("a")
      // together with @POST("b") fails with "Found: GET and POST": the first verb kept, then the
      // one just found.
      if (httpMethod != null) {
        throw Utils.methodError(method, "Only one HTTP method is allowed. Found: %s and %s.", httpMethod, found);
      }
      httpMethod = found;
      relativeUrl = url;
    }
    // httpMethod is still null here only when no annotation matched, which includes a method with
    // no annotations at all.
    if (httpMethod == null) {
      throw Utils.methodError(method, "HTTP method annotation is required (e.g., @GET, @POST, etc.).");
    }
    return new RequestFactory(method, httpMethod, relativeUrl);
  }
}

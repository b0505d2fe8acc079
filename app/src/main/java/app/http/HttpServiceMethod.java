/*
 * Makes one service method callable by forwarding it to the invocation handler of Retrofit's proxy
 * for the method's declaring interface. parseAnnotations builds that proxy with retrofit.create,
 * the constructor reads its handler once, and invoke passes the stored method and the caller's
 * arguments straight to it.
 */
package app.http;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import retrofit2.Retrofit;

/**
 * Runs a service method through Retrofit's own implementation of the service interface, so the
 * call is built, adapted and converted by Retrofit.
 */
final class HttpServiceMethod<T> extends ServiceMethod<T> {
  final RequestFactory requestFactory;
  final Object service;
  final InvocationHandler handler;
  final Method method;

  private HttpServiceMethod(RequestFactory requestFactory, Object service, Method method) {
    this.requestFactory = requestFactory;
    this.service = service;
    // This relies on retrofit.create returning a java.lang.reflect.Proxy; for any other object
    // getInvocationHandler throws IllegalArgumentException.
    this.handler = Proxy.getInvocationHandler(service);
    this.method = method;
  }

  static <T> HttpServiceMethod<T> parseAnnotations(Retrofit retrofit, Method method,
      RequestFactory requestFactory) {
    Object service = retrofit.create(method.getDeclaringClass());
    return new HttpServiceMethod<>(requestFactory, service, method);
  }

  /** Unchecked errors from Retrofit pass through as they are; checked ones come wrapped. */
  @SuppressWarnings("unchecked")
  @Override public T invoke(Object[] args) {
    try {
      return (T) handler.invoke(service, method, args);
    } catch (RuntimeException | Error e) {
      throw e;
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }
}

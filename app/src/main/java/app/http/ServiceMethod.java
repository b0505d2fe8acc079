/*
 * Turns one service interface method into a call handler. Request annotations are parsed first,
 * and return types that are void or contain type variables or wildcards are rejected with a method
 * error. HttpServiceMethod then builds the handler, whose invoke runs each call.
 */
package app.http;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

import retrofit2.Retrofit;

public abstract class ServiceMethod<T> {
  public static <T> ServiceMethod<T> parseAnnotations(Retrofit retrofit, Method method) {
    RequestFactory requestFactory = RequestFactory.parseAnnotations(retrofit, method);

    Type returnType = method.getGenericReturnType();
    if (Utils.hasUnresolvableType(returnType)) {
      throw Utils.methodError(method, "Method return type must not include a type variable or wildcard: %s", returnType);
    }
    if (returnType == void.class) {
      throw Utils.methodError(method, "Service methods cannot return void.");
    }

    return HttpServiceMethod.parseAnnotations(retrofit, method, requestFactory);
  }

  public abstract T invoke(Object[] args);
}

/*
 * Static reflection and body helpers shared by the package's converters and service methods.
 * getRawType and hasUnresolvableType both recurse through the same five kinds of
 * java.lang.reflect.Type and throw IllegalArgumentException for anything else, null included.
 * buffer copies a response body into memory. methodError builds the exception that RequestFactory
 * throws for a badly annotated method.
 */
package app.http;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

import okhttp3.ResponseBody;
import okio.Buffer;

/** Type and body helpers for the converters and service methods. */
final class Utils {
  private Utils() {
  }

  /** The class behind a type, e.g. List for List<String>, String[] for T[] with T = String. */
  static Class<?> getRawType(Type type) {
    if (type instanceof Class<?>) {
      return (Class<?>) type;
    }
    if (type instanceof ParameterizedType) {
      return (Class<?>) ((ParameterizedType) type).getRawType();
    }
    if (type instanceof GenericArrayType) {
      Type componentType = ((GenericArrayType) type).getGenericComponentType();
      // An empty array of the raw component class is created only to read its class. For
      // List<String>[], the component List<String> gives List, so the result is List[].class.
      return java.lang.reflect.Array.newInstance(getRawType(componentType), 0).getClass();
    }
    if (type instanceof TypeVariable) {
      // Nothing narrower is known here than Object.
      return Object.class;
    }
    if (type instanceof WildcardType) {
      // Only the first upper bound is used. For ? extends Number that bound is Number; for ? super
      // Integer it is Object, the implicit upper bound.
      return getRawType(((WildcardType) type).getUpperBounds()[0]);
    }
    throw new IllegalArgumentException("Expected a Class, ParameterizedType, or GenericArrayType, but <"
        + type + "> is of type " + (type == null ? "null" : type.getClass().getName()));
  }

  static boolean isAnnotationPresent(Annotation[] annotations, Class<? extends Annotation> cls) {
    for (Annotation annotation : annotations) {
      if (cls.isInstance(annotation)) {
        return true;
      }
    }
    return false;
  }

  /** Reads the whole body into memory; the copy keeps the original's content type and length. */
  static ResponseBody buffer(ResponseBody body) throws IOException {
    Buffer buffer = new Buffer();
    // readAll drains the source to its end, so the original body is used up and only the returned
    // copy can be read afterwards.
    body.source().readAll(buffer);
    return ResponseBody.create(body.contentType(), body.contentLength(), buffer);
  }

  /** True when a type variable or wildcard occurs anywhere in the type. */
  static boolean hasUnresolvableType(Type type) {
    if (type instanceof Class<?>) {
      return false;
    }
    if (type instanceof ParameterizedType) {
      // For Map<String, List<T>> the check descends into List<T>, finds the variable T and returns
      // true. Map<String, Integer> gives false.
      for (Type typeArgument : ((ParameterizedType) type).getActualTypeArguments()) {
        if (hasUnresolvableType(typeArgument)) {
          return true;
        }
      }
      return false;
    }
    if (type instanceof GenericArrayType) {
      return hasUnresolvableType(((GenericArrayType) type).getGenericComponentType());
    }
    if (type instanceof TypeVariable || type instanceof WildcardType) {
      return true;
    }
    throw new IllegalArgumentException("Expected a Class, ParameterizedType, or GenericArrayType, but <"
        + type + "> is of type " + (type == null ? "null" : type.getClass().getName()));
  }

  /** The message is formatted with args and names the method, e.g. "... for method Api.list". */
  static RuntimeException methodError(Method method, String message, Object... args) {
    return new IllegalArgumentException(String.format(message, args)
        + "\n    for method " + method.getDeclaringClass().getSimpleName() + "." + method.getName());
  }
}

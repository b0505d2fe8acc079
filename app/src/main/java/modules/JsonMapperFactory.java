/*
 * Builds a JsonMapper through JsonModule on each get(), and fails with a NullPointerException if
 * the module returns null.
 */
package modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import json.JsonMapper;

/**
 * Dagger-style factory: provides the JsonMapper from the module each time get() is called.
 */
public final class JsonMapperFactory implements Factory<JsonMapper> {

    private final JsonModule module;

    public JsonMapperFactory(JsonModule module) {
        this.module = module;
    }

    @Override
    public JsonMapper get() {
        // Nothing is cached, so two injections of JsonMapper get two separate instances.
        return Preconditions.checkNotNull(module.provideJsonMapper(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static JsonMapperFactory create(JsonModule module) {
        return new JsonMapperFactory(module);
    }
}

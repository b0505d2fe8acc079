/*
 * Checks that ContextHolder exposes DefaultProvider and that FactorySelector.select returns the
 * fallback factory's provider when the first factory throws. This holds both for an Error such as
 * NoClassDefFoundError and for a RuntimeException.
 */
package app.config;

import static org.junit.Assert.assertSame;

import app.defaults.DefaultProvider;
import app.fallback.FallbackProvider;
import app.selection.FactorySelector;

import org.junit.Test;

public class ContextHolderTest {

    @Test
    public void defaultProviderComesFromTheFirstFactoryAndFallsBackWhenItFails() {
        assertSame(DefaultProvider.INSTANCE, ContextHolder.INSTANCE.getDEFAULT_PROVIDER());
        assertSame(FallbackProvider.INSTANCE, FactorySelector.INSTANCE.select(
                () -> { throw new NoClassDefFoundError("app/defaults/DefaultProvider"); }, FallbackFactory.INSTANCE));
        assertSame(FallbackProvider.INSTANCE, FactorySelector.INSTANCE.select(
                () -> { throw new IllegalStateException(); }, FallbackFactory.INSTANCE));
    }
}

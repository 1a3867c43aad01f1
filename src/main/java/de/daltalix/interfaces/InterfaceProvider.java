/*
 * Maps an interface class and a format string to a factory; getProvider returns a fresh instance
 * of the matching implementation.
 */
package de.daltalix.interfaces;

import de.daltalix.daltalix.junior.ParticipantsImportStreamFormatType;
import de.daltalix.interfaces.jtfo.ParticipantImportJTFO1_0;

import java.util.Map;
import java.util.function.Supplier;

/**
 * Hands out the implementation of an interface for a format, keyed by the XML value of the format.
 */
public class InterfaceProvider {

    /**
     * Map.of makes the map immutable, and each supplier builds a new instance on every call.
     */
    private static final Map<Class<?>, Map<String, Supplier<?>>> PROVIDERS = Map.of(
            APJExternalParticipantImportInterface.class,
            Map.of(ParticipantsImportStreamFormatType.JTFO_1_0.value(), ParticipantImportJTFO1_0::new));

    private InterfaceProvider() {
    }

    public static <T> T getProvider(Class<T> interfaceClass, String format) {
        // An unregistered interface falls back to an empty map. It and an unknown format both give
        // a null supplier, which leads to the exception below.
        Supplier<?> supplier = PROVIDERS.getOrDefault(interfaceClass, Map.of()).get(format);
        if (supplier == null) {
            throw new IllegalArgumentException("No " + interfaceClass.getSimpleName() + " for format " + format);
        }
        return interfaceClass.cast(supplier.get());
    }
}

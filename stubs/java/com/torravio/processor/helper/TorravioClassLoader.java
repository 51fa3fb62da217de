// Stand-in for the host framework: defines a class from uploaded bytecode.
package com.torravio.processor.helper;

import com.torravio.common.logger.TorravioLogger;

public final class TorravioClassLoader {

    private TorravioClassLoader() {
    }

    /**
     * The class of the bytecode, defined in a fresh loader whose parent is the context class
     * loader; null when the bytes cannot be defined (bad format, missing superclass).
     */
    public static Class load(byte[] bytes) {
        try {
            return new ByteLoader(Thread.currentThread().getContextClassLoader()).define(bytes);
        } catch (LinkageError e) {
            TorravioLogger.getLogger().warn("No se pudo cargar la clase", e);
            return null;
        }
    }

    private static final class ByteLoader extends ClassLoader {

        ByteLoader(ClassLoader parent) {
            super(parent);
        }

        Class<?> define(byte[] bytes) {
            return defineClass(null, bytes, 0, bytes.length);
        }
    }
}

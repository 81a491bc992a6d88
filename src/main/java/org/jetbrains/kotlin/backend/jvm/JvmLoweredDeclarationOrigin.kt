package org.jetbrains.kotlin.backend.jvm

import org.jetbrains.kotlin.ir.declarations.IrDeclarationOrigin

/** Origins of the declarations that the JVM lowerings create. */
enum class JvmLoweredDeclarationOrigin : IrDeclarationOrigin {
    /** A function of a multifile facade class that calls the same function in one of its parts. */
    MULTIFILE_BRIDGE
}

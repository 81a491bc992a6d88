// Stand-in for the host compiler's common IR helpers.
package org.jetbrains.kotlin.backend.common.ir

import org.jetbrains.kotlin.ir.expressions.IrFunctionReference

/** True when the reference refers to a suspend function. */
val IrFunctionReference.isSuspend: Boolean
    get() = symbol.owner.isSuspend

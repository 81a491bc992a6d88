package org.jetbrains.kotlin.backend.jvm.lower

import org.jetbrains.kotlin.ir.declarations.IrFunction
import org.jetbrains.kotlin.ir.expressions.IrFunctionReference

/** The lowering that turns suspend lambdas into continuation classes; here only the record it keeps of them. */
class AddContinuationLowering {
    /** A suspend lambda: its function, the number of its parameters, and the reference that creates it. */
    class SuspendLambdaInfo(val function: IrFunction, val arity: Int, val reference: IrFunctionReference)
}

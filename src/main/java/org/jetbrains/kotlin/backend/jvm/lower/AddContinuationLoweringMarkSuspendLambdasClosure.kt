/*
 * Walks the IR tree to sort lambdas into two shared collections. A call to an inline function
 * records the lambdas it receives in inlineLambdas before its children are visited. Function
 * references are checked after their own children. Only suspend references with LAMBDA origin that
 * were not recorded as inline reach suspendLambdas.
 */
package org.jetbrains.kotlin.backend.jvm.lower

import org.jetbrains.kotlin.backend.common.ir.isSuspend
import org.jetbrains.kotlin.backend.jvm.codegen.isInlineIrBlock
import org.jetbrains.kotlin.ir.IrElement
import org.jetbrains.kotlin.ir.expressions.IrBlock
import org.jetbrains.kotlin.ir.expressions.IrCall
import org.jetbrains.kotlin.ir.expressions.IrCallableReference
import org.jetbrains.kotlin.ir.expressions.IrFunctionReference
import org.jetbrains.kotlin.ir.expressions.IrStatementOrigin
import org.jetbrains.kotlin.ir.types.IrSimpleType
import org.jetbrains.kotlin.ir.visitors.IrElementVisitorVoid
import org.jetbrains.kotlin.ir.visitors.acceptChildrenVoid

// Collects lambdas passed to inline functions into inlineLambdas, and adds information about
// every other suspend lambda to suspendLambdas.
class AddContinuationLoweringMarkSuspendLambdasClosure(
    private val inlineLambdas: MutableSet<IrFunctionReference>,
    private val suspendLambdas: ArrayList<AddContinuationLowering.SuspendLambdaInfo>
) : IrElementVisitorVoid {
    override fun visitElement(element: IrElement) = element.acceptChildrenVoid(this)

    override fun visitCall(expression: IrCall) {
        val function = expression.symbol.owner
        if (function.isInline) {
            for (i in 0 until expression.valueArgumentsCount) {
                // Noinline arguments are left unrecorded, so a suspend lambda passed there can
                // still be added to suspendLambdas.
                if (function.valueParameters[i].isNoinline) continue
                expression.getValueArgument(i)?.let {
                    if (it is IrBlock && it.isInlineIrBlock()) {
                        assert(it !is IrCallableReference) { "callable references should be lowered to function references" }
                        // single() throws unless the block holds exactly one function reference.
                        inlineLambdas.add(it.statements.filterIsInstance<IrFunctionReference>().single())
                    }
                }
            }
        }
        // Visiting children after recording ensures visitFunctionReference already sees these
        // lambdas in inlineLambdas.
        expression.acceptChildrenVoid(this)
    }

    override fun visitFunctionReference(expression: IrFunctionReference) {
        // Children go first, so nested suspend lambdas are added before the enclosing one.
        expression.acceptChildrenVoid(this)
        if (expression.isSuspend && expression !in inlineLambdas && expression.origin == IrStatementOrigin.LAMBDA) {
            // The arity excludes the last type argument, the return type; for example, (A, B) -> R
            // has three arguments and arity 2.
            suspendLambdas.add(
                AddContinuationLowering.SuspendLambdaInfo(
                    expression.symbol.owner,
                    (expression.type as IrSimpleType).arguments.size - 1,
                    expression
                )
            )
        }
    }
}

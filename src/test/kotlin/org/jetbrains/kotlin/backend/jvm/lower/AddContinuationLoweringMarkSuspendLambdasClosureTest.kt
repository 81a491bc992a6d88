/*
 * Walks a file holding the inline function run and a caller built from the given statements with
 * the marking closure. It then checks which lambda references were collected as inline, and which
 * were recorded as suspend lambdas together with their function and arity.
 */
package org.jetbrains.kotlin.backend.jvm.lower

import example.call
import example.function
import example.lambda
import example.unitType
import org.jetbrains.kotlin.ir.IrStatement
import org.jetbrains.kotlin.ir.declarations.IrFile
import org.jetbrains.kotlin.ir.declarations.IrSimpleFunction
import org.jetbrains.kotlin.ir.declarations.IrValueParameter
import org.jetbrains.kotlin.ir.expressions.IrBlock
import org.jetbrains.kotlin.ir.expressions.IrFunctionReference
import org.jetbrains.kotlin.ir.types.IrSimpleType
import org.jetbrains.kotlin.ir.visitors.acceptChildrenVoid
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class AddContinuationLoweringMarkSuspendLambdasClosureTest {
    private val inlineLambdas = HashSet<IrFunctionReference>()
    private val suspendLambdas = ArrayList<AddContinuationLowering.SuspendLambdaInfo>()
    private val run = IrSimpleFunction("run", listOf(IrValueParameter(), IrValueParameter(isNoinline = true)), isInline = true)

    /**
     * lambda() puts the reference second in its block.
     */
    private val IrBlock.reference get() = statements[1] as IrFunctionReference

    private fun mark(vararg statements: IrStatement) = IrFile(mutableListOf(run, function("caller", *statements)))
        .acceptChildrenVoid(AddContinuationLoweringMarkSuspendLambdasClosure(inlineLambdas, suspendLambdas))

    @Test
    fun `lambdas passed to inline parameters are collected, other suspend lambdas are recorded with their arity`() {
        val nested = lambda("nested")
        val inlined = lambda("inlined", nested)
        val noinline = lambda("noinline", parameters = 2)

        // inlined goes to run's plain parameter, and noinline goes to its noinline one.
        mark(call(run, inlined, noinline))

        // Only the outer lambda counts as inline; nested, which sits inside it, does not.
        assertEquals(setOf(inlined.reference), inlineLambdas)
        // The order follows the walk: the subtree in slot 0, which holds nested, is visited before
        // slot 1.
        assertEquals(listOf(nested.reference, noinline.reference), suspendLambdas.map { it.reference })
        assertEquals(listOf("nested", "noinline"), suspendLambdas.map { it.function.name })
        assertEquals(listOf(0, 2), suspendLambdas.map { it.arity })
    }

    @Test
    fun `a lambda that is not suspend and a suspend reference that is not a lambda are in neither`() {
        val fetch = function("fetch", isSuspend = true)

        // Neither case qualifies: one is a lambda with isSuspend false, and the other is a suspend
        // reference whose origin is null rather than LAMBDA.
        mark(lambda("plain", isSuspend = false), IrFunctionReference(0, 0, IrSimpleType(listOf(unitType)), fetch.symbol, null))

        assertTrue(inlineLambdas.isEmpty())
        assertTrue(suspendLambdas.isEmpty())
    }
}

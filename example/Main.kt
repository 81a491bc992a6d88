// Does the host compiler's part: builds small IR files with the stand-in and runs the lowerings on them.
package example

import org.jetbrains.kotlin.backend.jvm.JvmLoweredDeclarationOrigin
import org.jetbrains.kotlin.backend.jvm.lower.AddContinuationLowering
import org.jetbrains.kotlin.backend.jvm.lower.AddContinuationLoweringMarkSuspendLambdasClosure
import org.jetbrains.kotlin.backend.jvm.lower.UpdateFunctionCallSites
import org.jetbrains.kotlin.ir.IrElement
import org.jetbrains.kotlin.ir.IrStatement
import org.jetbrains.kotlin.ir.declarations.IrDeclarationOrigin
import org.jetbrains.kotlin.ir.declarations.IrFile
import org.jetbrains.kotlin.ir.declarations.IrFunction
import org.jetbrains.kotlin.ir.declarations.IrSimpleFunction
import org.jetbrains.kotlin.ir.declarations.IrValueParameter
import org.jetbrains.kotlin.ir.expressions.IrBlock
import org.jetbrains.kotlin.ir.expressions.IrBlockBody
import org.jetbrains.kotlin.ir.expressions.IrCall
import org.jetbrains.kotlin.ir.expressions.IrExpression
import org.jetbrains.kotlin.ir.expressions.IrFunctionReference
import org.jetbrains.kotlin.ir.expressions.IrStatementOrigin
import org.jetbrains.kotlin.ir.expressions.impl.IrCallImpl
import org.jetbrains.kotlin.ir.types.IrSimpleType
import org.jetbrains.kotlin.ir.visitors.IrElementVisitorVoid
import org.jetbrains.kotlin.ir.visitors.acceptChildrenVoid

/**
 * Shared type: every call() node gets it as its type, and every lambda() type ends with it.
 */
internal val unitType = IrSimpleType()

/**
 * IrBlockBody needs a mutable list because transformChildren rewrites its statements in place with
 * replaceAll, so the vararg array is copied into one. Since statements is a vararg, the later
 * arguments must be passed by name.
 */
internal fun function(
    name: String,
    vararg statements: IrStatement,
    parameters: Int = 0,
    origin: IrDeclarationOrigin = IrDeclarationOrigin.DEFINED,
    isSuspend: Boolean = false
) = IrSimpleFunction(
    name, List(parameters) { IrValueParameter() }, IrBlockBody(statements.toMutableList()), origin, isSuspend = isSuspend
)

/**
 * The call has one argument slot per parameter of function. Passing more arguments than the
 * function has parameters fails with an index out of bounds, and passing fewer leaves the
 * remaining slots null.
 */
internal fun call(function: IrFunction, vararg arguments: IrExpression?, receiver: IrExpression? = null) =
    IrCallImpl(0, 0, unitType, function.symbol).apply {
        arguments.forEachIndexed(::putValueArgument)
        extensionReceiver = receiver
    }

/** A lambda literal: a block of its function and a LAMBDA reference to it, typed by its parameter and return types. */
internal fun lambda(name: String, vararg statements: IrStatement, parameters: Int = 0, isSuspend: Boolean = true): IrBlock {
    val lambdaFunction = function(name, *statements, parameters = parameters, isSuspend = isSuspend)
    // The type takes one fresh type per parameter and then unitType, so a two-parameter lambda has
    // a type with three arguments.
    val type = IrSimpleType(List(parameters) { IrSimpleType() } + unitType)
    val reference = IrFunctionReference(0, 0, type, lambdaFunction.symbol, IrStatementOrigin.LAMBDA)
    // The function comes first and the reference second, and the tests read the reference back as
    // statements[1].
    return IrBlock(0, 0, type, IrStatementOrigin.LAMBDA, mutableListOf(lambdaFunction, reference))
}

/** The functions that the calls in [function]'s body call, in the order met, leaving out nested functions. */
internal fun calledNames(function: IrFunction): List<String> {
    val names = ArrayList<String>()
    function.body?.acceptChildrenVoid(object : IrElementVisitorVoid {
        override fun visitElement(element: IrElement) {
            // Nested functions, such as local functions and the functions inside lambda blocks,
            // are skipped along with their whole bodies.
            if (element !is IrFunction) element.acceptChildrenVoid(this)
        }

        override fun visitCall(expression: IrCall) {
            // The name is recorded before the children are walked, and children go receiver first,
            // then argument slots in order. So call(old, call(old), receiver = call(old)) lists
            // old three times, outermost first.
            names += expression.symbol.owner.name
            expression.acceptChildrenVoid(this)
        }
    })
    return names
}

fun main() {
    redirectCallSites()
    markSuspendLambdas()
}

private fun redirectCallSites() {
    val old = function("old", parameters = 1)
    val new = function("new", parameters = 1)
    val log = function("log", parameters = 1)
    // UpdateFunctionCallSitesTest expects these calls to read new, new, new, log, new after the
    // lowering.
    val user = function("user", call(old, call(old), receiver = call(old)), call(log, call(old)))
    // local is not a declaration of the file; it is reached only as a statement in bridge's body.
    val local = function("local", call(old))
    // calledNames skips local, so bridge's printed line shows only bridge's own call, and local
    // gets a line of its own.
    val bridge = function("bridge", call(old), local, origin = JvmLoweredDeclarationOrigin.MULTIFILE_BRIDGE)
    UpdateFunctionCallSites(mapOf(old to new)).lower(IrFile(mutableListOf(old, new, log, user, bridge)))
    println("Calls after UpdateFunctionCallSites (old -> new):")
    for (f in listOf(user, bridge, local)) println("  ${f.name} calls ${calledNames(f).joinToString()}")
}

private fun markSuspendLambdas() {
    // A bodiless inline call target whose first parameter is plain and whose second is noinline.
    val run = IrSimpleFunction("run", listOf(IrValueParameter(), IrValueParameter(isNoinline = true)), isInline = true)
    val fetch = function("fetch", isSuspend = true)
    // These are the same shapes the marking test uses: inline and noinline lambda arguments, a
    // nested lambda, a free two-parameter lambda, a non-suspend lambda and a suspend reference
    // with no origin.
    val caller = function(
        "caller",
        call(run, lambda("inlined", lambda("nested")), lambda("kept", parameters = 1)),
        lambda("free", parameters = 2),
        lambda("plain", isSuspend = false),
        IrFunctionReference(0, 0, IrSimpleType(listOf(unitType)), fetch.symbol, null)
    )
    // IrFunctionReference does not override equals, so this set compares references by identity.
    val inlineLambdas = HashSet<IrFunctionReference>()
    val suspendLambdas = ArrayList<AddContinuationLowering.SuspendLambdaInfo>()
    IrFile(mutableListOf(run, fetch, caller))
        .acceptChildrenVoid(AddContinuationLoweringMarkSuspendLambdasClosure(inlineLambdas, suspendLambdas))
    println("Inline lambdas: ${inlineLambdas.joinToString { it.symbol.owner.name }}")
    println("Suspend lambdas: ${suspendLambdas.joinToString { "${it.function.name} (arity ${it.arity})" }}")
}

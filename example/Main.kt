// Does the host compiler's part: builds small IR files with the stand-in and runs the lowerings on them.
package example

import org.jetbrains.kotlin.backend.jvm.JvmLoweredDeclarationOrigin
import org.jetbrains.kotlin.backend.jvm.lower.UpdateFunctionCallSites
import org.jetbrains.kotlin.ir.IrElement
import org.jetbrains.kotlin.ir.IrStatement
import org.jetbrains.kotlin.ir.declarations.IrDeclarationOrigin
import org.jetbrains.kotlin.ir.declarations.IrFile
import org.jetbrains.kotlin.ir.declarations.IrFunction
import org.jetbrains.kotlin.ir.declarations.IrSimpleFunction
import org.jetbrains.kotlin.ir.declarations.IrValueParameter
import org.jetbrains.kotlin.ir.expressions.IrBlockBody
import org.jetbrains.kotlin.ir.expressions.IrCall
import org.jetbrains.kotlin.ir.expressions.IrExpression
import org.jetbrains.kotlin.ir.expressions.impl.IrCallImpl
import org.jetbrains.kotlin.ir.types.IrSimpleType
import org.jetbrains.kotlin.ir.visitors.IrElementVisitorVoid
import org.jetbrains.kotlin.ir.visitors.acceptChildrenVoid

internal val unitType = IrSimpleType()

internal fun function(
    name: String,
    vararg statements: IrStatement,
    parameters: Int = 0,
    origin: IrDeclarationOrigin = IrDeclarationOrigin.DEFINED
) = IrSimpleFunction(name, List(parameters) { IrValueParameter() }, IrBlockBody(statements.toMutableList()), origin)

internal fun call(function: IrFunction, vararg arguments: IrExpression?, receiver: IrExpression? = null) =
    IrCallImpl(0, 0, unitType, function.symbol).apply {
        arguments.forEachIndexed(::putValueArgument)
        extensionReceiver = receiver
    }

/** The functions that the calls in [function]'s body call, in the order met, leaving out nested functions. */
internal fun calledNames(function: IrFunction): List<String> {
    val names = ArrayList<String>()
    function.body?.acceptChildrenVoid(object : IrElementVisitorVoid {
        override fun visitElement(element: IrElement) {
            if (element !is IrFunction) element.acceptChildrenVoid(this)
        }

        override fun visitCall(expression: IrCall) {
            names += expression.symbol.owner.name
            expression.acceptChildrenVoid(this)
        }
    })
    return names
}

fun main() {
    val old = function("old", parameters = 1)
    val new = function("new", parameters = 1)
    val log = function("log", parameters = 1)
    val user = function("user", call(old, call(old), receiver = call(old)), call(log, call(old)))
    val local = function("local", call(old))
    val bridge = function("bridge", call(old), local, origin = JvmLoweredDeclarationOrigin.MULTIFILE_BRIDGE)
    UpdateFunctionCallSites(mapOf(old to new)).lower(IrFile(mutableListOf(old, new, log, user, bridge)))
    println("Calls after UpdateFunctionCallSites (old -> new):")
    for (f in listOf(user, bridge, local)) println("  ${f.name} calls ${calledNames(f).joinToString()}")
}

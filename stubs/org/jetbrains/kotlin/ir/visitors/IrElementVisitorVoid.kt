// Stand-in for the host compiler's IR visitor without data or result.
package org.jetbrains.kotlin.ir.visitors

import org.jetbrains.kotlin.ir.IrElement
import org.jetbrains.kotlin.ir.expressions.IrCall
import org.jetbrains.kotlin.ir.expressions.IrFunctionReference

interface IrElementVisitorVoid {
    fun visitElement(element: IrElement)

    fun visitCall(expression: IrCall) = visitElement(expression)

    fun visitFunctionReference(expression: IrFunctionReference) = visitElement(expression)
}

/** Visits each child of this element with [visitor], each by the visit method of its own kind. */
fun IrElement.acceptChildrenVoid(visitor: IrElementVisitorVoid) = transformChildren(object : IrElementTransformer<Nothing?> {
    override fun visitElement(element: IrElement, data: Nothing?) = element.also(visitor::visitElement)

    override fun visitCall(expression: IrCall, data: Nothing?) = expression.also(visitor::visitCall)

    override fun visitFunctionReference(expression: IrFunctionReference, data: Nothing?) =
        expression.also(visitor::visitFunctionReference)
}, null)

// Stand-in for the host compiler's call node: one empty argument slot per value parameter of the function it calls.
package org.jetbrains.kotlin.ir.expressions.impl

import org.jetbrains.kotlin.ir.declarations.IrFunctionSymbol
import org.jetbrains.kotlin.ir.expressions.IrCall
import org.jetbrains.kotlin.ir.expressions.IrExpression
import org.jetbrains.kotlin.ir.types.IrType

class IrCallImpl(
    override val startOffset: Int,
    override val endOffset: Int,
    override val type: IrType,
    override val symbol: IrFunctionSymbol
) : IrCall() {
    override val valueArguments = arrayOfNulls<IrExpression>(symbol.owner.valueParameters.size)
}

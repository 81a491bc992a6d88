// Stand-in for the host compiler's IR expressions and bodies.
package org.jetbrains.kotlin.ir.expressions

import org.jetbrains.kotlin.ir.IrElement
import org.jetbrains.kotlin.ir.IrStatement
import org.jetbrains.kotlin.ir.declarations.IrFunctionSymbol
import org.jetbrains.kotlin.ir.types.IrType
import org.jetbrains.kotlin.ir.visitors.IrElementTransformer

interface IrStatementOrigin {
    object LAMBDA : IrStatementOrigin
}

private fun <D> MutableList<IrStatement>.transformAll(transformer: IrElementTransformer<D>, data: D) =
    replaceAll { it.transform(transformer, data) as IrStatement }

abstract class IrBody : IrElement

class IrBlockBody(val statements: MutableList<IrStatement>) : IrBody() {
    override fun <D> transform(transformer: IrElementTransformer<D>, data: D) = transformer.visitBlockBody(this, data)

    override fun <D> transformChildren(transformer: IrElementTransformer<D>, data: D) = statements.transformAll(transformer, data)
}

abstract class IrExpression : IrStatement {
    abstract val startOffset: Int
    abstract val endOffset: Int
    abstract val type: IrType

    abstract override fun <D> transform(transformer: IrElementTransformer<D>, data: D): IrExpression
}

abstract class IrContainerExpression : IrExpression()

class IrBlock(
    override val startOffset: Int,
    override val endOffset: Int,
    override val type: IrType,
    val origin: IrStatementOrigin?,
    val statements: MutableList<IrStatement>
) : IrContainerExpression() {
    override fun <D> transform(transformer: IrElementTransformer<D>, data: D) = transformer.visitBlock(this, data)

    override fun <D> transformChildren(transformer: IrElementTransformer<D>, data: D) = statements.transformAll(transformer, data)
}

abstract class IrDeclarationReference : IrExpression()

/** A call or reference with an extension receiver, one slot per value argument, and type arguments by position. */
abstract class IrMemberAccessExpression : IrDeclarationReference() {
    var extensionReceiver: IrExpression? = null
    val typeArguments = ArrayList<IrType?>()
    protected abstract val valueArguments: Array<IrExpression?>
    val valueArgumentsCount get() = valueArguments.size

    fun getValueArgument(index: Int) = valueArguments[index]

    fun putValueArgument(index: Int, valueArgument: IrExpression?) {
        valueArguments[index] = valueArgument
    }

    /**
     * This stub has no dispatch receiver. The Kotlin compiler's member access also has one and
     * transforms it before the extension receiver and the value arguments.
     */
    override fun <D> transformChildren(transformer: IrElementTransformer<D>, data: D) {
        extensionReceiver = extensionReceiver?.transform(transformer, data)
        valueArguments.indices.forEach { putValueArgument(it, getValueArgument(it)?.transform(transformer, data)) }
    }
}

/** Puts the type arguments of [other] at the same positions in this access. */
fun IrMemberAccessExpression.copyTypeArgumentsFrom(other: IrMemberAccessExpression) {
    typeArguments.clear()
    typeArguments.addAll(other.typeArguments)
}

abstract class IrFunctionAccessExpression : IrMemberAccessExpression()

abstract class IrCall : IrFunctionAccessExpression() {
    abstract val symbol: IrFunctionSymbol

    override fun <D> transform(transformer: IrElementTransformer<D>, data: D) = transformer.visitCall(this, data) as IrExpression
}

abstract class IrCallableReference : IrMemberAccessExpression()

class IrFunctionReference(
    override val startOffset: Int,
    override val endOffset: Int,
    override val type: IrType,
    val symbol: IrFunctionSymbol,
    val origin: IrStatementOrigin?
) : IrCallableReference() {
    override val valueArguments = arrayOfNulls<IrExpression>(symbol.owner.valueParameters.size)

    override fun <D> transform(transformer: IrElementTransformer<D>, data: D) =
        transformer.visitFunctionReference(this, data) as IrExpression
}

abstract class IrExpressionBody : IrBody()
abstract class IrSyntheticBody : IrBody()
abstract class IrBranch : IrElement
abstract class IrElseBranch : IrBranch()
abstract class IrCatch : IrElement
abstract class IrSpreadElement : IrElement
abstract class IrComposite : IrContainerExpression()
abstract class IrBreakContinue : IrExpression()
abstract class IrBreak : IrBreakContinue()
abstract class IrContinue : IrBreakContinue()
abstract class IrConstructorCall : IrFunctionAccessExpression()
abstract class IrDelegatingConstructorCall : IrFunctionAccessExpression()
abstract class IrEnumConstructorCall : IrFunctionAccessExpression()
abstract class IrPropertyReference : IrCallableReference()
abstract class IrLocalDelegatedPropertyReference : IrCallableReference()
abstract class IrClassReference : IrDeclarationReference()
abstract class IrConst<T> : IrExpression()
abstract class IrLoop : IrExpression()
abstract class IrDoWhileLoop : IrLoop()
abstract class IrWhileLoop : IrLoop()
abstract class IrDynamicExpression : IrExpression()
abstract class IrDynamicMemberExpression : IrDynamicExpression()
abstract class IrDynamicOperatorExpression : IrDynamicExpression()
abstract class IrErrorExpression : IrExpression()
abstract class IrErrorCallExpression : IrErrorExpression()
abstract class IrFieldAccessExpression : IrDeclarationReference()
abstract class IrGetField : IrFieldAccessExpression()
abstract class IrSetField : IrFieldAccessExpression()
abstract class IrGetSingletonValue : IrDeclarationReference()
abstract class IrGetEnumValue : IrGetSingletonValue()
abstract class IrGetObjectValue : IrGetSingletonValue()
abstract class IrValueAccessExpression : IrDeclarationReference()
abstract class IrGetValue : IrValueAccessExpression()
abstract class IrSetVariable : IrValueAccessExpression()
abstract class IrFunctionExpression : IrExpression()
abstract class IrGetClass : IrExpression()
abstract class IrInstanceInitializerCall : IrExpression()
abstract class IrReturn : IrExpression()
abstract class IrStringConcatenation : IrExpression()
abstract class IrSuspendableExpression : IrExpression()
abstract class IrSuspensionPoint : IrExpression()
abstract class IrThrow : IrExpression()
abstract class IrTry : IrExpression()
abstract class IrTypeOperatorCall : IrExpression()
abstract class IrVararg : IrExpression()
abstract class IrWhen : IrExpression()

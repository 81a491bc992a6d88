// Stand-in for the host compiler's IR declarations, with the function symbol and the declaration origin.
package org.jetbrains.kotlin.ir.declarations

import org.jetbrains.kotlin.ir.IrElement
import org.jetbrains.kotlin.ir.IrStatement
import org.jetbrains.kotlin.ir.expressions.IrBody
import org.jetbrains.kotlin.ir.visitors.IrElementTransformer

interface IrDeclarationOrigin {
    object DEFINED : IrDeclarationOrigin
}

class IrFunctionSymbol(val owner: IrFunction)

abstract class IrDeclaration : IrStatement

abstract class IrPackageFragment : IrElement

class IrFile(val declarations: MutableList<IrDeclaration>) : IrPackageFragment() {
    override fun <D> transform(transformer: IrElementTransformer<D>, data: D): IrFile = transformer.visitFile(this, data)

    override fun <D> transformChildren(transformer: IrElementTransformer<D>, data: D) =
        declarations.replaceAll { it.transform(transformer, data) as IrDeclaration }
}

abstract class IrFunction : IrDeclaration() {
    abstract val name: String
    abstract val origin: IrDeclarationOrigin
    abstract val isInline: Boolean
    abstract val isSuspend: Boolean
    abstract val valueParameters: List<IrValueParameter>
    abstract var body: IrBody?
    val symbol = IrFunctionSymbol(this)

    /**
     * Only the body is transformed here. The Kotlin compiler's IrFunction also transforms its type
     * parameters, receiver parameters and value parameters, so in this stub no transformer reaches
     * a value parameter.
     */
    override fun <D> transformChildren(transformer: IrElementTransformer<D>, data: D) {
        body = body?.transform(transformer, data) as IrBody?
    }
}

class IrSimpleFunction(
    override val name: String,
    override val valueParameters: List<IrValueParameter> = emptyList(),
    override var body: IrBody? = null,
    override val origin: IrDeclarationOrigin = IrDeclarationOrigin.DEFINED,
    override val isInline: Boolean = false,
    override val isSuspend: Boolean = false
) : IrFunction() {
    override fun <D> transform(transformer: IrElementTransformer<D>, data: D) = transformer.visitSimpleFunction(this, data)
}

class IrValueParameter(val isNoinline: Boolean = false) : IrDeclaration() {
    override fun <D> transform(transformer: IrElementTransformer<D>, data: D) = transformer.visitValueParameter(this, data)
}

abstract class IrModuleFragment : IrElement
abstract class IrExternalPackageFragment : IrPackageFragment()
abstract class IrConstructor : IrFunction()
abstract class IrAnonymousInitializer : IrDeclaration()
abstract class IrClass : IrDeclaration()
abstract class IrEnumEntry : IrDeclaration()
abstract class IrErrorDeclaration : IrDeclaration()
abstract class IrField : IrDeclaration()
abstract class IrLocalDelegatedProperty : IrDeclaration()
abstract class IrProperty : IrDeclaration()
abstract class IrScript : IrDeclaration()
abstract class IrTypeAlias : IrDeclaration()
abstract class IrTypeParameter : IrDeclaration()
abstract class IrVariable : IrDeclaration()

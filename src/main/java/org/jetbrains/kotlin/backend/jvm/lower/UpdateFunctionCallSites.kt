/*
 * Redirects calls to functions that have a registered replacement: it walks each file's IR and
 * rebuilds every matching IrCall so that it targets the mapped function. The rebuilt call reuses
 * the original call's offsets, type, type arguments, extension receiver and value arguments. The
 * transformer's data value carries the nearest enclosing function declaration: visitFunction swaps
 * it in, and visitCall reads it to leave calls inside functions of origin MULTIFILE_BRIDGE
 * pointing at their original targets. The map is supplied at construction and only read, and the
 * long run of overrides at the end forwards the incoming data unchanged, so only visitFunction and
 * visitCall change how the walk behaves.
 */
package org.jetbrains.kotlin.backend.jvm.lower

import org.jetbrains.kotlin.backend.common.FileLoweringPass
import org.jetbrains.kotlin.backend.jvm.JvmLoweredDeclarationOrigin
import org.jetbrains.kotlin.ir.IrElement
import org.jetbrains.kotlin.ir.IrStatement
import org.jetbrains.kotlin.ir.declarations.IrAnonymousInitializer
import org.jetbrains.kotlin.ir.declarations.IrClass
import org.jetbrains.kotlin.ir.declarations.IrConstructor
import org.jetbrains.kotlin.ir.declarations.IrDeclaration
import org.jetbrains.kotlin.ir.declarations.IrEnumEntry
import org.jetbrains.kotlin.ir.declarations.IrErrorDeclaration
import org.jetbrains.kotlin.ir.declarations.IrExternalPackageFragment
import org.jetbrains.kotlin.ir.declarations.IrField
import org.jetbrains.kotlin.ir.declarations.IrFile
import org.jetbrains.kotlin.ir.declarations.IrFunction
import org.jetbrains.kotlin.ir.declarations.IrLocalDelegatedProperty
import org.jetbrains.kotlin.ir.declarations.IrModuleFragment
import org.jetbrains.kotlin.ir.declarations.IrPackageFragment
import org.jetbrains.kotlin.ir.declarations.IrProperty
import org.jetbrains.kotlin.ir.declarations.IrScript
import org.jetbrains.kotlin.ir.declarations.IrSimpleFunction
import org.jetbrains.kotlin.ir.declarations.IrTypeAlias
import org.jetbrains.kotlin.ir.declarations.IrTypeParameter
import org.jetbrains.kotlin.ir.declarations.IrValueParameter
import org.jetbrains.kotlin.ir.declarations.IrVariable
import org.jetbrains.kotlin.ir.expressions.IrBlock
import org.jetbrains.kotlin.ir.expressions.IrBlockBody
import org.jetbrains.kotlin.ir.expressions.IrBody
import org.jetbrains.kotlin.ir.expressions.IrBranch
import org.jetbrains.kotlin.ir.expressions.IrBreak
import org.jetbrains.kotlin.ir.expressions.IrBreakContinue
import org.jetbrains.kotlin.ir.expressions.IrCall
import org.jetbrains.kotlin.ir.expressions.IrCallableReference
import org.jetbrains.kotlin.ir.expressions.IrCatch
import org.jetbrains.kotlin.ir.expressions.IrClassReference
import org.jetbrains.kotlin.ir.expressions.IrComposite
import org.jetbrains.kotlin.ir.expressions.IrConst
import org.jetbrains.kotlin.ir.expressions.IrConstructorCall
import org.jetbrains.kotlin.ir.expressions.IrContainerExpression
import org.jetbrains.kotlin.ir.expressions.IrContinue
import org.jetbrains.kotlin.ir.expressions.IrDeclarationReference
import org.jetbrains.kotlin.ir.expressions.IrDelegatingConstructorCall
import org.jetbrains.kotlin.ir.expressions.IrDoWhileLoop
import org.jetbrains.kotlin.ir.expressions.IrDynamicExpression
import org.jetbrains.kotlin.ir.expressions.IrDynamicMemberExpression
import org.jetbrains.kotlin.ir.expressions.IrDynamicOperatorExpression
import org.jetbrains.kotlin.ir.expressions.IrElseBranch
import org.jetbrains.kotlin.ir.expressions.IrEnumConstructorCall
import org.jetbrains.kotlin.ir.expressions.IrErrorCallExpression
import org.jetbrains.kotlin.ir.expressions.IrErrorExpression
import org.jetbrains.kotlin.ir.expressions.IrExpression
import org.jetbrains.kotlin.ir.expressions.IrExpressionBody
import org.jetbrains.kotlin.ir.expressions.IrFieldAccessExpression
import org.jetbrains.kotlin.ir.expressions.IrFunctionAccessExpression
import org.jetbrains.kotlin.ir.expressions.IrFunctionExpression
import org.jetbrains.kotlin.ir.expressions.IrFunctionReference
import org.jetbrains.kotlin.ir.expressions.IrGetClass
import org.jetbrains.kotlin.ir.expressions.IrGetEnumValue
import org.jetbrains.kotlin.ir.expressions.IrGetField
import org.jetbrains.kotlin.ir.expressions.IrGetObjectValue
import org.jetbrains.kotlin.ir.expressions.IrGetSingletonValue
import org.jetbrains.kotlin.ir.expressions.IrGetValue
import org.jetbrains.kotlin.ir.expressions.IrInstanceInitializerCall
import org.jetbrains.kotlin.ir.expressions.IrLocalDelegatedPropertyReference
import org.jetbrains.kotlin.ir.expressions.IrLoop
import org.jetbrains.kotlin.ir.expressions.IrMemberAccessExpression
import org.jetbrains.kotlin.ir.expressions.IrPropertyReference
import org.jetbrains.kotlin.ir.expressions.IrReturn
import org.jetbrains.kotlin.ir.expressions.IrSetField
import org.jetbrains.kotlin.ir.expressions.IrSetVariable
import org.jetbrains.kotlin.ir.expressions.IrSpreadElement
import org.jetbrains.kotlin.ir.expressions.IrStringConcatenation
import org.jetbrains.kotlin.ir.expressions.IrSuspendableExpression
import org.jetbrains.kotlin.ir.expressions.IrSuspensionPoint
import org.jetbrains.kotlin.ir.expressions.IrSyntheticBody
import org.jetbrains.kotlin.ir.expressions.IrThrow
import org.jetbrains.kotlin.ir.expressions.IrTry
import org.jetbrains.kotlin.ir.expressions.IrTypeOperatorCall
import org.jetbrains.kotlin.ir.expressions.IrValueAccessExpression
import org.jetbrains.kotlin.ir.expressions.IrVararg
import org.jetbrains.kotlin.ir.expressions.IrWhen
import org.jetbrains.kotlin.ir.expressions.IrWhileLoop
import org.jetbrains.kotlin.ir.expressions.impl.IrCallImpl
import org.jetbrains.kotlin.ir.expressions.copyTypeArgumentsFrom
import org.jetbrains.kotlin.ir.visitors.IrElementTransformer

/**
 * Keys of functionDelegates are callees as reached through a call's symbol owner, and values are
 * the functions to call instead; a callee with no entry keeps its call as it is. The class holds
 * no mutable state, so one instance can lower any number of files.
 */
internal class UpdateFunctionCallSites(
    private val functionDelegates: Map<IrFunction, IrFunction>
) : FileLoweringPass, IrElementTransformer<IrFunction?> {

    /**
     * Starts at the file's children with null data, so a call outside any function, such as in a
     * top-level initializer, sees no enclosing function and is always eligible for rewriting. The
     * file node itself is not passed to visitFile.
     */
    override fun lower(irFile: IrFile) {
        irFile.transformChildren(this, null)
    }

    /**
     * Replaces the data with the declaration being entered, so every node below sees its nearest
     * enclosing function, and a nested function or lambda is judged by its own origin rather than
     * by an outer bridge's. Constructors and simple functions reach this method through their
     * super calls. Because data is passed down rather than stored, the outer value applies again
     * once this subtree is finished.
     */
    override fun visitFunction(declaration: IrFunction, data: IrFunction?): IrStatement {
        return super.visitFunction(declaration, declaration)
    }

    /**
     * Chooses among three outcomes: inside a bridge, the call keeps its target and only its
     * children are walked; with a map entry for the callee, a fresh IrCallImpl to the delegate
     * replaces it; otherwise super walks the children and keeps the node. Example: with the map {f
     * to g}, f(a, h()) in an ordinary function becomes g(a, h()) with both arguments walked, so h
     * is redirected too if it has an entry. The same call inside a MULTIFILE_BRIDGE function stays
     * f(a, h()), and h stays as well, because the children walk keeps the bridge as data.
     */
    override fun visitCall(expression: IrCall, data: IrFunction?): IrElement {
        // Calls inside multifile bridges keep pointing to the original functions.
        if (data?.origin == JvmLoweredDeclarationOrigin.MULTIFILE_BRIDGE) return super.visitCall(expression, data)

        // If there's no delegate to call, keep the original call.
        return functionDelegates[expression.symbol.owner]?.let { newFunction ->
            IrCallImpl(expression.startOffset, expression.endOffset, expression.type, newFunction.symbol).apply {
                // Type arguments are copied from the original call position by position, so the
                // delegate is expected to declare type parameters that line up with the callee's.
                copyTypeArgumentsFrom(expression)
                // Each argument subtree is walked by this transformer before it is attached,
                // because the new node is returned in place of the original and super never runs
                // on it. Null data is used here; since this branch is reached only outside a
                // bridge, nested calls get the same bridge-check result, and any nested function
                // resets the data anyway.
                extensionReceiver = expression.extensionReceiver?.transform(this@UpdateFunctionCallSites, null)
                // The loop runs over the delegate's value parameter count, so the original call
                // must have at least that many value arguments, and any arguments beyond that
                // count are not carried over. An absent argument, such as one left for a default
                // value, stays null.
                repeat(valueArgumentsCount) { i ->
                    putValueArgument(i, expression.getValueArgument(i)?.transform(this@UpdateFunctionCallSites, null))
                }
            }
        } ?: super.visitCall(expression, data)
    }

    // Below are boilerplate transforms that recurse into the children with the current data value

    override fun visitAnonymousInitializer(declaration: IrAnonymousInitializer, data: IrFunction?): IrStatement =
        super.visitAnonymousInitializer(declaration, data)

    /**
     * Blocks are expressions, not functions, so calls inside a block are judged by the function
     * that contains the block.
     */
    override fun visitBlock(expression: IrBlock, data: IrFunction?): IrExpression =
        super.visitBlock(expression, data)

    override fun visitBlockBody(body: IrBlockBody, data: IrFunction?): IrBody =
        super.visitBlockBody(body, data)

    override fun visitBody(body: IrBody, data: IrFunction?): IrBody =
        super.visitBody(body, data)

    override fun visitBranch(branch: IrBranch, data: IrFunction?): IrBranch =
        super.visitBranch(branch, data)

    override fun visitBreak(jump: IrBreak, data: IrFunction?): IrExpression =
        super.visitBreak(jump, data)

    override fun visitBreakContinue(jump: IrBreakContinue, data: IrFunction?): IrExpression =
        super.visitBreakContinue(jump, data)

    override fun visitCallableReference(expression: IrCallableReference, data: IrFunction?): IrElement =
        super.visitCallableReference(expression, data)

    override fun visitCatch(aCatch: IrCatch, data: IrFunction?): IrCatch =
        super.visitCatch(aCatch, data)

    /**
     * A class nested in a function keeps the outer data for its non-function members, such as
     * field initializers and init blocks, until one of its functions is entered.
     */
    override fun visitClass(declaration: IrClass, data: IrFunction?): IrStatement =
        super.visitClass(declaration, data)

    override fun visitClassReference(expression: IrClassReference, data: IrFunction?): IrExpression =
        super.visitClassReference(expression, data)

    override fun visitComposite(expression: IrComposite, data: IrFunction?): IrExpression =
        super.visitComposite(expression, data)

    override fun <T> visitConst(expression: IrConst<T>, data: IrFunction?): IrExpression =
        super.visitConst(expression, data)

    /**
     * Constructors are functions, so their bodies are walked with the constructor as data by way
     * of visitFunction.
     */
    override fun visitConstructor(declaration: IrConstructor, data: IrFunction?): IrStatement =
        super.visitConstructor(declaration, data)

    /**
     * Constructor calls are not IrCall nodes, so they are never redirected here even if the
     * constructor is a key in the map; only their arguments are walked.
     */
    override fun visitConstructorCall(expression: IrConstructorCall, data: IrFunction?): IrElement =
        super.visitConstructorCall(expression, data)

    override fun visitContainerExpression(expression: IrContainerExpression, data: IrFunction?): IrExpression =
        super.visitContainerExpression(expression, data)

    override fun visitContinue(jump: IrContinue, data: IrFunction?): IrExpression =
        super.visitContinue(jump, data)

    override fun visitDeclaration(declaration: IrDeclaration, data: IrFunction?): IrStatement =
        super.visitDeclaration(declaration, data)

    override fun visitDeclarationReference(expression: IrDeclarationReference, data: IrFunction?): IrExpression =
        super.visitDeclarationReference(expression, data)

    override fun visitDelegatingConstructorCall(
        expression: IrDelegatingConstructorCall,
        data: IrFunction?
    ): IrElement =
        super.visitDelegatingConstructorCall(expression, data)

    override fun visitDoWhileLoop(loop: IrDoWhileLoop, data: IrFunction?): IrExpression =
        super.visitDoWhileLoop(loop, data)

    override fun visitDynamicExpression(expression: IrDynamicExpression, data: IrFunction?): IrExpression =
        super.visitDynamicExpression(expression, data)

    override fun visitDynamicMemberExpression(expression: IrDynamicMemberExpression, data: IrFunction?): IrExpression =
        super.visitDynamicMemberExpression(expression, data)

    override fun visitDynamicOperatorExpression(
        expression: IrDynamicOperatorExpression,
        data: IrFunction?
    ): IrExpression =
        super.visitDynamicOperatorExpression(expression, data)

    /**
     * Catch-all for node kinds without a more specific override; it too forwards the data
     * unchanged.
     */
    override fun visitElement(element: IrElement, data: IrFunction?): IrElement =
        super.visitElement(element, data)

    override fun visitElseBranch(branch: IrElseBranch, data: IrFunction?): IrElseBranch =
        super.visitElseBranch(branch, data)

    override fun visitEnumConstructorCall(expression: IrEnumConstructorCall, data: IrFunction?): IrElement =
        super.visitEnumConstructorCall(expression, data)

    override fun visitEnumEntry(declaration: IrEnumEntry, data: IrFunction?): IrStatement =
        super.visitEnumEntry(declaration, data)

    override fun visitErrorCallExpression(expression: IrErrorCallExpression, data: IrFunction?): IrExpression =
        super.visitErrorCallExpression(expression, data)

    override fun visitErrorDeclaration(declaration: IrErrorDeclaration, data: IrFunction?): IrStatement =
        super.visitErrorDeclaration(declaration, data)

    override fun visitErrorExpression(expression: IrErrorExpression, data: IrFunction?): IrExpression =
        super.visitErrorExpression(expression, data)

    override fun visitExpression(expression: IrExpression, data: IrFunction?): IrExpression =
        super.visitExpression(expression, data)

    override fun visitExpressionBody(body: IrExpressionBody, data: IrFunction?): IrBody =
        super.visitExpressionBody(body, data)

    override fun visitExternalPackageFragment(
        declaration: IrExternalPackageFragment,
        data: IrFunction?
    ): IrExternalPackageFragment =
        super.visitExternalPackageFragment(declaration, data)

    /**
     * Field initializers are not inside a function, so calls in them see whatever data surrounds
     * the class, which is null at file level.
     */
    override fun visitField(declaration: IrField, data: IrFunction?): IrStatement =
        super.visitField(declaration, data)

    override fun visitFieldAccess(expression: IrFieldAccessExpression, data: IrFunction?): IrExpression =
        super.visitFieldAccess(expression, data)

    /**
     * Not reached from lower, which starts below the file node; it matters only if this
     * transformer is applied to a file directly.
     */
    override fun visitFile(declaration: IrFile, data: IrFunction?): IrFile =
        super.visitFile(declaration, data)

    override fun visitFunctionAccess(expression: IrFunctionAccessExpression, data: IrFunction?): IrElement =
        super.visitFunctionAccess(expression, data)

    /**
     * A lambda's function is entered through visitFunction, so calls in its body are judged by the
     * lambda's own origin, not by an enclosing bridge.
     */
    override fun visitFunctionExpression(expression: IrFunctionExpression, data: IrFunction?): IrElement =
        super.visitFunctionExpression(expression, data)

    /**
     * A reference is not a call, so a reference to a mapped function keeps its original target;
     * only its receiver and argument subtrees are walked.
     */
    override fun visitFunctionReference(expression: IrFunctionReference, data: IrFunction?): IrElement =
        super.visitFunctionReference(expression, data)

    override fun visitGetClass(expression: IrGetClass, data: IrFunction?): IrExpression =
        super.visitGetClass(expression, data)

    override fun visitGetEnumValue(expression: IrGetEnumValue, data: IrFunction?): IrExpression =
        super.visitGetEnumValue(expression, data)

    override fun visitGetField(expression: IrGetField, data: IrFunction?): IrExpression =
        super.visitGetField(expression, data)

    override fun visitGetObjectValue(expression: IrGetObjectValue, data: IrFunction?): IrExpression =
        super.visitGetObjectValue(expression, data)

    override fun visitGetValue(expression: IrGetValue, data: IrFunction?): IrExpression =
        super.visitGetValue(expression, data)

    override fun visitInstanceInitializerCall(expression: IrInstanceInitializerCall, data: IrFunction?): IrExpression =
        super.visitInstanceInitializerCall(expression, data)

    /**
     * The delegate expression is walked in the enclosing function's context, while the generated
     * accessors, being functions, carry their own data.
     */
    override fun visitLocalDelegatedProperty(declaration: IrLocalDelegatedProperty, data: IrFunction?): IrStatement =
        super.visitLocalDelegatedProperty(declaration, data)

    override fun visitLocalDelegatedPropertyReference(
        expression: IrLocalDelegatedPropertyReference,
        data: IrFunction?
    ): IrElement =
        super.visitLocalDelegatedPropertyReference(expression, data)

    override fun visitLoop(loop: IrLoop, data: IrFunction?): IrExpression =
        super.visitLoop(loop, data)

    override fun visitMemberAccess(expression: IrMemberAccessExpression, data: IrFunction?): IrElement =
        super.visitMemberAccess(expression, data)

    /**
     * Not reached from lower, which works on one file at a time.
     */
    override fun visitModuleFragment(declaration: IrModuleFragment, data: IrFunction?): IrModuleFragment =
        super.visitModuleFragment(declaration, data)

    override fun visitPackageFragment(declaration: IrPackageFragment, data: IrFunction?): IrElement =
        super.visitPackageFragment(declaration, data)

    /**
     * Accessors are simple functions, so calls in a getter or setter carry the accessor as data,
     * while a backing field initializer keeps the outer data.
     */
    override fun visitProperty(declaration: IrProperty, data: IrFunction?): IrStatement =
        super.visitProperty(declaration, data)

    override fun visitPropertyReference(expression: IrPropertyReference, data: IrFunction?): IrElement =
        super.visitPropertyReference(expression, data)

    override fun visitReturn(expression: IrReturn, data: IrFunction?): IrExpression =
        super.visitReturn(expression, data)

    override fun visitScript(declaration: IrScript, data: IrFunction?): IrStatement =
        super.visitScript(declaration, data)

    override fun visitSetField(expression: IrSetField, data: IrFunction?): IrExpression =
        super.visitSetField(expression, data)

    override fun visitSetVariable(expression: IrSetVariable, data: IrFunction?): IrExpression =
        super.visitSetVariable(expression, data)

    /**
     * Forwarding the outer data here has no effect on the body, because the super chain ends in
     * visitFunction, which replaces it with this declaration.
     */
    override fun visitSimpleFunction(declaration: IrSimpleFunction, data: IrFunction?): IrStatement =
        super.visitSimpleFunction(declaration, data)

    override fun visitSingletonReference(expression: IrGetSingletonValue, data: IrFunction?): IrExpression  =
        super.visitSingletonReference(expression, data)

    override fun visitSpreadElement(spread: IrSpreadElement, data: IrFunction?): IrSpreadElement =
        super.visitSpreadElement(spread, data)

    override fun visitStringConcatenation(expression: IrStringConcatenation, data: IrFunction?): IrExpression =
        super.visitStringConcatenation(expression, data)

    override fun visitSuspendableExpression(expression: IrSuspendableExpression, data: IrFunction?): IrExpression =
        super.visitSuspendableExpression(expression, data)

    override fun visitSuspensionPoint(expression: IrSuspensionPoint, data: IrFunction?): IrExpression =
        super.visitSuspensionPoint(expression, data)

    override fun visitSyntheticBody(body: IrSyntheticBody, data: IrFunction?): IrBody =
        super.visitSyntheticBody(body, data)

    override fun visitThrow(expression: IrThrow, data: IrFunction?): IrExpression =
        super.visitThrow(expression, data)

    override fun visitTry(aTry: IrTry, data: IrFunction?): IrExpression =
        super.visitTry(aTry, data)

    override fun visitTypeAlias(declaration: IrTypeAlias, data: IrFunction?): IrStatement =
        super.visitTypeAlias(declaration, data)

    override fun visitTypeOperator(expression: IrTypeOperatorCall, data: IrFunction?): IrExpression =
        super.visitTypeOperator(expression, data)

    override fun visitTypeParameter(declaration: IrTypeParameter, data: IrFunction?): IrStatement =
        super.visitTypeParameter(declaration, data)

    override fun visitValueAccess(expression: IrValueAccessExpression, data: IrFunction?): IrExpression =
        super.visitValueAccess(expression, data)

    override fun visitValueParameter(declaration: IrValueParameter, data: IrFunction?): IrStatement =
        super.visitValueParameter(declaration, data)

    override fun visitVararg(expression: IrVararg, data: IrFunction?): IrExpression =
        super.visitVararg(expression, data)

    override fun visitVariable(declaration: IrVariable, data: IrFunction?): IrStatement =
        super.visitVariable(declaration, data)

    override fun visitWhen(expression: IrWhen, data: IrFunction?): IrExpression =
        super.visitWhen(expression, data)

    /**
     * Like every override in this run, it forwards the incoming data unchanged; replacing or
     * dropping it would make calls in the subtree lose track of an enclosing bridge.
     */
    override fun visitWhileLoop(loop: IrWhileLoop, data: IrFunction?): IrExpression =
        super.visitWhileLoop(loop, data)

}

// Stand-in for the host compiler's IR transformer: each visit method hands on to the one of its node's
// supertype, down to visitElement, which transforms the element's children with the same data.
package org.jetbrains.kotlin.ir.visitors

import org.jetbrains.kotlin.ir.IrElement
import org.jetbrains.kotlin.ir.IrStatement
import org.jetbrains.kotlin.ir.declarations.*
import org.jetbrains.kotlin.ir.expressions.*

interface IrElementTransformer<in D> {
    // Descends only as far as the node's own transformChildren reaches; in these stubs IrElement
    // gives that method an empty default, so a node class that does not override it keeps its
    // children unvisited and comes back unchanged, unlike the compiler's node classes, which each
    // transform their children.
    fun visitElement(element: IrElement, data: D): IrElement {
        element.transformChildren(this, data)
        return element
    }

    fun visitDeclaration(declaration: IrDeclaration, data: D): IrStatement =
        visitElement(declaration, data) as IrStatement

    fun visitAnonymousInitializer(declaration: IrAnonymousInitializer, data: D): IrStatement =
        visitDeclaration(declaration, data)

    fun visitClass(declaration: IrClass, data: D): IrStatement = visitDeclaration(declaration, data)

    fun visitEnumEntry(declaration: IrEnumEntry, data: D): IrStatement = visitDeclaration(declaration, data)

    fun visitErrorDeclaration(declaration: IrErrorDeclaration, data: D): IrStatement =
        visitDeclaration(declaration, data)

    fun visitField(declaration: IrField, data: D): IrStatement = visitDeclaration(declaration, data)

    fun visitFunction(declaration: IrFunction, data: D): IrStatement = visitDeclaration(declaration, data)

    fun visitConstructor(declaration: IrConstructor, data: D): IrStatement = visitFunction(declaration, data)

    fun visitSimpleFunction(declaration: IrSimpleFunction, data: D): IrStatement = visitFunction(declaration, data)

    fun visitLocalDelegatedProperty(declaration: IrLocalDelegatedProperty, data: D): IrStatement =
        visitDeclaration(declaration, data)

    fun visitProperty(declaration: IrProperty, data: D): IrStatement = visitDeclaration(declaration, data)

    fun visitScript(declaration: IrScript, data: D): IrStatement = visitDeclaration(declaration, data)

    fun visitTypeAlias(declaration: IrTypeAlias, data: D): IrStatement = visitDeclaration(declaration, data)

    fun visitTypeParameter(declaration: IrTypeParameter, data: D): IrStatement = visitDeclaration(declaration, data)

    fun visitValueParameter(declaration: IrValueParameter, data: D): IrStatement = visitDeclaration(declaration, data)

    fun visitVariable(declaration: IrVariable, data: D): IrStatement = visitDeclaration(declaration, data)

    fun visitModuleFragment(declaration: IrModuleFragment, data: D): IrModuleFragment =
        visitElement(declaration, data) as IrModuleFragment

    fun visitPackageFragment(declaration: IrPackageFragment, data: D): IrElement = visitElement(declaration, data)

    fun visitFile(declaration: IrFile, data: D): IrFile = visitPackageFragment(declaration, data) as IrFile

    fun visitExternalPackageFragment(declaration: IrExternalPackageFragment, data: D): IrExternalPackageFragment =
        visitPackageFragment(declaration, data) as IrExternalPackageFragment

    fun visitBody(body: IrBody, data: D): IrBody = visitElement(body, data) as IrBody

    fun visitBlockBody(body: IrBlockBody, data: D): IrBody = visitBody(body, data)

    fun visitExpressionBody(body: IrExpressionBody, data: D): IrBody = visitBody(body, data)

    fun visitSyntheticBody(body: IrSyntheticBody, data: D): IrBody = visitBody(body, data)

    fun visitBranch(branch: IrBranch, data: D): IrBranch = visitElement(branch, data) as IrBranch

    fun visitElseBranch(branch: IrElseBranch, data: D): IrElseBranch = visitBranch(branch, data) as IrElseBranch

    fun visitCatch(aCatch: IrCatch, data: D): IrCatch = visitElement(aCatch, data) as IrCatch

    fun visitSpreadElement(spread: IrSpreadElement, data: D): IrSpreadElement =
        visitElement(spread, data) as IrSpreadElement

    fun visitExpression(expression: IrExpression, data: D): IrExpression =
        visitElement(expression, data) as IrExpression

    fun visitContainerExpression(expression: IrContainerExpression, data: D): IrExpression =
        visitExpression(expression, data)

    fun visitBlock(expression: IrBlock, data: D): IrExpression = visitContainerExpression(expression, data)

    fun visitComposite(expression: IrComposite, data: D): IrExpression = visitContainerExpression(expression, data)

    fun visitBreakContinue(jump: IrBreakContinue, data: D): IrExpression = visitExpression(jump, data)

    fun visitBreak(jump: IrBreak, data: D): IrExpression = visitBreakContinue(jump, data)

    fun visitContinue(jump: IrContinue, data: D): IrExpression = visitBreakContinue(jump, data)

    fun visitDeclarationReference(expression: IrDeclarationReference, data: D): IrExpression =
        visitExpression(expression, data)

    fun visitMemberAccess(expression: IrMemberAccessExpression, data: D): IrElement =
        visitDeclarationReference(expression, data)

    fun visitFunctionAccess(expression: IrFunctionAccessExpression, data: D): IrElement =
        visitMemberAccess(expression, data)

    fun visitCall(expression: IrCall, data: D): IrElement = visitFunctionAccess(expression, data)

    fun visitConstructorCall(expression: IrConstructorCall, data: D): IrElement = visitFunctionAccess(expression, data)

    fun visitDelegatingConstructorCall(expression: IrDelegatingConstructorCall, data: D): IrElement =
        visitFunctionAccess(expression, data)

    fun visitEnumConstructorCall(expression: IrEnumConstructorCall, data: D): IrElement =
        visitFunctionAccess(expression, data)

    fun visitCallableReference(expression: IrCallableReference, data: D): IrElement =
        visitMemberAccess(expression, data)

    fun visitFunctionReference(expression: IrFunctionReference, data: D): IrElement =
        visitCallableReference(expression, data)

    fun visitPropertyReference(expression: IrPropertyReference, data: D): IrElement =
        visitCallableReference(expression, data)

    fun visitLocalDelegatedPropertyReference(expression: IrLocalDelegatedPropertyReference, data: D): IrElement =
        visitCallableReference(expression, data)

    fun visitClassReference(expression: IrClassReference, data: D): IrExpression =
        visitDeclarationReference(expression, data)

    fun visitFieldAccess(expression: IrFieldAccessExpression, data: D): IrExpression =
        visitDeclarationReference(expression, data)

    fun visitGetField(expression: IrGetField, data: D): IrExpression = visitFieldAccess(expression, data)

    fun visitSetField(expression: IrSetField, data: D): IrExpression = visitFieldAccess(expression, data)

    fun visitSingletonReference(expression: IrGetSingletonValue, data: D): IrExpression =
        visitDeclarationReference(expression, data)

    fun visitGetEnumValue(expression: IrGetEnumValue, data: D): IrExpression = visitSingletonReference(expression, data)

    fun visitGetObjectValue(expression: IrGetObjectValue, data: D): IrExpression =
        visitSingletonReference(expression, data)

    fun visitValueAccess(expression: IrValueAccessExpression, data: D): IrExpression =
        visitDeclarationReference(expression, data)

    fun visitGetValue(expression: IrGetValue, data: D): IrExpression = visitValueAccess(expression, data)

    fun visitSetVariable(expression: IrSetVariable, data: D): IrExpression = visitValueAccess(expression, data)

    fun <T> visitConst(expression: IrConst<T>, data: D): IrExpression = visitExpression(expression, data)

    fun visitLoop(loop: IrLoop, data: D): IrExpression = visitExpression(loop, data)

    fun visitDoWhileLoop(loop: IrDoWhileLoop, data: D): IrExpression = visitLoop(loop, data)

    fun visitWhileLoop(loop: IrWhileLoop, data: D): IrExpression = visitLoop(loop, data)

    fun visitDynamicExpression(expression: IrDynamicExpression, data: D): IrExpression =
        visitExpression(expression, data)

    fun visitDynamicMemberExpression(expression: IrDynamicMemberExpression, data: D): IrExpression =
        visitDynamicExpression(expression, data)

    fun visitDynamicOperatorExpression(expression: IrDynamicOperatorExpression, data: D): IrExpression =
        visitDynamicExpression(expression, data)

    fun visitErrorExpression(expression: IrErrorExpression, data: D): IrExpression = visitExpression(expression, data)

    fun visitErrorCallExpression(expression: IrErrorCallExpression, data: D): IrExpression =
        visitErrorExpression(expression, data)

    fun visitFunctionExpression(expression: IrFunctionExpression, data: D): IrElement =
        visitExpression(expression, data)

    fun visitGetClass(expression: IrGetClass, data: D): IrExpression = visitExpression(expression, data)

    fun visitInstanceInitializerCall(expression: IrInstanceInitializerCall, data: D): IrExpression =
        visitExpression(expression, data)

    fun visitReturn(expression: IrReturn, data: D): IrExpression = visitExpression(expression, data)

    fun visitStringConcatenation(expression: IrStringConcatenation, data: D): IrExpression =
        visitExpression(expression, data)

    fun visitSuspendableExpression(expression: IrSuspendableExpression, data: D): IrExpression =
        visitExpression(expression, data)

    fun visitSuspensionPoint(expression: IrSuspensionPoint, data: D): IrExpression = visitExpression(expression, data)

    fun visitThrow(expression: IrThrow, data: D): IrExpression = visitExpression(expression, data)

    fun visitTry(aTry: IrTry, data: D): IrExpression = visitExpression(aTry, data)

    fun visitTypeOperator(expression: IrTypeOperatorCall, data: D): IrExpression = visitExpression(expression, data)

    fun visitVararg(expression: IrVararg, data: D): IrExpression = visitExpression(expression, data)

    fun visitWhen(expression: IrWhen, data: D): IrExpression = visitExpression(expression, data)
}

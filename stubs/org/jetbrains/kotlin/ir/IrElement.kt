// Stand-in for the host compiler's IR roots: the element and the statement.
package org.jetbrains.kotlin.ir

import org.jetbrains.kotlin.ir.visitors.IrElementTransformer

interface IrElement {
    /** Hands this node to the transformer's visit method for its own kind and returns what that gives back. */
    fun <D> transform(transformer: IrElementTransformer<D>, data: D): IrElement

    /** Replaces each child with what its [transform] returns. */
    fun <D> transformChildren(transformer: IrElementTransformer<D>, data: D) {}
}

interface IrStatement : IrElement

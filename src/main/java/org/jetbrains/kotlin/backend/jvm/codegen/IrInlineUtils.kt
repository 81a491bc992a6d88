package org.jetbrains.kotlin.backend.jvm.codegen

import org.jetbrains.kotlin.ir.expressions.IrBlock
import org.jetbrains.kotlin.ir.expressions.IrStatementOrigin

/** True for a block that wraps a lambda literal: the lambda's function and a reference to it. */
fun IrBlock.isInlineIrBlock(): Boolean = origin == IrStatementOrigin.LAMBDA

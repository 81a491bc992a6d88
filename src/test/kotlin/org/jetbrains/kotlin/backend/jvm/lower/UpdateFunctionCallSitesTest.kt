/*
 * Runs the call-site lowering with old mapped to new and checks the result. A redirected call
 * keeps its offsets, type and type arguments, and calls nested in its receiver and argument move
 * too. An unmapped call stays the same object. In a multifile bridge, only the calls of a local
 * function declared inside it move.
 */
package org.jetbrains.kotlin.backend.jvm.lower

import example.call
import example.calledNames
import example.function
import org.jetbrains.kotlin.backend.jvm.JvmLoweredDeclarationOrigin
import org.jetbrains.kotlin.ir.declarations.IrFile
import org.jetbrains.kotlin.ir.expressions.IrBlockBody
import org.jetbrains.kotlin.ir.expressions.IrCall
import org.jetbrains.kotlin.ir.expressions.impl.IrCallImpl
import org.jetbrains.kotlin.ir.types.IrSimpleType
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertSame

class UpdateFunctionCallSitesTest {
    private val old = function("old", parameters = 1)
    private val new = function("new", parameters = 1)
    private val lowering = UpdateFunctionCallSites(mapOf(old to new))

    @Test
    fun `a mapped call moves to the delegate with its offsets, type and type arguments, and nested calls move too`() {
        val log = function("log", parameters = 1)
        val type = IrSimpleType()
        val typeArgument = IrSimpleType()
        // Offsets 3 and 9 differ from the zeros that call() uses, so it shows whether they are
        // copied.
        val original = IrCallImpl(3, 9, type, old.symbol).apply {
            typeArguments += typeArgument
            putValueArgument(0, call(old))
            extensionReceiver = call(old)
        }
        val unmapped = call(log, call(old))
        val user = function("user", original, unmapped)

        lowering.lower(IrFile(mutableListOf(user)))

        // These are the body's two statements, in order, after the lowering has replaced them in
        // place.
        val (redirected, kept) = (user.body as IrBlockBody).statements.map { it as IrCall }
        assertSame(new, redirected.symbol.owner)
        assertEquals(listOf(3, 9), listOf(redirected.startOffset, redirected.endOffset))
        assertSame(type, redirected.type)
        assertEquals(listOf<Any?>(typeArgument), redirected.typeArguments)
        assertSame(unmapped, kept)
        // The walk order puts the redirected call first, then its receiver, then its argument,
        // then log and its argument.
        assertEquals(listOf("new", "new", "new", "log", "new"), calledNames(user))
    }

    @Test
    fun `calls in a multifile bridge keep their target, those of a local function inside it do not`() {
        val local = function("local", call(old))
        val bridge = function("bridge", call(old), local, origin = JvmLoweredDeclarationOrigin.MULTIFILE_BRIDGE)

        lowering.lower(IrFile(mutableListOf(bridge)))

        // calledNames skips local, so this list shows only bridge's own call.
        assertEquals(listOf("old"), calledNames(bridge))
        assertEquals(listOf("new"), calledNames(local))
    }
}

// Stand-in for the host compiler's IR types.
package org.jetbrains.kotlin.ir.types

interface IrType

class IrSimpleType(val arguments: List<IrType> = emptyList()) : IrType

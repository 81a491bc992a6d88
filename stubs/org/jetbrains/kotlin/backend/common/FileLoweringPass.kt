// Stand-in for the host compiler's contract of a lowering pass run on one file at a time.
package org.jetbrains.kotlin.backend.common

import org.jetbrains.kotlin.ir.declarations.IrFile

interface FileLoweringPass {
    fun lower(irFile: IrFile)
}

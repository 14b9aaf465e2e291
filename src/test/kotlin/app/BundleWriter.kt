package app

import java.io.ByteArrayOutputStream

/** Writes template render bundles, little-endian, in the wire layout the decoders read. */
class BundleWriter {
    private val out = ByteArrayOutputStream()

    fun u8(v: Int) = apply { out.write(v and 0xff) }
    fun u16(v: Int) = apply { u8(v); u8(v ushr 8) }
    fun i32(v: Int) = apply { u16(v); u16(v ushr 16) }
    fun f32(v: Float) = i32(v.toRawBits())
    fun f64(v: Double) = apply { val bits = v.toRawBits(); i32(bits.toInt()); i32((bits ushr 32).toInt()) }
    fun bytes(b: ByteArray) = apply { out.write(b) }
    fun str32(s: String) = s.toByteArray().let { i32(it.size).bytes(it) }
    fun str16(s: String) = s.toByteArray().let { u16(it.size).bytes(it) }
    fun toByteArray(): ByteArray = out.toByteArray()

    /** One factory op: its kind id (the ordinal in opKinds), then its operands. */
    fun op(kind: Int, block: BundleWriter.() -> Unit = {}) = u8(kind).apply(block)

    /** An 8-byte instruction; [unsignedB] sets flag bit 0. */
    fun instruction(opcode: Int, a: Int, b: Int, c: Int, unsignedB: Boolean = false) =
        u8(opcode).u8(if (unsignedB) 1 else 0).u16(a).u16(b).u16(c)

    companion object {
        fun write(block: BundleWriter.() -> Unit): ByteArray = BundleWriter().apply(block).toByteArray()

        /** Header ("RBV3", version), sections (kind, bytes), then program blobs. */
        fun bundle(sections: List<Pair<Int, ByteArray>>, programs: List<ByteArray>, magic: Int = 861291090, version: Int = 6) = write {
            i32(magic).u16(version).u16(programs.size).u16(sections.size)
            sections.forEach { (kind, body) -> u16(kind).i32(body.size).bytes(body) }
            programs.forEach { bytes(it) }
        }

        /** A program blob: renderer, register count, render instruction count, callback count, then its three runs. */
        fun program(renderer: Int, regCount: Int, renderCount: Int, callbackCount: Int, constPool: ByteArray, callbackMeta: ByteArray, code: ByteArray) = write {
            u8(renderer).u16(regCount).u16(renderCount).u16(callbackCount)
            i32(constPool.size).bytes(constPool).i32(callbackMeta.size).bytes(callbackMeta).i32(code.size).bytes(code)
        }

        /** A schema: classes (classId, kind, flag group count, field count), fields (classId, fieldId, flag group, bit). */
        fun schema(classes: List<IntArray>, fields: List<IntArray>) = write {
            u16(classes.size).u16(fields.size)
            classes.forEach { (id, kind, flags, count) -> u16(id).u8(kind).u8(flags).i32(count) }
            fields.forEach { (classId, fieldId, group, bit) -> u16(classId).u16(fieldId).u8(group).i32(bit) }
        }
    }
}

// Stand-in for the app's theme server, which can't be had: the image and icon-pack files the
// ThemeServer hands out, made on request (solid-colour PNGs and an encrypted icons.zip).
package com.raldator.icon.changernew.server

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import net.lingala.zip4j.io.outputstream.ZipOutputStream
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.AesKeyStrength
import net.lingala.zip4j.model.enums.CompressionMethod
import net.lingala.zip4j.model.enums.EncryptionMethod

object ThemeAssets {

    /**
     * A width x height PNG of one colour (8-bit RGB, no alpha), written by hand so that no AWT is
     * needed. rgb is 0xRRGGBB.
     */
    fun solidPng(width: Int, height: Int, rgb: Int): ByteArray {
        require(width > 0 && height > 0)
        val r = (rgb shr 16 and 0xFF).toByte()
        val g = (rgb shr 8 and 0xFF).toByte()
        val b = (rgb and 0xFF).toByte()

        // Raw image data: each row is filter type 0 followed by width RGB triples.
        val row = ByteArray(1 + width * 3)
        for (x in 0 until width) {
            row[1 + x * 3] = r
            row[2 + x * 3] = g
            row[3 + x * 3] = b
        }
        val deflated = ByteArrayOutputStream()
        DeflaterOutputStream(deflated, Deflater(Deflater.BEST_COMPRESSION)).use { out ->
            repeat(height) { out.write(row) }
        }

        val ihdr = ByteArrayOutputStream()
        DataOutputStream(ihdr).apply {
            writeInt(width)
            writeInt(height)
            writeByte(8) // bit depth
            writeByte(2) // colour type: truecolour
            writeByte(0) // compression: deflate
            writeByte(0) // filter method
            writeByte(0) // no interlace
            flush()
        }

        val png = ByteArrayOutputStream()
        png.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 0x0D, 0x0A, 0x1A, 0x0A))
        writeChunk(png, "IHDR", ihdr.toByteArray())
        writeChunk(png, "IDAT", deflated.toByteArray())
        writeChunk(png, "IEND", ByteArray(0))
        return png.toByteArray()
    }

    private fun writeChunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        val typeBytes = type.toByteArray(Charsets.US_ASCII)
        val crc = CRC32()
        crc.update(typeBytes)
        crc.update(data)
        val d = DataOutputStream(out)
        d.writeInt(data.size)
        d.write(typeBytes)
        d.write(data)
        d.writeInt(crc.value.toInt())
        d.flush()
    }

    /**
     * A colour that depends only on key (e.g. "theme03/wallpaper" or "theme03/icon7"), so each
     * theme and kind of file gets its own colour and the same request always gets the same bytes.
     */
    fun colourFor(key: String): Int {
        val h = key.hashCode()
        val hue = ((h ushr 8) and 0xFFFF) / 65536f
        val saturation = 0.45f + (h and 0x0F) / 40f // 0.45..0.83
        val value = 0.70f + ((h ushr 4) and 0x0F) / 60f // 0.70..0.95
        return hsvToRgb(hue, saturation, value)
    }

    private fun hsvToRgb(h: Float, s: Float, v: Float): Int {
        val sector = (h * 6f).toInt() % 6
        val f = h * 6f - (h * 6f).toInt()
        val p = v * (1 - s)
        val q = v * (1 - f * s)
        val t = v * (1 - (1 - f) * s)
        val (r, g, b) = when (sector) {
            0 -> Triple(v, t, p)
            1 -> Triple(q, v, p)
            2 -> Triple(p, v, t)
            3 -> Triple(p, q, v)
            4 -> Triple(t, p, v)
            else -> Triple(v, p, q)
        }
        fun c(x: Float) = (x * 255f + 0.5f).toInt().coerceIn(0, 255)
        return (c(r) shl 16) or (c(g) shl 8) or c(b)
    }

    /** Same folder, count and password always give the same archive, so it is made only once. */
    private val zipCache = ConcurrentHashMap<String, ByteArray>()

    /**
     * The icon pack of a theme: a zip whose entries are icons/1.png ... icons/<count>.png (no
     * other entries, no directory entries), each AES-256 encrypted with password. Extracted into
     * Theme/<folder>/, as the app's FileUtils.onDownloadIcon does, it leaves exactly the numbered
     * files that FileUtils.getDirectoryIcon reads from Theme/<folder>/icons/.
     */
    fun iconsZip(folder: String, count: Int, password: String): ByteArray =
        zipCache.computeIfAbsent("$folder\u0000$count\u0000$password") { buildIconsZip(folder, count, password) }

    private fun buildIconsZip(folder: String, count: Int, password: String): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes, password.toCharArray()).use { zip ->
            for (i in 1..count) {
                val params = ZipParameters().apply {
                    fileNameInZip = "icons/$i.png"
                    compressionMethod = CompressionMethod.DEFLATE
                    isEncryptFiles = true
                    encryptionMethod = EncryptionMethod.AES
                    aesKeyStrength = AesKeyStrength.KEY_STRENGTH_256
                    lastModifiedFileTime = FIXED_TIME
                }
                zip.putNextEntry(params)
                zip.write(iconPng(folder, i))
                zip.closeEntry()
            }
        }
        return bytes.toByteArray()
    }

    /** Icon number i of a theme, 48 x 48. */
    fun iconPng(folder: String, i: Int): ByteArray = solidPng(48, 48, colourFor("$folder/icon$i"))

    /** 2024-01-01 00:00 local time, so archives do not depend on when they are made. */
    private val FIXED_TIME: Long = java.util.Calendar.getInstance().run {
        clear()
        set(2024, java.util.Calendar.JANUARY, 1, 0, 0, 0)
        timeInMillis
    }
}

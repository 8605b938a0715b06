package com.example.gradinmapp.ocr

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GradinmOcrTest {
    private fun contometro(t: String) = GradinmOcr.parseContometro(t).let { it.valor to it.confianza }

    @Test
    fun contometroTakesTheLongestNumberAndRatesHowSureItIs() {
        assertEquals(null to 0.0, contometro("SIN NUMEROS 12 7"))
        assertEquals(1234.0 to 92.0, contometro("m3\n01234"))
        assertEquals(4567.25 to 92.0, contometro("4567,25"))
        // Serie corta (3 dígitos) frente a la lectura de 5: gana la de más dígitos.
        assertEquals(12345.0 to 88.0, contometro("N 123\n12345"))
        // Empate: gana la primera.
        assertEquals(123.0 to 75.0, contometro("123 456"))
        // Valores menores que 1 no son candidatos.
        assertEquals(500.0 to 92.0, contometro("000 500"))
    }

    @Test
    fun voucherFindsAmountOperationAndDate() {
        val yape = GradinmOcr.parseVoucher("Yape\nS/ 65.00\nN° de operación: 00123456\nFecha 5/3/24")
        assertEquals(65.0, yape.monto!!, 0.0)
        assertEquals("00123456", yape.nroOperacion)
        assertEquals("2024-03-05", yape.fecha)

        // Monto con palabra clave aunque no tenga decimales; referencia con prefijo REF.
        val plin = GradinmOcr.parseVoucher("MONTO 80\nREF 7654321\n15-03-2024")
        assertEquals(80.0, plin.monto!!, 0.0)
        assertEquals("7654321", plin.nroOperacion)
        assertEquals("2024-03-15", plin.fecha)

        // Sin palabra clave: el mayor decimal de dos cifras; operación: el primer número de 8 a 16 dígitos.
        val suelto = GradinmOcr.parseVoucher("comision 12.50 total 120,75\n9876543210")
        assertEquals(120.75, suelto.monto!!, 0.0)
        assertEquals("9876543210", suelto.nroOperacion)
        assertNull(suelto.fecha)

        val nada = GradinmOcr.parseVoucher("Gracias por su pago")
        assertNull(nada.monto)
        assertNull(nada.nroOperacion)
        assertNull(nada.fecha)
    }
}

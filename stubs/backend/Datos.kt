// Stand-in for the app's backend server: the data it keeps in memory (model and seed). StubBackend
// serves it over HTTP.
package com.example.gradinmapp.backend

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth

class Usuario(
    val id: String, val email: String, val nombre: String, val rol: String, val password: String,
    val inmuebles: List<String>, val totpSecret: ByteArray? = null,
    /** Turno fijo del personal (DIA o NOCHE) y su día de descanso. */
    val turno: String? = null, val descanso: DayOfWeek? = null,
    /** El descansero cubre a quien descansa ese día. */
    val descansero: Boolean = false,
)

class Geocerca(val lat: Double, val lng: Double, val radioM: Int)

class Inmueble(
    val id: String, val nombre: String, val direccion: String, val tieneCocheras: Boolean, val tieneDepositos: Boolean,
    val tieneInquilinos: Boolean, val geocerca: Geocerca?, val conTurnos: Boolean,
)

class Unidad(
    val id: String, val inmuebleId: String, val tipo: String, val codigo: String, val propietarios: String,
    val duenos: List<String> = emptyList(), val piso: String = "", val nroEstacionamiento: String = "",
    val nroDeposito: String = "", val lecturaInicial: Double = 0.0,
)

class Recibo(
    val id: String, val unidadId: String, val periodo: String, val conceptos: List<Pair<String, Double>>,
    val vence: LocalDate, var estado: String,
) {
    val total: Double get() = conceptos.sumOf { it.second }
}

data class Pago(
    val id: String, val reciboId: String, val usuarioId: String, val monto: Double, val fechaPago: String,
    val nroOperacion: String, val medio: String, val voucher: ByteArray,
)

data class Lectura(
    val unidadId: String, val periodo: String, val valor: Double, val anterior: Double, val foto: ByteArray?,
    val ocrValor: Double?, val ocrConfianza: Double?, val ocrEditadoManual: Boolean, val usuarioId: String,
)

data class Marcacion(
    val id: String, val usuarioId: String, val inmuebleId: String, val tipo: String, val fechaHora: Instant,
    val estado: String, val lat: Double, val lng: Double, val distanciaM: Double, val dispositivo: String,
    val intentos: Int, val evidencia: ByteArray,
)

data class PushToken(val usuarioId: String, val token: String, val plataforma: String)

class Notificacion(val id: String, val usuarioId: String, val titulo: String, val cuerpo: String, val tipo: String, var leida: Boolean)

/** Franja de un día en que el área común puede reservarse; dia va de 1 (lunes) a 7 (domingo). */
class Horario(val dia: Int, val inicio: LocalTime, val fin: LocalTime)

class Area(
    val id: String, val inmuebleId: String, var nombre: String = "", var descripcion: String? = null,
    var capacidad: Int? = null, var tarifa: Double? = null, var deposito: Double? = null, var activo: Boolean = true,
    val ventanaPagoMinutos: Int = 30, val horarios: List<Horario> = emptyList(),
)

class Reserva(
    val id: String, val areaId: String, val unidadId: String, val fecha: LocalDate, val inicio: LocalTime,
    val fin: LocalTime, val notas: String?, val monto: Double, var estado: String, val pagoVenceAt: Instant?,
)

class Solicitud(
    val id: String, val inmuebleId: String, val usuarioId: String, val titulo: String, val categoria: String,
    val descripcion: String, val estado: String, val creadoEn: Instant,
)

/** Estado del servidor, sembrado con pocos datos relativos a la fecha de hoy. */
class Datos(hoy: LocalDate) {
    private var seq = 100
    fun id(prefijo: String) = "$prefijo-${++seq}"

    val usuarios = listOf(
        Usuario("usr-1", StubBackend.RESIDENTE_EMAIL, "Rosa Quispe", "PROPIETARIO", StubBackend.RESIDENTE_PASSWORD, listOf("inm-1")),
        Usuario("usr-2", StubBackend.ADMIN_EMAIL, "Carlos Mendoza", "ADMINISTRADOR", StubBackend.ADMIN_PASSWORD, listOf("inm-1", "inm-2")),
        Usuario("usr-3", StubBackend.CONSERJE_EMAIL, "Juan Pérez", "OPERATIVO_LIMPIEZA", StubBackend.PERSONAL_PASSWORD,
            listOf("inm-1"), turno = "DIA", descanso = DayOfWeek.SUNDAY),
        Usuario("usr-4", StubBackend.VIGILANTE_EMAIL, "Pedro Ramos", "OPERATIVO_SEGURIDAD", StubBackend.PERSONAL_PASSWORD,
            listOf("inm-1"), turno = "NOCHE", descanso = DayOfWeek.MONDAY),
        Usuario("usr-5", "descansero@example.com", "Luis Huamán", "OPERATIVO_SEGURIDAD", StubBackend.PERSONAL_PASSWORD,
            listOf("inm-1"), descansero = true),
        Usuario("usr-6", StubBackend.GERENTE_EMAIL, "Lucía Torres", "GERENTE_GENERAL", StubBackend.GERENTE_PASSWORD,
            listOf("inm-1", "inm-2"), totpSecret = "semilla-totp-gerencia".toByteArray()),
    )

    val inmuebles = listOf(
        Inmueble("inm-1", "Residencial Los Olivos", "Av. Los Olivos 245, San Isidro", true, true, false,
            Geocerca(StubBackend.OLIVOS_LAT, StubBackend.OLIVOS_LNG, 80), conTurnos = true),
        Inmueble("inm-2", "Edificio Berlín", "Calle Berlín 310, Miraflores", false, false, true,
            Geocerca(-12.1211, -77.0297, 60), conTurnos = false),
    )

    val unidades = listOf(
        Unidad("uni-1", "inm-1", "DEPARTAMENTO", "101", "Rosa Quispe", listOf("usr-1"), piso = "1", lecturaInicial = 1250.0),
        Unidad("uni-2", "inm-1", "DEPARTAMENTO", "102", "Mario Díaz", piso = "1", lecturaInicial = 980.5),
        Unidad("uni-3", "inm-1", "DEPARTAMENTO", "201", "Elena y Jorge Castro", piso = "2", lecturaInicial = 1502.25),
        Unidad("uni-4", "inm-1", "COCHERA", "C-01", "Rosa Quispe", listOf("usr-1"), nroEstacionamiento = "E-01"),
        Unidad("uni-5", "inm-1", "DEPOSITO", "DP-01", "Mario Díaz", nroDeposito = "D-12"),
        Unidad("uni-6", "inm-2", "DEPARTAMENTO", "301", "Sofía Vargas", piso = "3", lecturaInicial = 640.0),
        Unidad("uni-7", "inm-2", "DEPARTAMENTO", "302", "Raúl Medina", piso = "3", lecturaInicial = 710.0),
    )

    val recibos = mutableListOf<Recibo>()
    val pagos = mutableListOf<Pago>()
    val lecturas = mutableListOf<Lectura>()
    val marcaciones = mutableListOf<Marcacion>()
    val pushTokens = mutableListOf<PushToken>()
    val plantillas = mutableMapOf<String, ByteArray>()
    val notificaciones = mutableListOf<Notificacion>()
    val areas = mutableListOf<Area>()
    val reservas = mutableListOf<Reserva>()
    val solicitudes = mutableListOf<Solicitud>()

    init {
        val mes = YearMonth.from(hoy)
        // Mes anterior pendiente, el previo ya pagado.
        for (u in unidades.filter { it.tipo == "DEPARTAMENTO" }) {
            val cuota = if (u.inmuebleId == "inm-1") 350.0 else 420.0
            for ((atras, estado) in listOf(2L to "PAGADO", 1L to "PENDIENTE")) {
                val p = mes.minusMonths(atras)
                recibos += Recibo(id("rec"), u.id, p.toString(),
                    listOf("Cuota de mantenimiento" to cuota, "Consumo de agua" to 38.5 + u.piso.toInt() * 4),
                    p.plusMonths(1).atDay(15), estado)
            }
        }
        // Lectura del mes anterior registrada sin foto.
        lecturas += Lectura("uni-1", mes.minusMonths(1).toString(), 1262.5, 1250.0, null, null, null, true, "usr-3")

        notificaciones += Notificacion(id("not"), "usr-1", "Recibo disponible",
            "Ya puedes ver tu recibo de ${mes.minusMonths(1)}.", "RECIBO", false)
        notificaciones += Notificacion(id("not"), "usr-1", "Mantenimiento de ascensor",
            "El sábado de 9:00 a 12:00 el ascensor estará fuera de servicio.", "AVISO", true)
        notificaciones += Notificacion(id("not"), "usr-3", "Turnos publicados",
            "Tu calendario de $mes ya está disponible.", "TURNO", false)

        val todos = (1..7).map { Horario(it, LocalTime.of(9, 0), LocalTime.of(22, 0)) }
        areas += Area(id("area"), "inm-1", "Salón de usos múltiples", "Salón con cocina y baño", 40, 150.0, 200.0, horarios = todos)
        areas += Area(id("area"), "inm-1", "Zona de parrillas", null, 15,
            horarios = listOf(6, 7).map { Horario(it, LocalTime.of(10, 0), LocalTime.of(20, 0)) })
        areas += Area(id("area"), "inm-1", "Gimnasio", "En remodelación", 8, activo = false)
        areas += Area(id("area"), "inm-2", "Terraza", "Terraza del piso 10", 25, 80.0, horarios = todos)

        solicitudes += Solicitud(id("sol"), "inm-1", "usr-1", "Fuga en el baño", "mantenimiento",
            "Hay una fuga de agua bajo el lavatorio del baño principal.", "EN_PROCESO", hoy.minusDays(3).atStartOfDay(StubBackend.ZONA).toInstant())
        notificaciones += Notificacion(id("not"), "usr-2", "Nueva solicitud", "Rosa Quispe: Fuga en el baño", "SOLICITUD", false)
    }
}

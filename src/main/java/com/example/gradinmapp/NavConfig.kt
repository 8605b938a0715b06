package com.example.gradinmapp

/**
 * Define el menú según rol y si hay un inmueble activo seleccionado.
 */
object NavConfig {

    data class Item(val id: String, val label: String, val action: String)
    /**
     * Groups built here never set items, so each one is a single entry.
     */
    data class Group(val id: String, val label: String, val items: List<Item>? = null)

    /**
     * ¿Este rol pertenece a un usuario residente (propietario o inquilino)?
     */
    fun isResidente(role: String?): Boolean = role == "PROPIETARIO" || role == "INQUILINO"

    /**
     * ¿Este rol es administrativo y puede gestionar las áreas comunes?
     */
    fun canManageAreas(role: String?): Boolean = role == "SUPERADMIN" ||
            role == "GERENTE_GENERAL" || role == "JEFE_ZONAL" || role == "ADMINISTRADOR"

    /**
     * Role matching is exact and case-sensitive, and a null or unknown role gets the staff menu.
     * List order is menu order. Groups that need an active property are dropped by listOfNotNull
     * rather than disabled.
     */
    fun sections(
        tieneInmuebleActivo: Boolean,
        @Suppress("UNUSED_PARAMETER") flags: InmuebleDto?,
        @Suppress("UNUSED_PARAMETER") vistas: Map<String, Boolean>? = null,
        role: String? = null
    ): List<Group> = if (isResidente(role)) {
        // Residente: "Recibos" y "Áreas comunes" solo con un inmueble activo.
        listOfNotNull(
            Group("inicio", "Inicio"),
            if (tieneInmuebleActivo) Group("recibos", "Recibos") else null,
            if (tieneInmuebleActivo) Group("areas", "Áreas comunes") else null,
            Group("inmuebles", "Mi edificio")
        )
    } else {
        // Personal: "Lecturas de agua" con inmueble activo; "Áreas comunes"
        // además requiere un rol administrativo.
        listOfNotNull(
            Group("inicio", "Inicio"),
            Group("asistencia_direct", "Asistencia"),
            Group("horario_direct", "Horario"),
            if (tieneInmuebleActivo) Group("lecturas", "Lecturas de agua") else null,
            if (tieneInmuebleActivo && canManageAreas(role)) Group("areas", "Áreas comunes") else null,
            Group("inmuebles", "Inmuebles")
        )
    }
}

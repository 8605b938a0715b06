package com.example.gradinmapp;

public final class R {

    private R() {}

    public static final class color {
        private color() {}

        public static int border = 2131034145;
        public static int border_soft = 2131034146;
        public static int brand_100 = 2131034147;
        public static int brand_700 = 2131034148;
        public static int brand_900 = 2131034149;
        public static int brand_blue = 2131034150;
        public static int danger = 2131034176;
        public static int success = 2131034895;
        public static int surface = 2131034896;
        public static int surface_row = 2131034897;
        public static int text_muted = 2131034904;
        public static int text_primary = 2131034905;
        public static int white = 2131034908;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_cal_day = 2131165305;
        public static int bg_cal_day_today = 2131165306;
        public static int bg_login_gradient = 2131165307;
        public static int ic_launcher_background = 2131165352;
        public static int ic_launcher_foreground = 2131165353;
        public static int ic_launcher_preview = 2131165354;
        public static int logo_gradinm = 2131165364;
    }

    public static final class id {
        private id() {}

        public static int backLogin = 2131230811;
        public static int bgImage = 2131230818;
        public static int bottomPanel = 2131230821;
        public static int btnCapturar = 2131230826;
        public static int btnEnviar = 2131230827;
        public static int btnFoto = 2131230828;
        public static int btnGuardar = 2131230829;
        public static int btnLogin = 2131230830;
        public static int btnLogout = 2131230831;
        public static int btnMarcar = 2131230832;
        public static int btnMesNext = 2131230833;
        public static int btnMesPrev = 2131230834;
        public static int btnNueva = 2131230835;
        public static int btnPago = 2131230836;
        public static int btnPdf = 2131230837;
        public static int btnSend = 2131230838;
        public static int btnUpdateExit = 2131230839;
        public static int btnUpdateNow = 2131230840;
        public static int cardAsistencia = 2131230845;
        public static int cardHorario = 2131230846;
        public static int cardLecturas = 2131230847;
        public static int cardNotificaciones = 2131230848;
        public static int cardRecibos = 2131230849;
        public static int cardResumenJefe = 2131230850;
        public static int cardSolicitudes = 2131230851;
        public static int cellRoot = 2131230853;
        public static int codigo = 2131230871;
        public static int drawerLayout = 2131230919;
        public static int email = 2131230929;
        public static int emailLayout = 2131230930;
        public static int emptyText = 2131230932;
        public static int errorText = 2131230937;
        public static int estadoLectura = 2131230939;
        public static int forgotLink = 2131230960;
        public static int gridCalendario = 2131230969;
        public static int hintText = 2131230976;
        public static int homeHintText = 2131230979;
        public static int homePanel = 2131230980;
        public static int info = 2131230994;
        public static int infoAnterior = 2131230995;
        public static int inmuebleBanner = 2131230996;
        public static int inputCategoria = 2131230997;
        public static int inputDescripcion = 2131230998;
        public static int inputFecha = 2131230999;
        public static int inputMonto = 2131231000;
        public static int inputNro = 2131231001;
        public static int inputTitulo = 2131231002;
        public static int lecturaActual = 2131231012;
        public static int list = 2131231020;
        public static int listRecibos = 2131231022;
        public static int listTurnos = 2131231023;
        public static int mainContent = 2131231026;
        public static int message = 2131231052;
        public static int messageText = 2131231053;
        public static int meta = 2131231054;
        public static int navView = 2131231088;
        public static int nombre = 2131231101;
        public static int ocrBadge = 2131231108;
        public static int ovalOverlay = 2131231128;
        public static int password = 2131231136;
        public static int passwordLayout = 2131231137;
        public static int perfilEmail = 2131231143;
        public static int perfilNombre = 2131231144;
        public static int perfilRol = 2131231145;
        public static int preview = 2131231152;
        public static int previewFoto = 2131231153;
        public static int previewView = 2131231154;
        public static int progress = 2131231155;
        public static int propietarios = 2131231158;
        public static int recycler = 2131231162;
        public static int rol = 2131231169;
        public static int roleBadge = 2131231170;
        public static int rootFace = 2131231171;
        public static int spinnerPeriodo = 2131231214;
        public static int status = 2131231231;
        public static int statusText = 2131231232;
        public static int subtitle = 2131231237;
        public static int title = 2131231272;
        public static int toolbar = 2131231276;
        public static int topPanel = 2131231278;
        public static int totp = 2131231279;
        public static int totpLayout = 2131231280;
        public static int txtConfig = 2131231293;
        public static int txtCubre = 2131231294;
        public static int txtDayNum = 2131231295;
        public static int txtDaySummary = 2131231296;
        public static int txtDialogFecha = 2131231297;
        public static int txtDialogVacio = 2131231298;
        public static int txtEstado = 2131231299;
        public static int txtGeocerca = 2131231300;
        public static int txtHint = 2131231301;
        public static int txtHorario = 2131231302;
        public static int txtHoy = 2131231303;
        public static int txtInmueble = 2131231304;
        public static int txtMarcaciones = 2131231305;
        public static int txtMes = 2131231306;
        public static int txtMiTurno = 2131231307;
        public static int txtNombre = 2131231308;
        public static int txtPaso = 2131231309;
        public static int txtPct = 2131231310;
        public static int txtResumen = 2131231311;
        public static int txtResumenKpis = 2131231312;
        public static int txtResumenLeyenda = 2131231313;
        public static int txtStatus = 2131231314;
        public static int txtTipo = 2131231315;
        public static int txtTurnoHoy = 2131231316;
        public static int txtUbicacion = 2131231317;
        public static int updateMessage = 2131231322;
        public static int updateProgress = 2131231323;
        public static int updateStatus = 2131231324;
        public static int updateTitle = 2131231325;
        public static int version = 2131231327;
        public static int webRecibo = 2131231339;
        public static int welcomeText = 2131231340;
    }

    public static final class layout {
        private layout() {}

        public static int activity_asistencia = 2131427356;
        public static int activity_enrolar_facial = 2131427357;
        public static int activity_face_capture = 2131427358;
        public static int activity_forgot_password = 2131427359;
        public static int activity_horario = 2131427360;
        public static int activity_inmueble_picker = 2131427361;
        public static int activity_lectura_capture = 2131427362;
        public static int activity_lecturas = 2131427363;
        public static int activity_lista_simple = 2131427364;
        public static int activity_login = 2131427365;
        public static int activity_main = 2131427366;
        public static int activity_perfil = 2131427367;
        public static int activity_recibo_detalle = 2131427368;
        public static int activity_recibos = 2131427369;
        public static int activity_registrar_pago = 2131427370;
        public static int activity_section_placeholder = 2131427371;
        public static int activity_solicitud_nueva = 2131427372;
        public static int activity_solicitudes = 2131427373;
        public static int dialog_turnos_dia = 2131427390;
        public static int dialog_update = 2131427391;
        public static int item_cal_day = 2131427394;
        public static int item_departamento = 2131427395;
        public static int item_list_card = 2131427396;
        public static int item_turno_persona = 2131427397;
        public static int nav_header_perfil = 2131427449;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131755036;
        public static int back_login = 2131755038;
        public static int email = 2131755074;
        public static int forgot_password = 2131755081;
        public static int gcm_defaultSenderId = 2131755082;
        public static int google_api_key = 2131755083;
        public static int google_app_id = 2131755084;
        public static int google_crash_reporting_api_key = 2131755085;
        public static int google_storage_bucket = 2131755086;
        public static int login = 2131755090;
        public static int login_subtitle = 2131755091;
        public static int password = 2131755192;
        public static int project_id = 2131755198;
        public static int send_code = 2131755203;
        public static int totp = 2131755207;
    }

    public static final class style {
        private style() {}

        public static int Gradinm_UnderlineField = 2131820834;
        public static int Theme_GradinmApp = 2131821096;
        public static int Theme_GradinmApp_Login = 2131821097;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int file_paths = 2131951618;
        public static int network_security_config = 2131951619;
    }
}

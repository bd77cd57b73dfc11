/*
 * Stand-in for the carriers' public tracking sites, which can't be reached here: DHL, Correos
 * Chile, Correos de México, the global post tracking site, SENDA Express, FedEx, RedPack, UPS and
 * Estafeta. It serves the requests that the app's trackers send and computes every reply from
 * stubs/shipments.txt, read on each request. The test JVM's hosts file (stubs/hosts) points the
 * carriers' host names at 127.0.0.1, where this listens on port 80 and, for FedEx, on 443 with the
 * key store that javax.net.ssl.keyStore names.
 */
package carriers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class CarrierSites implements HttpHandler {

    private static HttpServer http;
    private static HttpsServer https;

    /** ASP.NET hidden state handed out by the form pages: __VIEWSTATE to its __EVENTVALIDATION. */
    private final Map<String, String> formStates = new ConcurrentHashMap<>();

    /** One line of shipments.txt. */
    static class Event {
        String carrier, number, event, place;
        boolean international, delivered;
        Date when;
    }

    /** Listens on 127.0.0.1, ports 80 and 443, unless already listening. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        CarrierSites sites = new CarrierSites();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", sites);
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        https.createContext("/", sites);
        https.start();
    }

    /** Stops listening, so that the carriers' sites are unreachable until start. */
    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        boolean post = "POST".equals(exchange.getRequestMethod());
        String site = host + exchange.getRequestURI().getPath();
        try {
            if (site.equals("www.dhl.com/shipmentTracking")) {
                send(exchange, 200, "application/json", dhl(form.get("AWB")));
            } else if (site.equals("courier.correos.cl/seguimientoweb/detalle_envio.aspx")) {
                send(exchange, 200, "text/html", correosChile(form.get("envio")));
            } else if (site.equals("www.correosdemexico.gob.mx/lservicios/seguimientopiezas/emsportal.aspx")) {
                send(exchange, 200, "text/html", page(aspNetForm() + (post ? correosDeMexico(checked(form, "txtNGuia"), form.get("cboanio")) : "")));
            } else if (site.equals("globaltracktrace.ptc.post/gtt.web/Search.aspx")) {
                send(exchange, 200, "text/html", post ? globalPost(checked(form, "txtItemID")) : page(aspNetForm()));
            } else if (site.equals("www.sendaexpress.com.mx/filtro_rastreofinal.asp")) {
                send(exchange, 200, "text/html", sendaExpress(form.get("guia")));
            } else if (site.equals("www.fedex.com/trackingCal/track") && post) {
                Matcher number = Pattern.compile("\"trackingNumber\":\"([^\"]*)\"").matcher(form.get("data"));
                send(exchange, 200, "application/json", fedEx(number.find() ? number.group(1) : ""));
            } else if (site.equals("www.redpack.com.mx/RpkWeb/RastreoEnvios") && post) {
                send(exchange, 200, "text/html", redPack(form.get("guias"), "int".equals(form.get("type"))));
            } else if (site.equals("wwwapps.ups.com/WebTracking/track") && post) {
                send(exchange, 200, "text/html", ups(form.get("tracknum")));
            } else if (site.equals("rastreo3.estafeta.com/RastreoWebInternet/consultaEnvio.do") && post) {
                send(exchange, 200, "text/html", estafeta(form.get("guias"), form.get("tipoGuia")));
            } else {
                send(exchange, 404, "text/plain", "Not found: " + site);
            }
        } catch (IllegalStateException e) {
            send(exchange, 500, "text/html", "<html><body>" + escape(e.getMessage()) + "</body></html>");
        }
    }

    private String dhl(String number) {
        List<Event> events = events("DHL", number, null);
        if (events.isEmpty()) {
            return "{\"results\":[]}";
        }
        StringBuilder checkpoints = new StringBuilder();
        for (Event e : events) {
            checkpoints.append(checkpoints.length() == 0 ? "" : ",")
                    .append("{\"date\":").append(json(format("EEEE, MMMM dd, yyyy", Locale.US, e.when)))
                    .append(",\"time\":").append(json(format("HH:mm", Locale.US, e.when)))
                    .append(",\"description\":").append(json(e.event))
                    .append(",\"location\":").append(json(e.place)).append("}");
        }
        return "{\"results\":[{\"id\":" + json(number) + ",\"delivery\":{\"status\":"
                + json(delivered(events) ? "delivered" : "transit") + "},\"checkpoints\":[" + checkpoints + "]}]}";
    }

    private String correosChile(String number) {
        List<Event> events = events("Correos Chile", number, null);
        if (events.isEmpty()) {
            return page("<p>No existe información para el envío " + escape(number) + "</p>");
        }
        StringBuilder rows = new StringBuilder("<tr><th>Evento</th><th>Fecha</th><th>Oficina</th></tr>");
        for (Event e : events) {
            rows.append(row(e.event, format("dd-MM-yyyy HH:mm", Locale.US, e.when), e.place));
        }
        return page("<table class=\"tracking\">" + rows + "</table>");
    }

    /** A piece is found only in the year of its first event, the year it was registered. */
    private String correosDeMexico(String number, String year) {
        List<Event> events = events("Correos de México", number, false);
        if (events.isEmpty() || !format("yyyy", Locale.US, events.get(0).when).equals(year)) {
            return "<span id=\"lblMensaje\">No se encontró información de la pieza</span>";
        }
        StringBuilder rows = new StringBuilder(row("Fecha", "Hora", "Oficina", "Evento"));
        for (Event e : events) {
            rows.append(row(format("dd/MM/yyyy", Locale.US, e.when), format("HH:mm:ss", Locale.US, e.when),
                    e.place, status(e, "Entregado")));
        }
        return "<table id=\"dg\">" + rows + "</table>";
    }

    private String globalPost(String number) {
        List<Event> events = events(null, number, true);
        if (events.isEmpty()) {
            return "<div id=\"resultsPanel\"><span>No information for item " + escape(number) + "</span></div>";
        }
        StringBuilder rows = new StringBuilder("<tr><th>Date</th><th>Event</th><th>Location</th></tr>");
        for (Event e : events) {
            rows.append(row(format("MM/dd/yyyy hh:mm a", Locale.US, e.when), status(e, "Final delivery"), e.place));
        }
        return "<div id=\"resultsPanel\"><table>" + row("Item ID", number) + "</table><table>" + rows + "</table></div>";
    }

    private String sendaExpress(String number) {
        String search = "<table><tr><td>SENDA Express</td></tr></table><table><tr><td>Rastreo de guías</td></tr></table>";
        List<Event> events = events("SENDA Express", number, null);
        if (events.isEmpty()) {
            return page(search + "<p>Guía no encontrada</p>");
        }
        StringBuilder rows = new StringBuilder(row("Guía", "Oficina", "Fecha", "Estado"));
        for (Event e : events) {
            rows.append(row(number, e.place, format("dd/MMM/yyyy HH:mm", new Locale("es", "MX"), e.when),
                    status(e, "ENTREGADA")));
        }
        return page(search + "<table>" + rows + "</table>");
    }

    private String fedEx(String number) {
        List<Event> events = events("FedEx", number, null);
        if (events.isEmpty()) {
            return "{\"TrackPackagesResponse\":{\"successful\":false,\"packageList\":[]}}";
        }
        StringBuilder scans = new StringBuilder();
        for (Event e : events) {
            scans.append(scans.length() == 0 ? "" : ",")
                    .append("{\"date\":").append(json(format("yyyy-MM-dd", Locale.US, e.when)))
                    .append(",\"time\":").append(json(format("HH:mm:ss", Locale.US, e.when)))
                    .append(",\"status\":").append(json(e.event))
                    .append(",\"scanLocation\":").append(json(e.place)).append("}");
        }
        return "{\"TrackPackagesResponse\":{\"successful\":true,\"packageList\":[{\"trackingNbr\":" + json(number)
                + ",\"keyStatus\":" + json(delivered(events) ? "Entregado" : "En tránsito")
                + ",\"scanEventList\":[" + scans + "]}]}}";
    }

    private String redPack(String number, boolean international) {
        List<Event> events = events("RedPack", number, international);
        if (events.isEmpty()) {
            return page("<p>No se encontró la guía " + escape(number) + "</p>");
        }
        StringBuilder rows = new StringBuilder("<tr><th>FECHA</th><th>ORIGEN / DESTINO</th><th>ESTATUS</th></tr>");
        for (Event e : events) {
            rows.append(row(format("dd/MM/yyyy HH:mm", Locale.US, e.when), e.place, status(e, "ENVÍO ENTREGADO"))
                    .replace("<tr>", "<tr class=\"data\">"));
        }
        return page("<table class=\"tabla-detalle-guia-rastreos\">" + rows + "</table>");
    }

    private String ups(String number) {
        List<Event> events = events("UPS", number, null);
        if (events.isEmpty()) {
            return page("<p>No se encontró información del número " + escape(number) + "</p>");
        }
        StringBuilder rows = new StringBuilder("<tr><th>Ubicación</th><th>Fecha</th><th>Hora</th><th>Actividad</th></tr>");
        for (Event e : events) {
            rows.append(row(e.place, format("dd/MM/yyyy", Locale.US, e.when), format("HH:mm", Locale.US, e.when),
                    status(e, "Entregado")));
        }
        return page("<table class=\"dataTable\">" + rows + "</table>");
    }

    private String estafeta(String number, String type) {
        List<Event> events = events("Estafeta", number, null);
        String expectedType = number.length() == 22 ? "ESTAFETA" : "REFERENCE";
        String heading = "<div class=\"msg_body\">Rastreo de envíos</div><div class=\"msg_body\">Resultados</div>";
        if (events.isEmpty() || !expectedType.equals(type)) {
            return page(heading + "<div class=\"msg_body\">No hay información disponible</div>");
        }
        StringBuilder rows = new StringBuilder(row("Fecha - Hora", "Descripción", "Lugar"));
        for (Event e : events) {
            rows.append(row(format("dd/MM/yyyy hh:mm a", Locale.US, e.when), e.event, e.place));
        }
        String summary = "<tr><td>Número de guía</td><td class=\"respuestasazul\">" + escape(number) + "</td></tr>"
                + "<tr><td>Estatus del servicio</td><td class=\"respuestasazul\">"
                + (delivered(events) ? "Entregado" : "En tránsito") + "</td></tr>";
        return page(heading + "<div class=\"msg_body\"><table>" + summary + "</table><table>" + rows + "</table></div>");
    }

    /** The form of an ASP.NET page, with new hidden state that a postback must send back. */
    private String aspNetForm() {
        String state = UUID.randomUUID().toString();
        String validation = UUID.randomUUID().toString();
        formStates.put(state, validation);
        return "<form method=\"post\"><input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\""
                + state + "\"/><input type=\"hidden\" name=\"__EVENTVALIDATION\" id=\"__EVENTVALIDATION\" value=\""
                + validation + "\"/></form>";
    }

    /** The searched number of a postback, refused as ASP.NET does when its hidden state was not issued. */
    private String checked(Map<String, String> form, String field) {
        String state = form.get("__VIEWSTATE");
        // Unlike ASP.NET, which checks a MAC carried inside the view state itself and keeps
        // nothing on the server, this stub accepts a postback only when it sends back a
        // __VIEWSTATE and __EVENTVALIDATION pair that aspNetForm handed out. Those pairs stay in
        // memory, and stay usable, for as long as this instance lives.
        if (state == null || !formStates.getOrDefault(state, "").equals(form.get("__EVENTVALIDATION"))) {
            throw new IllegalStateException("Validation of viewstate MAC failed.");
        }
        return form.get(field);
    }

    /** The events of one number, oldest first; carrier or international null matches any. */
    private List<Event> events(String carrier, String number, Boolean international) {
        List<Event> events = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get("stubs", "shipments.txt"), StandardCharsets.UTF_8)) {
                String[] cells = line.split("\\|");
                if (line.startsWith("#") || cells.length < 7) {
                    continue;
                }
                Event e = new Event();
                e.carrier = cells[0].trim();
                e.number = cells[1].trim();
                e.international = cells[2].trim().equals("int");
                e.when = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(cells[3].trim());
                e.event = cells[4].trim();
                e.place = cells[5].trim();
                e.delivered = cells[6].trim().equals("yes");
                if ((carrier == null || carrier.equals(e.carrier)) && e.number.equals(number)
                        && (international == null || international == e.international)) {
                    events.add(e);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("shipments.txt: " + e.getMessage());
        }
        return events;
    }

    private static boolean delivered(List<Event> events) {
        for (Event e : events) {
            if (e.delivered) {
                return true;
            }
        }
        return false;
    }

    /** The status cell of an event: the carrier's delivered wording once delivered, else the event. */
    private static String status(Event e, String deliveredText) {
        return e.delivered ? deliveredText : e.event;
    }

    private static String format(String pattern, Locale locale, Date date) {
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    private static String row(String... cells) {
        StringBuilder row = new StringBuilder("<tr>");
        for (String cell : cells) {
            row.append("<td>").append(escape(cell)).append("</td>");
        }
        return row.append("</tr>").toString();
    }

    private static String page(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Query and url-encoded body fields of a request. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> fields = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            String[] field = pair.split("=", 2);
            if (!field[0].isEmpty()) {
                fields.put(URLDecoder.decode(field[0], "UTF-8"),
                        field.length > 1 ? URLDecoder.decode(field[1], "UTF-8") : "");
            }
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

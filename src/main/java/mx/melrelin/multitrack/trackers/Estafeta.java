/*
 * Posts the track number to the Estafeta tracking form and turns rows of the result table into
 * Record entries, then checks a separate cell to mark the package delivered. The first try covers
 * the request and the rows and reports any failure as an error; the delivery check runs after it
 * and ignores its own failures. Because that catch returns, estafeta is always assigned before the
 * second try reads it.
 */
package mx.melrelin.multitrack.trackers;

import android.content.Context;

import java.util.Locale;

import mx.melrelin.multitrack.data.model.Package;
import mx.melrelin.multitrack.data.model.Record;
import mx.melrelin.multitrack.util.Dates;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.unbescape.html.HtmlEscape;

public class Estafeta extends Track {

    public Estafeta(Context context, int total, Package aPackage, Callbacks callbacksFunc) {
        super(context, total, aPackage, callbacksFunc);
    }

    @Override
    boolean getPackageInformation() {
        String url = "http://rastreo3.estafeta.com/RastreoWebInternet/consultaEnvio.do";
        Document estafeta;
        try {
            String trackNumber = pack.getTrackNumber();
            String typeTrackNumber = "REFERENCE";
            // A 22-character number is sent as an Estafeta guide; any other length, for example
            // 10, as a reference.
            if (trackNumber.length() == 22) {
                typeTrackNumber = "ESTAFETA";
            }
            estafeta = Jsoup.connect(url)
                    .data("method", "")
                    .data("forward", "")
                    .data("idioma", "es")
                    .data("pickUpId", "")
                    .data("dispatch", "doRastreoInternet")
                    .data("tipoGuia", typeTrackNumber)
                    .data("guias", trackNumber)
                    .data("image.x", "58")
                    .data("image.y", "6")
                    .referrer("http://www.estafeta.com")
                    .userAgent("Mozilla").post();
            Element table = null;
            try {
                // The result table is the second table inside the third msg_body block; when the
                // page differs the lookup throws, table stays null and no rows are read.
                table = estafeta.select("div.msg_body").get(2).select("table").get(1);
            } catch (Exception ignored) {
            }
            if (table != null) {
                Elements registers = table.select("tr");
                for (Element row : registers) {
                    Elements tds = row.select("td");
                    int i = 0;
                    // A row with no cells leaves data[0] null, and equals throws, which ends the
                    // run as an error.
                    String[] data = new String[3];
                    for (Element td : tds) {
                        data[i++] = HtmlEscape.unescapeHtml(td.text());
                    }
                    // Skips the header row.
                    if (!data[0].equals("Fecha - Hora")) {
                        Record record = new Record();
                        record.setDate(Dates.
                                parseStringToDate("dd/MM/yyyy hh:mm a", data[0],
                                        new Locale("en", "US")));
                        record.setEvent(data[1]);
                        record.setState(data[2]);
                        record.setNewRecord(false);
                        record.setPack(pack);
                        record.setExtra("");
                        Record recordExistent = recordRepository.get(record);
                        if (recordExistent == null) {
                            record.setNewRecord(true);
                            recordRepository.create(record);
                            newsRecords = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        try {
            // The second respuestasazul cell holds the status; a missing cell is ignored, not an
            // error.
            Element confirmation = estafeta.select("td.respuestasazul").get(1);
            if (confirmation.text().equals("Entregado")) {
                pack.setDelivered(true);
                packageRepository.update(pack);
            }
        } catch (Exception ignored) {

        }
        return false;
    }
}

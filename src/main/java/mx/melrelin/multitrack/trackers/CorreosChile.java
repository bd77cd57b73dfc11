/*
 * Reads the Correos de Chile tracking page for the package's track number and turns rows of its
 * first tracking table into Record entries. The inherited recordRepository and newsRecords carry
 * the results, and the boolean tells the caller whether the lookup failed.
 */
package mx.melrelin.multitrack.trackers;

import android.content.Context;

import java.io.IOException;
import java.util.Locale;

import mx.melrelin.multitrack.data.model.Package;
import mx.melrelin.multitrack.data.model.Record;
import mx.melrelin.multitrack.util.Dates;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.unbescape.html.HtmlEscape;

public class CorreosChile extends Track {

    public CorreosChile(Context context, int total, Package aPackage, Callbacks callbacksFunc) {
        super(context, total, aPackage, callbacksFunc);
    }

    /**
     * Records are deduplicated through recordRepository.get. Only unseen ones are stored, and
     * those set newsRecords. A connection failure returns true; every other failure, such as a
     * page without the tracking table, is swallowed and the method returns false.
     */
    @Override
    boolean getPackageInformation() {

        String url = "http://courier.correos.cl/seguimientoweb/detalle_envio.aspx?envio=" +
                pack.getTrackNumber();
        try {
            Document correosChile = Jsoup.connect(url)
                    .referrer("http://www.correos.cl")
                    .userAgent("Mozilla").get();
            // When the page lacks a tracking table the list is empty, so get(0) throws and the
            // general catch returns false.
            Elements tables = correosChile.getElementsByClass("tracking");
            if (tables != null) {
                Elements registers = tables.get(0).select("tr");
                for (Element row : registers) {
                    Elements tds = row.select("td");
                    int i = 0;
                    // Three slots for event, date and state; a row with more cells throws and ends
                    // the whole loop.
                    String[] data = new String[3];
                    for (Element td : tds) {
                        data[i++] = HtmlEscape.unescapeHtml(td.text());
                    }
                    // Rows without td cells, such as a header made of th cells, leave data[0] null
                    // and are skipped.
                    if (data[0] != null) {
                        Record record = new Record();
                        // The date cell is parsed as day-month-year with a 24-hour time, in a
                        // Spanish locale.
                        record.setDate(Dates.parseStringToDate("dd-MM-yyyy HH:mm", data[1],
                                new Locale("es", "MX")));
                        record.setEvent(data[0]);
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
        } catch (IOException e) {
            // Only connection failures count as errors for the caller.
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }
}

/*
 * Looks up a package on the Correos de México ASP.NET form and, while the package is still marked
 * international, on the global track and trace site as well. Each lookup first GETs the page to
 * read its __VIEWSTATE and __EVENTVALIDATION hidden fields, then POSTs them back with the track
 * number, as the ASP.NET form expects. Table rows become Record entries through the inherited
 * recordRepository; new ones set newsRecords, and status rows update the international and
 * delivered flags through packageRepository. Any failure of the local lookup is returned as an
 * error.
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

public class CorreosDeMexico extends Track {

    public CorreosDeMexico(Context context, int total, Package aPackage, Callbacks callbacksFunc) {
        super(context, total, aPackage, callbacksFunc);
    }

    @Override
    boolean getPackageInformation() {
        String url = "http://www.correosdemexico.gob.mx/lservicios/seguimientopiezas/emsportal.aspx";
        try {
            Document correosMexico = Jsoup.connect(url)
                    .referrer("http://correosdemexico.gob.mx")
                    .userAgent("Mozilla").get();
            // A missing hidden field leaves a null element, so the attr call throws and the catch
            // below reports an error.
            Element viewstate = correosMexico.getElementById("__VIEWSTATE");
            Element eventvalidation = correosMexico.getElementById("__EVENTVALIDATION");
            String state = viewstate.attr("value");
            String validation = eventvalidation.attr("value");

            // Sent as an image-button click. btnFind.x and btnFind.y are the click coordinates the
            // browser would submit. cboanio is the year the piece was registered, taken as the
            // year the package was added.
            Document concreteData = Jsoup.connect(url)
                    .data("_EVENTTARGET", "")
                    .data("__EVENTARGUMENT", "")
                    .data("__VIEWSTATE", state)
                    .data("__EVENTVALIDATION", validation)
                    .data("txtNGuia", pack.getTrackNumber())
                    .data("cboanio", Dates.parseDateToString("yyyy", pack.getAddedIn()))
                    .data("btnFind.x", "65")
                    .data("btnFind.y", "9")
                    .referrer(url)
                    .userAgent("Mozilla").post();
            // No dg table means no local rows, but the international search below can still run.
            Element tabla = concreteData.getElementById("dg");
            if (tabla != null) {
                Elements registers = tabla.select("tr");
                for (Element row : registers) {
                    Elements tds = row.select("td");
                    int i = 0;
                    // Five slots; a row with more cells throws, which the catch turns into an
                    // error result.
                    String[] data = new String[5];
                    for (Element td : tds) {
                        data[i++] = td.text();
                    }
                    // Skips the header row, whose third cell reads Oficina. A row with fewer than
                    // three cells leaves data[2] null, and equals then throws, ending the run as
                    // an error.
                    if (!data[2].equals("Oficina")) {
                        Record record = new Record();
                        // The date and time cells are joined with a space to fit the dd/MM/yyyy
                        // HH:mm:ss pattern.
                        record.setDate(Dates.
                                parseStringToDate("dd/MM/yyyy HH:mm:ss", data[0] + " " + data[1]));
                        record.setEvent(data[2]);
                        record.setState(data[3]);
                        record.setNewRecord(false);
                        record.setExtra("");
                        record.setPack(pack);
                        Record recordExistent = recordRepository.get(record);
                        if (recordExistent == null) {
                            record.setNewRecord(true);
                            recordRepository.create(record);
                            newsRecords = true;
                        }
                        // Once a row reports entry into the country the flag is cleared and saved
                        // at once, which also skips the international search at the end of this
                        // method.
                        if (data[3].equals("Entrada al Pais") && pack.isInternational()) {
                            pack.setInternational(false);
                            packageRepository.update(pack);
                        }
                        // Each delivered row saves the package again; repeated rows only repeat
                        // the update.
                        if (data[3].equals("Entregado")) {
                            pack.setDelivered(true);
                            packageRepository.update(pack);
                        }
                    }
                }
            }
            // Read after the rows above, so a flag cleared there stops this second lookup.
            if(pack.isInternational()) {
                searchInternational();
            }
        } catch (Exception e) {

            e.printStackTrace();
            // Any exception here, from the connection or a missing element, returns true as an
            // error.
            return true;
        }
        return false;
    }

    /**
     * Repeats the two-step postback on the global track and trace search, appending rows from its
     * results panel. Its own exceptions are printed and swallowed, so they never change what
     * getPackageInformation returns.
     */
    private void searchInternational() {
        String startUrl = "http://globaltracktrace.ptc.post/gtt.web/";
        String searchUrl = "http://globaltracktrace.ptc.post/gtt.web/Search.aspx";
        try {
            Document home = Jsoup.connect(searchUrl)
                    .referrer(startUrl)
                    .userAgent("Mozilla").get();
            Element viewstate = home.getElementById("__VIEWSTATE");
            Element eventvalidation = home.getElementById("__EVENTVALIDATION");
            String state = viewstate.attr("value");
            String validation = eventvalidation.attr("value");

            // scriptManager names the update panel and button, posting the search as a
            // partial-page update.
            Document concreteData = Jsoup.connect(searchUrl)
                    .data("scriptManager", "updatePanelMain|btnSearch")
                    .data("__LASTFOCUS", "")
                    .data("_EVENTTARGET", "")
                    .data("__EVENTARGUMENT", "")
                    .data("__VIEWSTATE", state)
                    .data("__EVENTVALIDATION", validation)
                    .data("txtItemID", pack.getTrackNumber())
                    .data("__ASYNCPOST:", "true")
                    .data("btnSearch", "Search")
                    .referrer(startUrl)
                    .userAgent("Mozilla").post();

            // Takes the second table in the results panel; with fewer tables get throws and the
            // search ends without records.
            Element table = concreteData.select("div#resultsPanel table").get(1);
            if (table != null) {
                Elements registers = table.select("tr");
                for (Element row : registers) {
                    Elements tds = row.select("td");
                    // Header rows carry no td cells and are skipped.
                    if (!tds.isEmpty()) {
                        int i = 0;
                        String[] registro = new String[4];
                        for (Element td : tds) {
                            registro[i++] = td.text();
                        }
                        Record record = new Record();
                        record.setDate(Dates
                                .parseStringToDate("MM/dd/yyyy hh:mm a", registro[0], new Locale("en", "US")));
                        record.setEvent(registro[1]);
                        record.setState(registro[2]);
                        record.setNewRecord(false);
                        record.setExtra("");
                        record.setPack(pack);
                        Record recordExistent = recordRepository.get(record);
                        if (recordExistent == null) {
                            record.setNewRecord(true);
                            recordRepository.create(record);
                            newsRecords = true;
                        }

                        // The event column, not the state, signals delivery here.
                        if(registro[1].equals("Final delivery")) {
                            pack.setDelivered(true);
                            packageRepository.update(pack);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

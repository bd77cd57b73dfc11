/*
 * Looks up the track number on the global track and trace search, an ASP.NET form that is first
 * loaded to read its __VIEWSTATE and __EVENTVALIDATION fields, which the search POST then sends
 * back. Each data row of the second table in the results panel becomes a Record; new ones are
 * saved through the inherited recordRepository and set newsRecords, and a Final delivery event
 * marks the package delivered. Only an IOException is returned as an error; a missing field or
 * table ends the lookup with false.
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

public class InternationalPost extends Track {

    private boolean internal = false;


    public InternationalPost(Context context, int total, Package aPackage, Callbacks callbacksFunc,
                             boolean internal) {
        super(context, total, aPackage, callbacksFunc);
        this.internal = internal;
    }

    @Override
    boolean getPackageInformation() {
        // Used only as the referrer of both requests.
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

            // Takes the second table; get throws when there are fewer, ending the lookup with
            // false.
            Element table = concreteData.select("div#resultsPanel table").get(1);
            if (table != null) {
                Elements registers = table.select("tr");
                for (Element row : registers) {
                    Elements tds = row.select("td");
                    // Header rows carry no td cells and are skipped.
                    if (!tds.isEmpty()) {
                        int i = 0;
                        // Four slots; a row with more cells throws and stops the loop, leaving
                        // later rows unread.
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
                        // A null result means no matching stored record, so only then is the
                        // record flagged new and created.
                        Record recordExistent = recordRepository.get(record);
                        if (recordExistent == null) {
                            record.setNewRecord(true);
                            recordRepository.create(record);
                            newsRecords = true;
                        }

                        // Checked on every row, so each Final delivery row saves the package
                        // again.
                        if(registro[1].equals("Final delivery")) {
                            pack.setDelivered(true);
                            packageRepository.update(pack);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Connection failures are reported to the callbacks as errors.
            e.printStackTrace();
            return true;
        } catch (Exception e) {
            // Other errors are printed, and the method returns false.
            e.printStackTrace();
        }
        return false;
    }
}

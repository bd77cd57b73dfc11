/*
 * Tracks a UPS shipment by posting the tracking number to UPS's Mexican Spanish web form and
 * reading the first data table. Each row gives an event, a date, a time and a state. A row becomes
 * a Record that is stored only if the repository has no match. A delivered state marks the package
 * as delivered. The outer catch turns only request failures into an error result; parse problems
 * are printed and the method returns false.
 */
package mx.melrelin.multitrack.trackers;

import android.content.Context;

import java.util.Locale;

import mx.melrelin.multitrack.data.model.Record;
import mx.melrelin.multitrack.util.Dates;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.unbescape.html.HtmlEscape;

public class UPS extends Track {

    public UPS(Context context,int total,mx.melrelin.multitrack.data.model.Package packageCheck,Callbacks callbacks){
        super(context, total, packageCheck, callbacks);
    }
    @Override
    boolean getPackageInformation() {
        try{
            String url = "http://wwwapps.ups.com/WebTracking/track?loc=es_MX";
            Document document = Jsoup.connect(url)
                    .data("loc","es_MX")
                    .data("tbifl","1")
                    .data("hiddenText","")
                    .data("tracknum",pack.getTrackNumber())
                    .data("track.x","Rastrear")
                    .data("trackSelectedOption","")
                    .referrer("http://www.ups.com/")
                    .userAgent("Mozilla")
                    .post();
            try{
                // get(0) throws on an empty selection instead of returning null, so a missing
                // table goes to the inner catch.
                Element table = document.select("table.dataTable").get(0);
                if(table != null){
                    Elements elements = table.select("tr");
                    for (Element element : elements) {
                        Elements tds = element.select("td");
                        int i = 0;
                        // Four slots hold the event, date, time and state in cell order.
                        String[] data = new String[4];
                        for (Element td : tds) {
                            data[i++] = HtmlEscape.unescapeHtml(td.text());
                        }
                        // Rows with no td cells, such as heading rows, leave data[0] null and are
                        // skipped.
                        if(data[0] != null){
                            //Create recode to test if exists
                            Record record = new Record();
                            // The date cell and time cell are joined with a space to fit
                            // dd/MM/yyyy HH:mm.
                            record.setDate(Dates.parseStringToDate("dd/MM/yyyy HH:mm",data[1] + " " + data[2],new Locale("en", "US")));
                            record.setEvent(data[0]);
                            record.setState(data[3]);
                            //Set the history to keep the records information
                            record.setNewRecord(false);
                            record.setPack(pack);
                            record.setExtra("");

                            //Check if exists to add to news records
                            Record recordExistent = recordRepository.get(record);
                            if (recordExistent == null) {
                                record.setNewRecord(true);
                                recordRepository.create(record);
                                newsRecords = true;
                            }
                            //Test if delivered package
                            if (data[3].trim().equals("Entregado")) {
                                // The state is trimmed before the compare, since the cell text may
                                // carry spaces.
                                pack.setDelivered(true);
                                packageRepository.update(pack);
                            }
                        }
                    }
                }
            }catch (Exception exc){
                // A failure here stops the loop but keeps any records already saved, and the
                // method still returns false.
                exc.printStackTrace();
            }
        }catch (Exception ex){
            // Connection failures are reported to the callbacks as errors.
            return true;
        }
        return false;
    }
}

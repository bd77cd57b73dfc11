/*
 * Tracks a RedPack shipment by posting the guide number to the carrier's tracking form and reading
 * the detail table's rows. Each row becomes a Record that is stored only if the repository has no
 * match. A row whose state says the shipment was delivered marks the package as delivered. It
 * returns true only when an exception reaches the outer catch; Track passes that value to the
 * callbacks as the error flag.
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

public class RedPack extends Track {
    public RedPack(Context context,int total,mx.melrelin.multitrack.data.model.Package packageCheck,Callbacks callbacks){
        super(context, total, packageCheck, callbacks);
    }

    @Override
    boolean getPackageInformation(){
        String url = "http://www.redpack.com.mx/RpkWeb/RastreoEnvios";
        String type = "nac";
        // The form type is "nac" for domestic guides and "int" when the package is international.
        if (pack.isInternational()) type = "int";

        try {
            //Get tracking information
            Document document = Jsoup.connect(url)
                .data("type",type)
                .data("guias", pack.getTrackNumber())
                .data("x","17")
                .data("y","9")
                .referrer("http://www.redpack.com.mx")
                .userAgent("Mozilla")
                .post();

            //Test if package information exists
            Element table = null;
            try{
                // get(0) throws when no table matches; the catch leaves table null, so the method
                // returns false with no records and no error.
                table = document.select("table.tabla-detalle-guia-rastreos").get(0);
            }catch (Exception exc){}

            if(table != null){
                Elements elements = table.select("tr.data");
                for (Element element : elements) {
                    Elements tds = element.select("td");
                    int i = 0;
                    // Rows are read as date, event and state; a row with more than three cells
                    // goes past the array and ends the run as an error.
                    String[] data = new String[3];
                    for (Element td : tds) {
                        data[i++] = HtmlEscape.unescapeHtml(td.text().trim());
                    }
                    // Rows whose first cell is "FECHA" or "Pieza #1" are labels, not events.
                    if(!data[0].equals("FECHA") && !data[0].equals("Pieza #1")) {
                        //Create recode to test if exists
                        Record record = new Record();
                        // Dates are read in dd/MM/yyyy HH:mm form with a US English locale.
                        record.setDate(Dates.parseStringToDate("dd/MM/yyyy HH:mm",data[0],new Locale("en", "US")));
                        record.setEvent(data[1]);
                        record.setState(data[2]);
                        //Set the history to keep the records information
                        record.setNewRecord(false);
                        record.setPack(pack);
                        record.setExtra("");

                        //Check if exists to add to news records
                        Record recordExistent = recordRepository.get(record);
                        // Only unseen records are saved and flagged new; newsRecords later makes
                        // Track mark the package and count it.
                        if (recordExistent == null) {
                            record.setNewRecord(true);
                            recordRepository.create(record);
                            newsRecords = true;
                        }

                        //Test if is delivered pack to avoid extra checks in the future
                        if(data[2].equals("ENVÍO ENTREGADO")){
                            // Every row with the delivered state updates the package again, not
                            // just the first.
                            pack.setDelivered(true);
                            packageRepository.update(pack);
                        }
                    }
                }
            }
        }catch (Exception ex){
            // Network or parse failures are reported to the callbacks as errors.
            ex.printStackTrace();
            // Records saved before the failure stay saved.
            return true;
        }

        return false;
    }

}

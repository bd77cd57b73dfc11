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

public class SendaExpress extends Track {
    public SendaExpress(Context context,int total,mx.melrelin.multitrack.data.model.Package packageCheck,Callbacks callbacks){
        super(context, total, packageCheck, callbacks);
    }

    @Override
    boolean getPackageInformation() {
        // The tracking number is sent twice in the query string, as guia2 and as guia.
        String url = "http://www.sendaexpress.com.mx/filtro_rastreofinal.asp?guia2=" + pack.getTrackNumber() + "&id_guia2=&guia=" + pack.getTrackNumber() + "&tipo=0";
        try {
            Document document = Jsoup.connect(url)
                    .userAgent("Mozilla")
                    .referrer("http://www.sendaexpress.com.mx/")
                    .get();
            //Test if package information exists
            Element table = null;
            try{
                // The history is the third table on the page; get(2) throws when there are fewer,
                // leaving table null and adding no records.
                table = document.getElementsByTag("table").get(2);
            }catch (Exception exc){}

            if(table != null){
                Elements elements = table.select("tr");
                for (Element element : elements) {
                    Elements tds = element.select("td");
                    int i = 0;
                    // At least five slots per row; the second cell is the office, the third the
                    // date, the fourth the state.
                    String[] data = new String[Math.max(5, tds.size())];
                    for (Element td : tds) {
                        data[i++] = HtmlEscape.unescapeHtml(td.text());
                    }
                    // The header row has "Oficina" in its second cell. Rows with fewer than four
                    // cells are skipped.
                    if(data[3] != null && !data[1].equals("Oficina")) { //If is the header don't read
                        //Create recode to test if exists
                        Record record = new Record();
                        // The month is an abbreviated name, parsed with the es-MX locale, so it
                        // must be in Spanish.
                        record.setDate(Dates.parseStringToDate("dd/MMM/yyyy HH:mm",data[2],new Locale("es", "MX")));
                        record.setEvent(data[1]);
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
                        //Test if is delivered pack to avoid extra checks in the future
                        if(data[3].equals("ENTREGADA")){
                            // Only an exact "ENTREGADA" state marks the package delivered; the
                            // cell is not trimmed.
                            pack.setDelivered(true);
                            packageRepository.update(pack);
                        }
                    }
                }
            }
        }catch (Exception ex){
            // Network or parse failures are reported to the callbacks as errors.
            ex.printStackTrace();
            return true;
        }
        return false;
    }
}

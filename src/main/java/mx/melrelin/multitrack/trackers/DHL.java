/*
 * Fetches DHL shipment data for the track number as JSON and stores each checkpoint of the first
 * result as a Record, marking the package delivered when the delivery status says so. New records
 * are created through the inherited recordRepository and set newsRecords; the flag change is saved
 * through packageRepository.
 */
package mx.melrelin.multitrack.trackers;

import android.content.Context;

import java.io.IOException;
import java.util.Locale;

import mx.melrelin.multitrack.data.model.Package;
import mx.melrelin.multitrack.data.model.Record;
import mx.melrelin.multitrack.util.Dates;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class DHL extends Track {

    public DHL(Context context, int total, Package aPackage, Callbacks callbacksFunc) {
        super(context, total, aPackage, callbacksFunc);
    }

    @Override
    boolean getPackageInformation() {
        String url = "http://www.dhl.com/shipmentTracking?AWB=" +
                pack.getTrackNumber()
                + "&countryCode=g0&languageCode=en";
        try {
            // ignoreContentType lets Jsoup accept the JSON reply; body().text() then yields the
            // raw JSON string.
            Document dhl = Jsoup.connect(url).ignoreContentType(true).
                    referrer("http://www.dhl.com").get();
            Element jsonData = dhl.body();
            JSONArray results = new JSONObject(jsonData.text()).getJSONArray("results");
            // Only the first result is read; an empty array throws and the method returns false.
            JSONObject packageInfo = results.getJSONObject(0);
            JSONObject delivery = packageInfo.getJSONObject("delivery");
            JSONArray checkpoints = packageInfo.getJSONArray("checkpoints");
            for(int i = 0; i < checkpoints.length(); i++) {
                JSONObject register = checkpoints.getJSONObject(i);
                Record record = new Record();
                // The date value is trimmed before the time is appended, so surrounding spaces do
                // not break the weekday, month name, day, year pattern; the US locale matches the
                // English names.
                record.setDate(Dates.parseStringToDate("EEEEE, MMMMM dd, yyyy HH:mm",
                        register.getString("date").trim() + " " + register.getString("time"),
                        new Locale("en", "US")));
                record.setEvent(register.getString("description"));
                record.setState(register.getString("location"));
                record.setNewRecord(false);
                record.setExtra("");
                record.setPack(pack);
                Record recordExistent = recordRepository.get(record);
                if (recordExistent == null) {
                    record.setNewRecord(true);
                    recordRepository.create(record);
                    newsRecords = true;
                }
            }
            // A status other than delivered leaves the flag unchanged.
            if(delivery.getString("status").equals("delivered")) {
                pack.setDelivered(true);
                packageRepository.update(pack);
            }
        } catch (IOException e) {
            // Connection failures are reported to the callbacks as errors.
            e.printStackTrace();
            return true;
        } catch (Exception e) {
            // Other errors are printed, and the method still returns false.
            e.printStackTrace();
        }
        return false;
    }
}

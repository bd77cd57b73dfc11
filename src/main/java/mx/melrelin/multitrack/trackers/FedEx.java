/*
 * Sends FedEx a trackpackages request whose data field is a JSON body holding the track number,
 * and reads the JSON reply. Each scan event of the first package becomes a Record, saved through
 * the inherited recordRepository when new, and a key status of Entregado marks the package
 * delivered. Only connection failures are returned as errors.
 */
package mx.melrelin.multitrack.trackers;

import android.content.Context;

import java.io.IOException;

import mx.melrelin.multitrack.data.model.Package;
import mx.melrelin.multitrack.data.model.Record;
import mx.melrelin.multitrack.util.Dates;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class FedEx extends Track {


    public FedEx(Context context, int total, Package aPackage, Callbacks callbacksFunc) {
        super(context, total, aPackage, callbacksFunc);
    }

    @Override
    boolean getPackageInformation() {
        String url = "https://www.fedex.com/trackingCal/track";
        try {
            // The referrer carries the same track number as the request body.
            Element fedEx = Jsoup.connect(url).ignoreContentType(true).
                    referrer("https://www.fedex.com/fedextrack/html/index.html?tracknumbers=" +
                            pack.getTrackNumber())
                    .data("data", "{\"TrackPackagesRequest\":{\"appType\":\"wtrk\"," +
                            "\"uniqueKey\":\"\",\"processingParameters\":{\"anonymousTransaction\":true," +
                            "\"clientId\":\"WTRK\",\"returnDetailedErrors\":true,\"returnLocalizedDateTime\":false}," +
                            "\"trackingInfoList\":[{\"trackNumberInfo\":{\"trackingNumber\":\"" +
                            pack.getTrackNumber() + "\",\"trackingQualifier\":\"\",\"trackingCarrier\":\"\"}}]}}")
                    .data("action", "trackpackages")
                    .data("locale", "es_MX")
                    .data("format", "json")
                    .data("version", "99").userAgent("Mozilla").post().body();
            // Jsoup wraps the JSON reply as HTML, so the body text is the raw JSON; a missing key
            // makes getJSONObject throw, which ends the lookup without an error result.
            JSONObject results = new JSONObject(fedEx.text()).getJSONObject("TrackPackagesResponse");
            JSONArray checkpoints = results.getJSONArray("packageList");
            // Only the first package is read.
            JSONObject packageInfo = checkpoints.getJSONObject(0);
            JSONArray scanEventList = packageInfo.getJSONArray("scanEventList");
            for (int i = 0; i < scanEventList.length(); i++) {
                JSONObject data = scanEventList.getJSONObject(i);
                Record record = new Record();
                // Date and time fields are joined with a space to match yyyy-MM-dd HH:mm:ss.
                record.setDate(Dates.parseStringToDate("yyyy-MM-dd HH:mm:ss",
                        data.getString("date") + " " + data.getString("time")));
                record.setEvent(data.getString("status"));
                record.setState(data.getString("scanLocation"));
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
            // keyStatus is compared with a Spanish word, matching the es_MX locale sent in the
            // request; other statuses leave the flag unchanged.
            if (packageInfo.getString("keyStatus").equals("Entregado")) {
                pack.setDelivered(true);
                packageRepository.update(pack);
            }

        } catch (IOException e) {
            // Connection failures are reported to the callbacks as errors.
            e.printStackTrace();
            return true;
        } catch (Exception e) {
            // Other failures are printed, and the method returns false.
            e.printStackTrace();
        }
        return false;
    }
}

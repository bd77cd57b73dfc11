package mx.melrelin.multitrack;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import mx.melrelin.multitrack.data.PackageRepository;
import mx.melrelin.multitrack.data.RecordRepository;
import mx.melrelin.multitrack.data.model.Package;
import mx.melrelin.multitrack.data.model.Record;
import mx.melrelin.multitrack.trackers.Track;
import mx.melrelin.multitrack.trackers.TracksCreator;
import mx.melrelin.multitrack.util.Dates;

/**
 * Los registros de un paquete, del más nuevo al más viejo, y su actualización.
 */
public class PackageInformationActivity extends ListActivity {

    /**
     * Extra del Intent con el id del paquete en la DB.
     */
    public static final String PACKAGE_ID = "package_id";

    static final int MENU_UPDATE = 1;

    private Package pack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pack = new PackageRepository(this).get(getIntent().getIntExtra(PACKAGE_ID, 0));
        setTitle(pack.getName());
        loadRecords();
    }

    /**
     * Muestra los registros del paquete, marcando los nuevos, y los deja como vistos junto con el
     * paquete
     */
    public void loadRecords() {
        RecordRepository recordRepository = new RecordRepository(this);
        List<String> rows = new ArrayList<>();
        for (Record record : recordRepository.getAllByPackage(pack)) {
            String date = record.getDate() == null ? "" : Dates.parseDateToString("dd/MM/yyyy HH:mm", record.getDate());
            String row = date + "\n" + record.getEvent() + " - " + record.getState();
            if (record.isNewRecord()) {
                row += " - " + getString(R.string.new_record);
                record.setNewRecord(false);
                recordRepository.update(record);
            }
            rows.add(row);
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        pack.setHasNewsRecords(false);
        new PackageRepository(this).update(pack);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_UPDATE, Menu.NONE, R.string.update);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_UPDATE) {
            // SinglePackage muestra el diálogo y el resultado, y recarga los registros
            Track task = TracksCreator.create(pack.getCompany().getName(), TracksCreator.SINGLE, 1, pack, this);
            if (task != null) {
                task.execute();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * The main screen lists the stored packages and lets the user add packages and update them.
 * onCreate schedules an inexact hourly broadcast to UpdateReceiver. Each onResume reloads every
 * package from PackageRepository into text rows and keeps the `packages` field in the same order
 * as the rows, so that onListItemClick can turn a tapped position into the package id it passes to
 * PackageInformationActivity. The options menu either opens a form dialog that stores a new
 * package and reloads the list, or runs UpdateReceiver.updatePackages in MULTIPLE mode over the
 * undelivered packages.
 */
package mx.melrelin.multitrack;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mx.melrelin.multitrack.data.CompanyRepository;
import mx.melrelin.multitrack.data.PackageRepository;
import mx.melrelin.multitrack.data.model.Company;
import mx.melrelin.multitrack.data.model.Package;
import mx.melrelin.multitrack.trackers.TracksCreator;

/**
 * Pantalla principal: la lista de paquetes, el alta de un paquete y la actualización de todos.
 */
public class MainActivity extends ListActivity {

    /**
     * Menu item ids that onOptionsItemSelected compares against; the tests click the menu by these
     * same values.
     */
    static final int MENU_ADD = 1;
    static final int MENU_UPDATE_ALL = 2;

    /**
     * Los paquetes en el orden en que se muestran.
     */
    private List<Package> packages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Scheduling happens on creation rather than on resume. Because the same request code and
        // intent are used each time, every recreation replaces the one hourly alarm instead of
        // adding another.
        super.onCreate(savedInstanceState);
        scheduleUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the marks after PackageInformationActivity clears a
        // package's new-record flag and the user comes back.
        loadPackages();
    }

    /**
     * Muestra todos los paquetes, marcando los que tienen nuevos registros y los entregados
     */
    public void loadPackages() {
        // This list must stay parallel to `rows`, since onListItemClick indexes it by the adapter
        // position.
        packages = new PackageRepository(this).getAll();
        List<String> rows = new ArrayList<>();
        for (Package p : packages) {
            // The package name sits on the first line, and the company and tracking number on the
            // second. The new-records mark always comes before the delivered mark, for example
            // "Ropa\nDHL 1234567890 - Nuevos registros - Entregado".
            String row = p.getName() + "\n" + p.getCompany().getName() + " " + p.getTrackNumber();
            if (p.isHasNewsRecords()) {
                row += " - " + getString(R.string.news_records);
            }
            if (p.isDelivered()) {
                row += " - " + getString(R.string.delivered);
            }
            rows.add(row);
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Programa la actualización en segundo plano (UpdateReceiver) cada hora, sin hora exacta
     */
    private void scheduleUpdates() {
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on every call, so
        // the alarm below replaces any earlier one for UpdateReceiver.
        PendingIntent update = PendingIntent.getBroadcast(this, 0,
                new Intent(this, UpdateReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device. The first update comes about an hour from now
        // and then roughly every hour after, because the inexact interval lets the system batch
        // the alarms.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, update);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ADD, Menu.NONE, R.string.add_package);
        menu.add(Menu.NONE, MENU_UPDATE_ALL, Menu.NONE, R.string.update_all);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ADD) {
            showAddPackage();
            return true;
        }
        // Updating runs one task per undelivered package and returns at once; the results arrive
        // later through the tasks' callbacks.
        if (item.getItemId() == MENU_UPDATE_ALL) {
            // MultiplePackage muestra el diálogo y el resultado, y recarga la lista
            UpdateReceiver.updatePackages(this, TracksCreator.MULTIPLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pide la paquetería, el nombre, el número de guía y si es internacional, y guarda el paquete
     */
    private void showAddPackage() {
        // No parent is given because the AlertDialog supplies one when setView attaches the form.
        final View form = getLayoutInflater().inflate(R.layout.add_package, null);
        // The spinner's names are built in the same order as `companies`, so the selected spinner
        // position indexes straight into this list when the form is saved.
        final List<Company> companies = new CompanyRepository(this).getAll();
        List<String> names = new ArrayList<>();
        for (Company company : companies) {
            names.add(company.getName());
        }
        final Spinner company = form.findViewById(R.id.company);
        company.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names));
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_package)
                .setView(form)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Package p = new Package();
                        // The spinner position maps back to the Company object, so the stored
                        // package references the company row itself and not just its name.
                        p.setCompany(companies.get(company.getSelectedItemPosition()));
                        p.setName(((EditText) form.findViewById(R.id.name)).getText().toString());
                        p.setTrackNumber(((EditText) form.findViewById(R.id.track_number)).getText().toString());
                        p.setInternational(((CheckBox) form.findViewById(R.id.international)).isChecked());
                        // The package is stamped with the current time at the moment the save
                        // button is clicked, not when the form was opened.
                        p.setAddedIn(new Date());
                        new PackageRepository(MainActivity.this).create(p);
                        // Reloading after the create makes the new package appear at once. It
                        // shows first because PackageRepository.getAll lists the newest package
                        // first.
                        loadPackages();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, PackageInformationActivity.class);
        // `packages` and the adapter rows come from the same loop in loadPackages, so position 0
        // is the first listed package.
        intent.putExtra(PackageInformationActivity.PACKAGE_ID, packages.get(position).getId());
        startActivity(intent);
    }
}

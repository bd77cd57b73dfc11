/*
 * Each carrier tracker is created through TracksCreator in MULTIPLE_EMPTY mode, the mode the
 * background update uses, and run against the sites that CarrierSites serves. Every parcel is
 * tracked twice: the first run must store records and the second must find nothing new. The checks
 * then cover the number of stored records, that each one has a date, and the package's delivered
 * flag. Other tests cover the international paths of Correos de México, RedPack and
 * InternationalPost, and check that with the sites stopped several trackers report an error.
 */
package mx.melrelin.multitrack.trackers;

import org.junit.Test;

import java.util.List;

import carriers.CarrierSites;
import mx.melrelin.multitrack.AppTestCase;
import mx.melrelin.multitrack.data.PackageRepository;
import mx.melrelin.multitrack.data.RecordRepository;
import mx.melrelin.multitrack.data.model.Package;
import mx.melrelin.multitrack.data.model.Record;
import mx.melrelin.multitrack.util.Companies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Each tracker against the carriers' stand-in, serving stubs/shipments.txt.
 */
public class TrackersTest extends AppTestCase {

    @Test
    public void dhl() {
        assertTracks(Companies.DHL, "1234567890", 2, true);
    }

    @Test
    public void correosChileHasNoDeliveredMarker() {
        // The parcel gets records, but this tracker never sets the delivered flag.
        assertTracks(Companies.CORREOS_CHILE, "RE123456789CL", 2, false);
    }

    @Test
    public void correosDeMexico() {
        assertTracks(Companies.CORREOS_DE_MEXICO, "MX000000001MX", 2, true);
    }

    @Test
    public void correosDeMexicoSearchesGlobalPostUntilEntradaAlPais() {
        // A parcel still abroad stores 3 records and keeps its international flag.
        Package abroad = parcel(Companies.CORREOS_DE_MEXICO, "RR200000002US", true);
        assertTracks(abroad, run(abroad), run(abroad), 3, true);
        assertTrue(stored(abroad).isInternational());

        // Once the parcel's records show its entry into the country, the stored package is saved
        // as no longer international.
        Package arrived = parcel(Companies.CORREOS_DE_MEXICO, "CP100000001CN", true);
        assertTracks(arrived, run(arrived), run(arrived), 1, false);
        assertFalse(stored(arrived).isInternational());
    }

    @Test
    public void sendaExpress() {
        assertTracks(Companies.SENDA_EXPRESS, "SE1001", 2, true);
    }

    @Test
    public void fedEx() {
        assertTracks(Companies.FEDEX, "794600000001", 2, true);
    }

    @Test
    public void redPackFindsAnInternationalParcelOnlyAsInt() {
        // Tracking the same number finds records only when the package is marked international; a
        // second, non-international package with that number gets no new records.
        Package international = parcel(Companies.REDPACK, "9000000001", true);
        assertTracks(international, run(international), run(international), 2, true);
        assertFalse(run(parcel(Companies.REDPACK, "9000000001", false)).newsRecords);
    }

    @Test
    public void ups() {
        assertTracks(Companies.UPS, "1Z999AA10000000001", 2, true);
    }

    @Test
    public void estafeta() {
        assertTracks(Companies.ESTAFETA, "8055241528464720099999", 2, true);
    }

    @Test
    public void internationalPost() {
        Package parcel = parcel(Companies.CORREOS_DE_MEXICO, "RR200000002US", true);
        // InternationalPost is built directly with a MultipleEmptyPackage callback, and two
        // separate instances serve as the first and second run.
        assertTracks(parcel, run(new InternationalPost(context, 1, parcel, new MultipleEmptyPackage(parcel), true)),
                run(new InternationalPost(context, 1, parcel, new MultipleEmptyPackage(parcel), true)), 2, true);
    }

    @Test
    public void unreachableSiteIsAnError() throws Exception {
        // The sites are stopped and restarted in finally, because they are shared with the rest of
        // the class. Each tracker listed here must end with its error flag set.
        CarrierSites.stop();
        try {
            assertTrue(run(parcel(Companies.ESTAFETA, "8055241528464720099999", false)).error);
            assertTrue(run(parcel(Companies.CORREOS_DE_MEXICO, "MX000000001MX", false)).error);
            assertTrue(run(parcel(Companies.SENDA_EXPRESS, "SE1001", false)).error);
            assertTrue(run(parcel(Companies.DHL, "1234567890", false)).error);
            assertTrue(run(parcel(Companies.FEDEX, "794600000001", false)).error);
        } finally {
            CarrierSites.start();
        }
    }

    private void assertTracks(String carrier, String number, int records, boolean delivered) {
        Package parcel = parcel(carrier, number, false);
        assertTracks(parcel, run(parcel), run(parcel), records, delivered);
    }

    /** The first run stores the records, the second finds nothing new. */
    private void assertTracks(Package parcel, Track first, Track second, int records, boolean delivered) {
        // newsRecords and error are the task's fields, already final because run() has idled the
        // main looper.
        assertTrue(first.newsRecords);
        assertFalse(second.newsRecords);
        assertFalse(first.error);
        List<Record> stored = new RecordRepository(context).getAllByPackage(parcel);
        assertEquals(records, stored.size());
        for (Record record : stored) {
            assertNotNull(record.getDate());
        }
        // The package is read again from the database, because the tracker writes the delivered
        // flag to its stored row.
        assertEquals(delivered, stored(parcel).isDelivered());
    }

    private Package stored(Package parcel) {
        return new PackageRepository(context).get(parcel.getId());
    }

    /** Runs the task that the background update would run for this parcel. */
    private Track run(Package parcel) {
        // The total of 1 tells the task that it is the only parcel in this update.
        return run(TracksCreator.create(parcel.getCompany().getName(), TracksCreator.MULTIPLE_EMPTY, 1, parcel, context));
    }

    private static Track run(Track task) {
        // The executor override makes execute run the background work in place, and idle() then
        // runs the result posted to the main looper.
        task.execute();
        idle();
        return task;
    }
}

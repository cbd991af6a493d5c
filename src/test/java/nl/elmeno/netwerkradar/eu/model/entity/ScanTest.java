/*
 * Tests how a Scan turns download and upload samples into a speed, and how PingResult averages its
 * pings. Samples are (time in ms, cumulative bytes) pairs; speed is the byte difference × 8 over
 * the time difference in seconds. PingResult only gives an average from exactly ten pings.
 */
package nl.elmeno.netwerkradar.eu.model.entity;

import static org.junit.Assert.assertEquals;

import nl.elmeno.netwerkradar.eu.AppTestBase;

import org.junit.Test;

public class ScanTest extends AppTestBase {

    @Test
    public void speedIsTakenBetweenTheSamplesThatOpenAndCloseTheRange() throws Exception {
        Scan scan = new Scan();
        // With no samples both speeds are -1.
        assertEquals(-1f, scan.getDownloadSpeed(new int[] { 1000, 2500 }), 0);

        scan.addDownload(500, 100000);
        scan.addDownload(1500, 600000);
        scan.addDownload(3000, 1600000);
        // The range 1500..2500 runs from the sample at 1500 to the first sample at or after 2500
        // (3000): (1600000 − 600000) × 8 / 1.5 s. The range 0..1500 runs from 500 to 1500: 500000
        // × 8 / 1 s = 4000000.
        assertEquals(8000000f / 1.5f, scan.getDownloadSpeed(new int[] { 1500, 2500 }), 1);
        assertEquals(4000000f, scan.getDownloadSpeed(new int[] { 0, 1500 }), 1);
        // no sample reaches either bound: first to last
        assertEquals(4800000f, scan.getDownloadSpeed(new int[] { 5000, 6000 }), 1);
        // one bound only: the start sample on its own
        assertEquals(3200000f, scan.getDownloadSpeed(new int[] { 1000 }), 1);
        assertEquals(-1f, scan.getUploadSpeed(new int[] { 1000, 2500 }), 0);

        // `setDownload` replaces all earlier samples, leaving one: 500000 × 8 / 2 s = 2000000.
        scan.setDownload(2000, 500000);
        assertEquals(2000000f, scan.getDownloadSpeed(new int[] { 1000, 2500 }), 1);

        scan.addDownload(3000, 500000);
        assertEquals(2000000f, scan.getDownloadSpeed(new int[] { 1000, 2500 }), 1);

        scan.setDownload(0, 0);
        scan.addDownload(1000, 100);
        assertEquals(0f, scan.getDownloadSpeed(new int[] { 0, 1000 }), 0);

        scan.setUpload(1000, 10000);
        scan.addUpload(3000, 260000);
        // From the sample at 1000 to the one at 3000: 250000 × 8 / 2 s = 1000000.
        assertEquals(1000000f, scan.getUploadSpeed(new int[] { 0, 2000 }), 1);
    }

    /**
     * Nine pings give 0. With ten, sorted as 2, 5, 30, 40, 50, 60, 70, 80, 100, 1000: six values
     * drop two from each end (30..80, average 55); five drop three low and two high (40..80,
     * average 60); all ten give 1437 / 10 = 143.7, rounded to 144. An eleventh ping gives 0 again.
     */
    @Test
    public void pingAverageUsesTheMiddleOfExactlyTenPings() {
        PingResult pings = new PingResult();
        int[] values = { 100, 5, 30, 40, 1000, 50, 60, 70, 2 };
        for (int value : values) {
            pings.add(value);
        }
        assertEquals(0, pings.getAverage(6));

        pings.add(80);
        assertEquals(55, pings.getAverage(6));
        assertEquals(60, pings.getAverage(5));
        assertEquals(144, pings.getAverage(10));

        pings.add(90);
        assertEquals(0, pings.getAverage(6));
    }
}

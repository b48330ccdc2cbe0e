/*
 * Checks stored run records and the best value through ViewUtil and TextBank's RecordStore keys,
 * and the lap rows of the results menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

public class RecordsTest {
    @Test
    public void recordsComeBackAndInitRecordsClearsThem() throws Exception {
        Phone.midlet();
        RecordData record = new RecordData();
        record.mode = 1;
        record.stage = 3;
        record.variant = 2;
        record.time = 45210;
        ViewUtil.saveRecord(record);
        // The record is read back by the same mode, stage and variant it was saved with.
        RecordData loaded = ViewUtil.loadRecord(1, 3, 2);
        assertEquals(1, loaded.mode);
        assertEquals(3, loaded.stage);
        assertEquals(2, loaded.variant);
        assertEquals(45210, loaded.time);
        ViewUtil.initRecords();
        // The key joins mode, stage and variant, so initRecords must delete this store.
        assertNull(TextBank.loadData("QGD_1_3_2"));
    }

    @Test
    public void bestKeepsTheHighestUpToItsMax() throws Exception {
        Phone.midlet();
        ViewUtil.clearBest();
        ViewUtil.saveBest(7, 100);
        // 3 is lower than the 7 already held, so the stored byte stays 7.
        ViewUtil.saveBest(3, 100);
        assertEquals(7, TextBank.loadData("BGD")[0]);
        // 120 is above the max of 100, so 100 is stored.
        ViewUtil.saveBest(120, 100);
        assertEquals(100, TextBank.loadData("BGD")[0]);
    }

    /** The rows of the results menu for 3 laps of 30,000 ms and the time last drawn. */
    private static Vector lapRows(int time) throws Exception {
        GameMidlet midlet = Phone.midlet();
        Phone.scene(0, 0);
        // ViewUtil's fields are static; nulling the screen and resetting the lap info around the
        // build keep one call's state out of the next.
        ViewUtil.resultScreen = null;
        ViewUtil.setLapInfo(3, 30000);
        // The menu uses the time last drawn, so drawTime on a throwaway 10 × 10 image has to run
        // first.
        ViewUtil.drawTime(javax.microedition.lcdui.Image.createImage(10, 10).getGraphics(), time);
        ViewUtil.buildResultMenu(midlet, time, -1, true);
        ViewUtil.setLapInfo(0, 0);
        Vector rows = (Vector) Phone.get(ViewUtil.resultScreen, "rows");
        ViewUtil.resultScreen = null;
        return rows;
    }

    @Test
    public void resultMenuWithLapsShowsCountTotalAndDifference() throws Exception {
        Vector rows = lapRows(95000);
        // 95,000 ms shows as 95.00; 3 laps × 30,000 ms total 90.00, which leaves a difference of
        // 5.00.
        assertEquals(TextBank.getString(103) + " 95.00", Phone.get(rows.elementAt(1), "text"));
        assertEquals(TextBank.getString(70) + " 3", Phone.get(rows.elementAt(3), "text"));
        assertEquals(TextBank.getString(104) + " 90.00", Phone.get(rows.elementAt(4), "text"));
        assertEquals(TextBank.getString(105) + " 5.00", Phone.get(rows.elementAt(5), "text"));

        rows = lapRows(87500);
        // 87,500 − 90,000 = −2,500 ms, shown as -2.50.
        assertEquals(TextBank.getString(105) + " -2.50", Phone.get(rows.elementAt(5), "text"));
    }
}

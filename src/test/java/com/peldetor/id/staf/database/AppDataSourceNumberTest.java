/*
 * Checks AppDataSource's document numbering against the app's real local database. Sell numbers
 * are made of a prefix, today's date as year, month and day joined together, and a running part.
 * The other numbers are a prefix followed by a counter. The second open shows that these values
 * are stored, not held by the object.
 */
package com.peldetor.id.staf.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norritec.myutils.TimeFunc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Document numbering kept in table_config: the sell number with its prefix, the counted numbers
 * and numberReset.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataSourceNumberTest {

    @Test
    public void numbersFollowTheirPrefixAndCountersRestartAfterReset() {
        AppDataSource dataSource = new AppDataSource(RuntimeEnvironment.getApplication());
        dataSource.open();
        int now = TimeFunc.getTimestamp();
        // The expected date is built with the same TimeFunc calls, so it matches whatever padding
        // they produce.
        String date = TimeFunc.getYear(now) + TimeFunc.getMonth(now) + TimeFunc.getDay(now);

        // With no stored prefix, sell numbers start with INV.
        assertTrue(dataSource.numberSell().startsWith("INV/" + date + "/"));
        dataSource.numberSellPrefix("JL");
        String sell = dataSource.numberSell();
        // sell is passed as the failure message so a failing run shows the number actually
        // produced.
        assertTrue(sell, sell.startsWith("JL/" + date + "/"));
        assertEquals("JL", dataSource.numberSellPrefix());

        // Counters start at 1 and rise by one per call, giving RS1 then RS2.
        assertEquals("RS1", dataSource.numberRsell());
        assertEquals("RS2", dataSource.numberRsell());
        dataSource.numberBuyPrefix("BL");
        assertEquals("BL1", dataSource.numberBuy());
        // Each number type has its own counter: RB starts at 1 even though RS is already at 2.
        assertEquals("RB1", dataSource.numberRbuy());
        dataSource.close();

        // the counters and prefixes survive a new open, and only the counters are reset
        AppDataSource reopened = new AppDataSource(RuntimeEnvironment.getApplication());
        reopened.open();
        // The BL counter continues at 2 after reopening.
        assertEquals("BL2", reopened.numberBuy());
        reopened.numberReset();
        assertEquals("RS1", reopened.numberRsell());
        // After the reset, BL restarts at 1 while its stored prefix stays.
        assertEquals("BL1", reopened.numberBuy());
        assertEquals("JL", reopened.numberSellPrefix());
        reopened.close();
    }
}

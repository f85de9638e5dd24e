package com.pelmero.iptv;

import static org.junit.Assert.assertEquals;

import com.pelmero.iptv.model.Episode;
import com.pelmero.iptv.model.Season;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XtreamApiTest {

    @BeforeClass
    public static void server() throws Exception {
        Harness.start();
    }

    /**
     * Series 301 lists season 1 with two episodes and an empty season 3 in "seasons", and season 2
     * plus a third episode of season 1 in "episodes".
     */
    @Test
    public void seriesInfoMergesBothFormsInOrderAndSkipsEmptySeasons() throws Exception {
        List<Season> seasons = new XtreamApi().getSeriesInfo(Harness.SERVER, Harness.USER, Harness.PASS, 301);

        assertEquals(2, seasons.size());
        assertEquals(1, seasons.get(0).number);
        assertEquals(List.of(4001, 4002, 4003), ids(seasons.get(0)));
        assertEquals(2, seasons.get(1).number);
        assertEquals(List.of(4004), ids(seasons.get(1)));
        assertEquals(Harness.SERVER + "/images/episodes/4001.png", seasons.get(0).episodes.get(0).imageUrl);
        assertEquals("mkv", seasons.get(0).episodes.get(1).containerExtension);
    }

    private static List<Integer> ids(Season season) {
        List<Integer> ids = new ArrayList<>();
        for (Episode e : season.episodes) ids.add(e.id);
        return ids;
    }
}

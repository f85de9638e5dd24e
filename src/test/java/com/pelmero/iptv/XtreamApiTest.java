package com.pelmero.iptv;

import static org.junit.Assert.assertEquals;

import com.pelmero.iptv.model.Episode;
import com.pelmero.iptv.model.LiveStream;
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

    @Test
    public void streamsAskForTheCategoryAndResolveArtworkAgainstTheServer() throws Exception {
        List<LiveStream> sports = new XtreamApi().getLiveStreams(Harness.SERVER, Harness.USER, Harness.PASS, "2");
        assertEquals(2, sports.size());
        // A raw-IP artwork host is replaced by the server's.
        assertEquals(Harness.SERVER + "/images/live/103.png", sports.get(0).streamIcon);

        List<LiveStream> all = new XtreamApi().getLiveStreams(Harness.SERVER, Harness.USER, Harness.PASS, "");
        assertEquals(5, all.size());
        assertEquals(Harness.SERVER + "/images/live/101.png", all.get(0).streamIcon);
        assertEquals("https://tv.provider.example/images/live/102.png", all.get(1).streamIcon);
        assertEquals("", all.get(3).streamIcon);
        assertEquals(Harness.SERVER + "/img/live/105.png", all.get(4).streamIcon);
    }

    @Test
    public void serverAddressesAndStreamUrlsAreNormalised() {
        assertEquals("https://tv.provider.example:8443", XtreamApi.normalizeServer(" tv.provider.example:8443/get.php/ "));
        assertEquals("http://tv.provider.example", XtreamApi.normalizeServer("http://tv.provider.example/"));
        assertEquals("", XtreamApi.normalizeServer("  "));
        assertEquals("s/live/a%40b/p/7.m3u8", XtreamApi.streamUrl("s", "a@b", "p", 7, ".m3u8"));
        assertEquals("s/live/u/p/7.ts", XtreamApi.streamUrl("s", "u", "p", 7, "mp4"));
        assertEquals("s/movie/u/p/7.mp4", XtreamApi.vodUrl("s", "u", "p", 7, ""));
        assertEquals("s/series/u/p/7.mkv", XtreamApi.seriesEpisodeUrl("s", "u", "p", 7, "mkv"));
    }

    private static List<Integer> ids(Season season) {
        List<Integer> ids = new ArrayList<>();
        for (Episode e : season.episodes) ids.add(e.id);
        return ids;
    }
}

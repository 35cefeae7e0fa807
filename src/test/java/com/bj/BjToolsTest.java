/*
 * Exercises helper tools under com.bj through their public entry points: a console strings
 * converter run by com.bj.Test.main, the check-in time test com.bj.Test.checkInDate, UiUtils file
 * conversions, PageList paging arithmetic and LanguageUtils locale mapping. Files go to a JUnit
 * temporary folder, except main's input, which sits at a literal path and is removed in a finally
 * block. The language test changes static LanguageUtils state and the app's resources, so later
 * readers in the same process see zh-Hant.
 */
package com.bj;

import android.content.Context;
import android.content.res.Resources;

import com.bj.utls.LanguageUtils;
import com.bj.utls.PageList;
import com.bj.utls.UiUtils;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The com.bj helper tools shipped with the app: the strings converter, check-in windows, UiUtils, PageList, LanguageUtils. */
@RunWith(RobolectricTestRunner.class)
public class BjToolsTest {
    /**
     * Deleted after each test, so created files never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainConvertsTheStringsFileOfItsLiteralNameInTheWorkingDirectory() throws Exception {
        // Where the separator is / the backslashes are ordinary characters, so this names one file
        // in the working directory, the name main reads.
        File strings = new File("C:\\Users\\user\\Desktop\\zh-Hant.strings");
        // Five lines: one good pair, a blank, a comment, an unquoted key, and a value holding an
        // equals sign; only the first and last are expected in the output, and the last keeps its
        // value whole.
        FileUtils.writeLines(strings, "utf-8", Arrays.asList("\"title\" = \"你好\";", "", "/* no equals */",
                "x = \"bad\";", "\"sum\" = \"1=1\";"));
        // System.out is swapped to capture what main prints, and is restored in finally even if
        // main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed, true, "utf-8"));
            com.bj.Test.main(new String[0]);
        } finally {
            System.setOut(out);
            strings.delete();
        }
        // endsWith ignores anything printed earlier; the trailing line separator comes from
        // printing the result as a line.
        assertTrue(printed.toString("utf-8").endsWith("sb = \n<string name=\"title\">你好</string>"
                + "\n<string name=\"sum\">1=1</string>" + System.lineSeparator()));
    }

    @Test
    public void checkInUsesTheDailySeasonalOrSpillOverWindow() throws Exception {
        // Daily window when a season field is empty.
        assertTrue(com.bj.Test.checkInDate(at("2020-07-15 10:00"), "", "2018/09/01", "22:00", "4", "09:00:00", "18:00:00"));
        // 23:00 lies outside 09:00 to 18:00, and with no season there is no shifted window.
        assertFalse(com.bj.Test.checkInDate(at("2020-07-15 23:00"), "", "2018/09/01", "22:00", "4", "09:00:00", "18:00:00"));
        // Inside the season (its year is moved to the date's) only the shifted window counts.
        assertTrue(com.bj.Test.checkInDate(at("2020-07-15 23:00"), "2018/06/01", "2018/09/01", "22:00", "4", "09:00:00", "18:00:00"));
        // Within 06-01 to 09-01 the daily 09:00 window no longer applies, so 10:00 fails while
        // 23:00 passes.
        assertFalse(com.bj.Test.checkInDate(at("2020-07-15 10:00"), "2018/06/01", "2018/09/01", "22:00", "4", "09:00:00", "18:00:00"));
        // The day after the season: the spill-over until 02:00, the daily window, never after its end.
        assertTrue(com.bj.Test.checkInDate(at("2020-09-02 01:00"), "2018/06/01", "2018/09/01", "22:00", "4", "09:00:00", "18:00:00"));
        // With 22:00 and 4 the spill-over reaches 02:00 of the next day, so 01:00 on 09-02 passes,
        // 10:00 falls in the daily window, and 19:00 fails as after 18:00.
        assertTrue(com.bj.Test.checkInDate(at("2020-09-02 10:00"), "2018/06/01", "2018/09/01", "22:00", "4", "09:00:00", "18:00:00"));
        assertFalse(com.bj.Test.checkInDate(at("2020-09-02 19:00"), "2018/06/01", "2018/09/01", "22:00", "4", "09:00:00", "18:00:00"));
        // Any other day outside the season: only the daily window.
        assertFalse(com.bj.Test.checkInDate(at("2020-09-03 01:00"), "2018/06/01", "2018/09/01", "22:00", "4", "09:00:00", "18:00:00"));
    }

    @Test
    public void uiUtilsConvertIosStringsAndImagesAndWriteTheButtonBackgrounds() throws Exception {
        File strings = tmp.newFile("en.strings");
        FileUtils.writeLines(strings, "utf-8", Arrays.asList("\"title\" = \"Hi\";", "", "\"ok\" = \"Fine\";"));
        // Each pair becomes a line that starts with a newline; the blank line yields nothing.
        assertEquals("\n<string name=\"title\">Hi</string>\n<string name=\"ok\">Fine</string>",
                UiUtils.iosStringToAndroid(strings.getPath()));

        File folder = tmp.newFolder("ios");
        FileUtils.writeStringToFile(new File(folder, "Back@2x.png"), "b", "utf-8");
        FileUtils.writeStringToFile(new File(folder, "icon-Home@2x.png"), "i", "utf-8");
        // In a subfolder, so its absence from the output shows that only the top level is
        // converted.
        FileUtils.writeStringToFile(new File(folder, "sub/Skip@2x.png"), "s", "utf-8");
        UiUtils.iosImageToAndroid(folder.getPath());
        // The list is sorted because File.list gives no order.
        assertEquals(Arrays.asList(UiUtils.iosNameToAndroid("Back@2x.png"), UiUtils.iosNameToAndroid("icon-Home@2x.png")),
                sorted(new File(folder, "android").list()));
        assertEquals("i", FileUtils.readFileToString(new File(folder, "android/icon__home_2x.png"), "utf-8"));

        // Writes two xml files beside the png, named from its base name: btn_preessed.xml and the
        // btn_xml.xml selector, which points at it for the pressed state.
        UiUtils.createImageBG(new File(folder, "btn.png").getPath());
        assertTrue(FileUtils.readFileToString(new File(folder, "btn_preessed.xml"), "utf-8")
                .contains("<item android:drawable=\"@drawable/btn\"  />"));
        String selector = FileUtils.readFileToString(new File(folder, "btn_xml.xml"), "utf-8");
        assertTrue(selector.contains("\"@drawable/btn_preessed\" android:state_pressed=\"true\""));
        assertTrue(selector.contains("<item android:drawable=\"@drawable/btn\"/>"));
    }

    @Test
    public void pageBarWindowFollowsThePageAndClampsAtBothEnds() {
        // Page 7 of 195 items at 10 per page: 20 pages, the last holding 5; the bar spans 2 to 12,
        // five either side of 7, and both ends show.
        PageList middle = new PageList(7, 10, 195);
        assertEquals(20, middle.getPageCount());
        assertEquals(Arrays.asList(2, 12, 8, 6), Arrays.asList(middle.start, middle.end, middle.getNextPage(), middle.getPreviousPage()));
        assertTrue(middle.header && middle.footer);

        // On the last page the window clamps to 10..20, next stays at 20 and no footer shows.
        PageList last = new PageList(20, 10, 200);
        assertEquals(Arrays.asList(10, 20, 20, 19), Arrays.asList(last.start, last.end, last.getNextPage(), last.getPreviousPage()));
        assertTrue(last.header && !last.footer);

        // With nothing to page, every value falls back to 1 and neither end shows.
        PageList empty = new PageList(0, 0, 0);
        assertEquals(Arrays.asList(1, 1, 1, 1, 1), Arrays.asList(empty.pageCount, empty.currentPage, empty.start, empty.end, empty.getPreviousPage()));
        assertFalse(empty.header || empty.footer);

        // 25 items at 10 per page make 3 pages, so 0 rises to 1, 2 stays and 9 falls to 3.
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(PageList.validate(0, 10, 25), PageList.validate(2, 10, 25), PageList.validate(9, 10, 25)));
    }

    @Test
    public void languageUtilsMapKeysToLocalesAndStoreTheChoice() {
        Context context = RuntimeEnvironment.getApplication();
        // zh-Hans is disabled here, which is why Simplified Chinese still maps to zh-Hant and the
        // key zh-Hans itself to English.
        LanguageUtils.initLanguage(new Object[]{new Object[]{"zh-Hans", false}, new Object[]{"zh-Hant", true},
                new Object[]{"pt", true}, new Object[]{"en", true}}, "en", "zh-Hant");
        assertEquals("zh-Hant", LanguageUtils.getKeyByLocale(Locale.TRADITIONAL_CHINESE));
        assertEquals("zh-Hant", LanguageUtils.getKeyByLocale(Locale.SIMPLIFIED_CHINESE));
        // A country variant still maps by its language.
        assertEquals("pt", LanguageUtils.getKeyByLocale(new Locale("pt", "BR")));
        assertEquals(Locale.ENGLISH, LanguageUtils.getLanguageByKey("zh-Hans"));

        // Stored for the context, and getLanguageByContent reads the same choice back as a Locale.
        LanguageUtils.setLanguageKey(context, "pt");
        assertEquals("pt", LanguageUtils.getLanguageKey(context));
        assertEquals(LanguageUtils.PT_LOCALE, LanguageUtils.getLanguageByContent(context));

        // Changes the resources' configuration and the static LanguageKey together.
        LanguageUtils.changeAppLanguage("zh-Hant", context);
        Resources resources = context.getResources();
        assertEquals(Locale.TRADITIONAL_CHINESE, resources.getConfiguration().getLocales().get(0));
        assertEquals("zh-Hant", LanguageUtils.LanguageKey);
    }

    /**
     * Parsed in the JVM's default time zone.
     */
    private static Date at(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
    }

    /**
     * Sorts in place and wraps the same array.
     */
    private static List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}

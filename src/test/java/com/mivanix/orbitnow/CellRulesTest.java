/*
 * Checks what the native cells, labels and date helpers produce for given data. This covers dates
 * and durations in English and Arabic, date arithmetic under a fixed default zone, progress on an
 * audiobook chapter, images that load or fall back to a logo, badge visibility and image
 * placeholders. Native graphics mode lets the image tests read real pixels; centre compares them
 * with pixels read from the stub backend's image files. Tests that change the default time zone
 * restore the old one in finally, so the change does not outlast the test. The asset and name
 * helpers build the JSON shapes the cells read.
 */
package com.mivanix.orbitnow;

import static com.mivanix.orbitnow.Answers.utc;
import static com.mivanix.orbitnow.PageSide.call;
import static com.mivanix.orbitnow.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.ixnenex.network.ImageLoader;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.UIImageView;
import com.lanbevio.core.components.UIProgressBar;
import com.lanbevio.core.components.cells.AudioBooksViewCell;
import com.lanbevio.core.components.cells.HomeChannelCell;
import com.lanbevio.core.components.cells.UniverseContentCell;
import com.lanbevio.core.components.cells.WatchListCell;
import com.mivanix.orbitnow.helpers.CustomDateFormatter;
import com.mivanix.orbitnow.helpers.DateHelper;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.model.ContentModel;
import com.mivanix.orbitnow.utils.IconsManager;

import host.AppStart;
import host.BackendServer;
import host.PageWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/** What the cells and labels show: dates, durations, progress, the art they fall back on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CellRulesTest {

    @Test
    public void datesAndDurationsReadInTheScreensLanguage() throws Exception {
        PageSide.start();
        // Calendar months count from zero, so 3 is April: 5 April 2024 at 21:07 local time.
        Date april = new GregorianCalendar(2024, 3, 5, 21, 7).getTime();

        // In this pattern j is the unpadded day, F the full month name, Y the year and h:i A the
        // 12-hour time, so 21:07 prints as 09:07 PM; in Arabic, d M gives the padded day and the
        // month name.
        assertEquals("5 Apr 2024, 09:07 PM", CustomDateFormatter.formatDate(april, "j F Y, h:i A", "en"));
        assertEquals("05 ابريل", CustomDateFormatter.formatDate(april, "d M", "ar"));
        // 3900 s is 1 h 5 min, printed with a padded minute. 2700 s has no hour part and prints as
        // 45 min. In clock form, 3661 s is 01:01:01.
        assertEquals("1h 05 min", Tools.secondsToString(3900, true));
        assertEquals("45 min", Tools.secondsToString(2700, true));
        assertEquals("01:01:01", Tools.secondsToString(3661, false));
        JSONObject programme = new JSONObject().put("startTime", "2024-04-05T19:00:00.000Z").put("endTime", "2024-04-05T21:30:00.000Z");
        // 19:00 to 21:30 UTC is 150 minutes, shown as 2h 30 min; getStartTime is expected to equal
        // parseDate applied to the start string.
        assertEquals("2h 30 min", Tools.getProgramDuration(programme));
        assertEquals(Tools.parseDate("2024-04-05T19:00:00.000Z"), Tools.getStartTime(programme));
    }

    @Test
    public void customDatesNameTheZoneItsMinutesAndTheWholeDay() throws Exception {
        PageSide.start();
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is used for its half-hour offset, which the O pattern shows as +0530.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Date january = new GregorianCalendar(2024, 0, 5, 21, 7).getTime();
            // T is expected to give the default zone's short name in its US form.
            assertEquals(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US), CustomDateFormatter.formatDate(january, "T", "en"));
            assertEquals("+0530", CustomDateFormatter.formatDate(january, "O", "en"));

            Calendar nextMonth = Calendar.getInstance();
            nextMonth.add(Calendar.MONTH, 1);
            // For a date one month ahead, the b pattern is expected to give the same text as the l
            // j M pattern.
            assertEquals(CustomDateFormatter.formatDate(nextMonth.getTime(), "l j M"), CustomDateFormatter.formatDate(nextMonth.getTime(), "b", "en"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void dateHelpersKeepTheDateTheHourAndTheZoneTheyAreGiven() throws Exception {
        PageSide.start();
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Date april = new GregorianCalendar(2024, 3, 5, 21, 7).getTime();
            // setHour keeps the date and the minutes and replaces the hour, so 21:07 becomes
            // 09:07.
            assertEquals(new GregorianCalendar(2024, 3, 5, 9, 7).getTime(), DateHelper.setHour(april, 9));
            // setAbstractHour also zeroes the minutes, so 21:07 becomes 06:00.
            assertEquals(new GregorianCalendar(2024, 3, 5, 6, 0).getTime(), DateHelper.setAbstractHour(april, 6));
            // A date string with no time part gives hour 0.
            assertEquals(0, DateHelper.getHours("20240305"));
            // The colon in 21:07 is rewritten as a dot.
            assertEquals("21.07", DateHelper.getTime("21:07", "HH:mm"));
            // Epoch 0 is written as UTC midnight on 1 January 1970 even though the default zone is
            // +05:30.
            assertEquals("1970-01-01T00:00:00.000Z", DateHelper.stringFromDate(new Date(0), true));

            Calendar birthday = Calendar.getInstance();
            birthday.add(Calendar.DAY_OF_MONTH, -1);
            birthday.add(Calendar.YEAR, -30);
            // The birthday is thirty years and one day before today, so the expected age is 30 on
            // any date the test runs.
            assertEquals("30", DateHelper.getAge(new SimpleDateFormat("yyyyMMdd").format(birthday.getTime())));

            Calendar nextMonth = Calendar.getInstance();
            nextMonth.add(Calendar.MONTH, 1);
            // The label for a half-hour slot a month ahead must contain that day written as dd.MM.
            String label = DateHelper.stringDetailedDate(nextMonth.getTime(), DateHelper.addDateMinutes(nextMonth.getTime(), 30));
            assertTrue(label, label.contains(new SimpleDateFormat("dd.MM.").format(nextMonth.getTime())));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aChannelWithAProgrammeOnAirShowsAsThatProgramme() throws Exception {
        // No activity is started here; the model works from its JSON alone.
        ContentModel channel = new ContentModel();
        channel.data = new JSONObject().put("id", "ch-7").put("contentType", "CHANNEL")
                .put("currentProgram", new JSONObject().put("current", new JSONObject().put("contentType", "PROGRAM").put("channelId", "ch-7")));

        // A channel whose currentProgram.current is a PROGRAM reports the programme's type, yet
        // isChannel still holds.
        assertEquals(ContentModel.ContentType.KProgram, channel.getContentType());
        assertTrue(channel.isChannel());
    }

    @Test
    public void aChapterShowsItsBookmarkAsAShareOfItsDuration() throws Exception {
        Utility page = PageSide.start();
        // Position 2700 out of a duration of 3600 is 0.75, which is the progress expected below.
        call(() -> page.set("BOOKMARK_MAP", "{\"chapter-3\":{\"position\":2700,\"duration\":3600}}"));
        AudioBooksViewCell cell = new AudioBooksViewCell(PageSide.activity);
        // setFrameEx sets the width to 210, which is checked through the layout params.
        cell.setFrameEx(0, 0, 210, 260);

        cell.setData(new JSONObject().put("id", "chapter-3").put("contentType", "CHAPTER").put("chapterNb", 3)
                .put("audiobook", new JSONObject().put("name", "The Quiet Lighthouse")));

        assertEquals(0.75f, ((UIProgressBar) ReflectionHelpers.getField(cell, "progressBar")).getProgress(), 0.001f);
        assertEquals(210, cell.getLayoutParams().width);
    }

    @Test
    public void aChannelTileFallsBackToTheDarkLogoWhenItsProgrammeHasNoPicture() throws Exception {
        PageSide.start();
        // The image URLs point at the stub backend. The programme lists gone.png as its thumbnail,
        // and the dark logo is expected to show in its place.
        String images = BackendServer.shared().base + "/download/images/";
        long now = System.currentTimeMillis();
        // A programme that started ten minutes (600,000 ms) ago and ends in ten, so it is on air
        // now.
        JSONObject onNow = new JSONObject().put("contentType", "PROGRAM").put("startTime", utc(now - 600_000))
                .put("endTime", utc(now + 600_000)).put("assets", new JSONArray().put(asset("thumbnail", images + "gone.png")));
        HomeChannelCell cell = new HomeChannelCell(PageSide.activity);
        ((ViewGroup) PageSide.activity.findViewById(android.R.id.content)).addView(cell);

        cell.setData(new JSONObject().put("id", "ch-7").put("contentType", "CHANNEL").put("currentProgram", onNow)
                .put("assets", new JSONArray().put(asset("logo_dark", images + "logo-kids.png"))));
        // settle lets the image loads finish before any pixels are read.
        AppStart.settle();

        ImageView picture = ((UIImageView) ReflectionHelpers.getField(cell, "programImage")).getIcon();
        Bitmap logo = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // The centre of the shown bitmap is the logo's colour, rgb(250, 200, 0).
        assertEquals(Color.rgb(250, 200, 0), logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2));

        // A channel with no programme and no assets must not keep the previous tile's logo.
        cell.setData(new JSONObject().put("id", "ch-8").put("contentType", "CHANNEL"));
        AppStart.settle();
        assertNotEquals(Color.rgb(250, 200, 0), centre(picture));
        cell.setData(new JSONObject().put("id", "ch-9").put("contentType", "CHANNEL").put("currentProgram", onNow)
                .put("assets", new JSONArray().put(asset("logo_dark", images + "logo-news.png"))));
        AppStart.settle();
        // The third tile shows its own logo, compared with the first pixel of that image file.
        assertEquals(ImageIO.read(new File("stubs/host/backend/download/images/logo-news.png")).getRGB(0, 0), centre(picture));
    }

    @Test
    public void aContentCellTakesItsSizeShowsItsTitleAndNoEarlierPoster() throws Exception {
        PageSide.start();
        String images = BackendServer.shared().base + "/download/images/";
        UniverseContentCell cell = new UniverseContentCell(PageSide.activity);
        ((ViewGroup) PageSide.activity.findViewById(android.R.id.content)).addView(cell);
        // Before setCellSize the cell fills its parent; afterwards it takes the given width of
        // 300.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, cell.getLayoutParams().width);
        cell.setCellSize(new Point(300, 200));
        assertEquals(300, cell.getLayoutParams().width);
        UIImageView overlay = ReflectionHelpers.getField(cell, "imageHolderOverlay");
        // The overlay background is a bitmap that repeats horizontally.
        assertEquals(Shader.TileMode.REPEAT, ((BitmapDrawable) overlay.getBackground()).getTileModeX());

        cell.setData(new JSONObject().put("id", "p-1").put("contentType", "PROGRAM").put("localization", name("Harbour Lights"))
                .put("assets", new JSONArray().put(asset("poster", images + "poster-teal.png"))));
        AppStart.settle();
        ImageView poster = ((UIImageView) ReflectionHelpers.getField(cell, "image")).getIcon();
        int teal = ImageIO.read(new File("stubs/host/backend/download/images/poster-teal.png")).getRGB(0, 0);
        assertEquals(teal, centre(poster));
        // A second programme with no assets must not keep the teal poster, and its title is the
        // only text in the cell.
        cell.setData(new JSONObject().put("id", "p-2").put("contentType", "PROGRAM").put("localization", name("Night Owls")));
        AppStart.settle();
        assertNotEquals(teal, centre(poster));
        assertEquals(List.of("Night Owls"), texts(cell));
    }

    @Test
    public void aWatchListBadgeShowsOnlyWhileItsItemCanBeCaughtUp() throws Exception {
        PageSide.start();
        long now = System.currentTimeMillis();
        WatchListCell cell = new WatchListCell(PageSide.activity);
        UIComponent badge = ReflectionHelpers.getField(cell, "validUntil");

        // Started 25 h ago (90,000,000 ms) and ended 24 h ago (86,400,000 ms); the badge is shown
        // for this past programme.
        cell.setData(new JSONObject().put("id", "p-3").put("contentType", "PROGRAM")
                .put("startTime", utc(now - 90_000_000)).put("endTime", utc(now - 86_400_000)));
        assertFalse(badge.isHidden());
        // A VOD item with vodType 0 hides the badge again on the same cell.
        cell.setData(new JSONObject().put("id", "vod-9").put("contentType", "VOD").put("vodType", 0));
        assertTrue(badge.isHidden());
    }

    @Test
    public void aComponentKeepsItsWidthClearsMutualNeighboursAndAnSvgOrACropLeavesOtherPicturesAlone() throws Exception {
        PageSide.start();
        UIComponent left = new UIComponent(PageSide.activity), right = new UIComponent(PageSide.activity);
        right.setWidth(300);
        right.setHeight(200);
        assertEquals(300, right.getLayoutParams().width);
        left.rightNeighbor = right;
        right.leftNeighbor = left;
        // Clearing left also clears right's pointer back to it.
        left.clear();
        assertNull(right.leftNeighbor);

        // A plain activity gives Glide a fresh request manager, whose default options are compared
        // before and after.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RequestManager glide = Glide.with(screen);
        Object defaults = ReflectionHelpers.callInstanceMethod(glide, "getDefaultRequestOptions");
        new UIImageView(screen).setSVG("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\"/>");
        // setSVG must leave Glide's default request options unchanged; loadAndCrop is then checked
        // the same way against an unreachable address.
        assertEquals(defaults, ReflectionHelpers.callInstanceMethod(glide, "getDefaultRequestOptions"));
        ImageLoader.loadAndCrop("http://127.0.0.1:1/none.png", new ImageView(screen), new Point(120, 40));
        assertEquals(defaults, ReflectionHelpers.callInstanceMethod(glide, "getDefaultRequestOptions"));
    }

    @Test
    public void placeholdersComeFromTheThemeAndLockedArtFromTheBundle() throws Exception {
        PageSide.start();
        ImageView view = new ImageView(PageSide.activity);

        // The landscape loading placeholder is expected to be a PictureDrawable.
        Drawable loading = ImageLoader.getLoadingImageRes(ImageLoader.ImageType.LANDSCAPE);
        assertTrue(loading instanceof PictureDrawable);
        ImageLoader.loadLockedBackground(view, ImageLoader.ImageType.LANDSCAPE);
        assertTrue(view.getDrawable() != null);
        ImageLoader.loadLockedBackground(view, ImageLoader.ImageType.PORTRAIT);
        // The portrait locked background is expected to be 400 px wide, twice 200.
        assertEquals(200 * 2, view.getDrawable().getIntrinsicWidth());

        // After clearAll a placeholder is still returned, but it is a new drawable and not the
        // earlier one.
        IconsManager.getInstance().clearAll();
        assertTrue(ImageLoader.getLoadingImageRes(ImageLoader.ImageType.LANDSCAPE) != null);
        assertTrue(loading != ImageLoader.getLoadingImageRes(ImageLoader.ImageType.LANDSCAPE));
    }

    private static JSONObject asset(String type, String path) throws Exception {
        // Each asset is an object with a type and a path.
        return new JSONObject().put("type", type).put("path", path);
    }

    private static JSONArray name(String value) throws Exception {
        // A one-entry English localization for the field called name.
        return new JSONArray().put(new JSONObject().put("language", "en").put("name", "name").put("value", value));
    }

    /** The centre pixel of the bitmap an image view shows, 0 when it shows none. */
    private static int centre(ImageView view) {
        // Any drawable that is not a BitmapDrawable, such as a PictureDrawable, also counts as
        // showing none.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap image = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The middle pixel is found by integer halves of the bitmap's width and height.
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }
}

/*
 * Drives the house-list screen, and the screens it opens, against the local ApiServer. It covers
 * paging and pull-to-refresh, the hot and newest tabs, the price, area and more-filter popups,
 * search with its saved history, the house detail screen, favouriting, calling the housekeeper,
 * and logging in again after the server has forgotten its tokens. Most tests start from
 * houseList(), so the first page, price bands, filter options and areas have all arrived before
 * they act. The history tests write History rows through JDb directly. Assertions mostly wait on
 * the list's count and first name, and check the request lines in api.log().
 */
package com.ralralor.zygj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralralor.zygj.activity.DetailActivity;
import com.ralralor.zygj.activity.HourseActivity;
import com.ralralor.zygj.activity.LoginActivity;
import com.ralralor.zygj.activity.SearchActivity;
import com.ralralor.zygj.dbMode.History;
import com.ralralor.zygj.dbMode.JDb;
import com.ralralor.zygj.model.House;
import com.ralralor.zygj.view.JScrollView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HouseListTest extends AppTest {

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.content_list);
    }

    private static String name(ListView list, int position) {
        return ((House) list.getAdapter().getItem(position)).name;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows count houses, the first one named first (null: any). */
    private static void waitForList(ListView list, int count, String first) throws Exception {
        // A count alone can already match the old list, for example 20 both before and after
        // switching tabs, so the first house's name tells the new list apart.
        waitFor(() -> list.getAdapter().getCount() == count && (first == null || first.equals(name(list, 0))));
    }

    /** A tap on a row of a list in a popup or screen, as the user taps it. */
    private static void tap(AdapterView<?> list, int position) {
        // The row view comes from the adapter, so an item-click listener that reads the clicked
        // view gets a real one, unlike the null passed by openDetail.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private PopupWindow popup() {
        // The latest popup shown anywhere in the app, so after a second popup opens this returns
        // the second one.
        return shadowOf(app).getLatestPopupWindow();
    }

    /** The list, once the price bands, filters and areas have come too. */
    private HourseActivity houseList() throws Exception {
        HourseActivity houses = loggedIn();
        // One request each for areas, price bands and filter options; settle then applies their
        // replies before a test opens a popup.
        waitFor(() -> api.log().stream().filter(l -> l.contains("p=houseArea")
                || l.contains("p=rentOptions") || l.contains("p=filterOptions")).count() == 3);
        settle();
        return houses;
    }


    /**
     * DOWN at y = from, MOVE to y = to 100 ms later, and UP at 200 ms, all at x = 10; 5 to 300 is
     * a 295 px downward drag.
     */
    private static void pull(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 10, to, 0));
    }

    @Test
    public void houseListPagesAndRefreshes() throws Exception {
        HourseActivity houses = houseList();
        ListView list = list(houses);
        // The first page holds 20 houses; the checks on row 0 show how the title, tag line and
        // monthly price are rendered.
        assertEquals(20, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("望京花园", text(row, R.id.title_text));
        assertEquals("两室一厅/78m2/南", text(row, R.id.tag_text));
        assertEquals("4800元/月", text(row, R.id.price_text));
        list.setSelection(19);
        // Selecting the last row loads page 2, which adds 6 houses: 20 + 6 = 26, with 望京花园 still
        // first.
        waitForList(list, 26, "望京花园");
        list.setSelection(25);
        // Selecting row 25 and running a second of looper time requests nothing more: page 2 was
        // fetched once and page 3 never.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(26, list.getCount());
        assertEquals(1, api.log().stream().filter(l -> l.contains("page=2")).count());
        assertEquals(0, api.log().stream().filter(l -> l.contains("page=3")).count());

        // The list is scrolled back to the top and allowed to settle before the pull, so the drag
        // is taken as a refresh rather than a scroll.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pull(houses.findViewById(R.id.refresh_alarm_install_current), 5, 300);
        // A refresh replaces the list with the first page, so 26 becomes 20 again.
        waitForList(list, 20, "望京花园");
    }

    @Test
    public void hotAndNewestTabs() throws Exception {
        HourseActivity houses = houseList();
        View hots = houses.findViewById(R.id.hots);
        View news = houses.findViewById(R.id.news);
        ((TextView) houses.findViewById(R.id.price_text)).setText("2000元以下");
        click(news);
        // The newest tab loads a first page of 20 led by 上地东里, and only that tab is marked
        // selected.
        waitForList(list(houses), 20, "上地东里");
        assertTrue(news.isSelected());
        assertFalse(hots.isSelected());
        assertEquals(houses.getString(R.string.price_text), text(houses.getWindow().getDecorView(), R.id.price_text));
        click(hots);
        // Returning to the hot tab restores the original order, with 望京花园 first.
        waitForList(list(houses), 20, "望京花园");
        assertTrue(hots.isSelected());
        assertFalse(news.isSelected());
    }

    @Test
    public void priceFilter() throws Exception {
        HourseActivity houses = houseList();
        // Opening the price popup also shows the cover view over the list.
        click(houses, R.id.price);
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, houses.findViewById(R.id.cover).getVisibility());
        ListView bands = popup.getContentView().findViewById(R.id.area_list);
        assertEquals(4, bands.getCount());
        assertEquals("2000-3000元", text(bands.getAdapter().getView(1, null, bands), R.id.price_text));
        // Tapping band 1 closes the popup and hides the cover. Its name, 2000-3000元, goes onto the
        // price button, and the list reloads with the 6 houses in that band.
        tap(bands, 1);
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, houses.findViewById(R.id.cover).getVisibility());
        assertEquals("2000-3000元", text(houses.findViewById(R.id.price), R.id.price_text));
        waitForList(list(houses), 6, "东四胡同小院");
    }

    /** Chooses the choice at index in the grid of the section at row (1, 3, …) of the popup. */
    private static void choose(ListView sections, int row, int index) {
        // The sections list alternates title rows (0, 2, 4) and grid rows (1, 3, 5); getView on a
        // grid row returns its GridView, and tap fires that grid's item click.
        GridView grid = (GridView) sections.getAdapter().getView(row, null, sections);
        tap(grid, index);
    }

    @Test
    public void moreFilters() throws Exception {
        HourseActivity houses = houseList();
        click(houses, R.id.more);
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        ListView sections = popup.getContentView().findViewById(R.id.list_section_pin);
        assertEquals(6, sections.getCount());
        assertEquals("户型", ((TextView) sections.getAdapter().getView(0, null, sections)).getText().toString());
        GridView rooms = (GridView) sections.getAdapter().getView(1, null, sections);
        assertEquals(4, rooms.getCount());
        // The first choice of the row-3 grid is picked, and clear then deselects it again, as the
        // MoreItemView check shows.
        choose(sections, 3, 0);
        popup.getContentView().findViewById(R.id.btn_clear).performClick();
        GridView orients = (GridView) sections.getAdapter().getView(3, null, sections);
        assertFalse(((com.ralralor.zygj.view.MoreItemView) orients.getAdapter().getView(0, null, orients)).getSelected());
        // Room choices 0 and 3 are picked; after sure, they go out together as room=1|4 in the
        // filter request, which is the last line in the log.
        choose(sections, 1, 0);
        choose(sections, 1, 3);
        popup.getContentView().findViewById(R.id.btn_sure).performClick();
        assertFalse(popup.isShowing());
        // The filtered list has 11 houses, led by 朝阳新城.
        waitForList(list(houses), 11, "朝阳新城");
        assertTrue(api.log().get(api.log().size() - 1).contains("p=houseListFilter&k=1&v=1&room=1|4&ac=2"));
    }

    @Test
    public void areaFilter() throws Exception {
        HourseActivity houses = houseList();
        click(houses, R.id.place_button);
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        // The area popup uses its own cover view, cover2, rather than the price popup's cover.
        assertEquals(View.VISIBLE, houses.findViewById(R.id.cover2).getVisibility());
        ListView areas = popup.getContentView().findViewById(R.id.area_list);
        assertEquals(5, areas.getCount());
        // Tapping area 2 hides cover2, writes 海淀区 on the place button, and reloads the list with
        // that area's 7 houses.
        tap(areas, 2);
        assertEquals(View.GONE, houses.findViewById(R.id.cover2).getVisibility());
        assertEquals("海淀区", text(houses.getWindow().getDecorView(), R.id.place_button));
        waitForList(list(houses), 7, "中关村公寓");
    }

    /** Opens the search screen from the list, types the text and presses the keyboard's search. */
    private SearchActivity search(HourseActivity houses, String text) throws Exception {
        click(houses, R.id.btn_search);
        SearchActivity search = next(houses, SearchActivity.class);
        type(search, R.id.search_edit, text);
        ((EditText) search.findViewById(R.id.search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.isFinishing());
        return search;
    }

    private static void returnResult(HourseActivity houses, Activity from) {
        // Hands the finished screen's result code and intent to the list screen's
        // onActivityResult, as Android would after that screen closes.
        shadowOf(houses).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private void waitForHistory(long rows) throws Exception {
        // Counts the rows stored in the history table.
        waitFor(() -> JDb.getInstance().db.selector(History.class).count() == rows);
    }

    @Test
    public void searchWithHistory() throws Exception {
        HourseActivity houses = houseList();
        // A search shows its text in the search bar, makes the clear button visible, and saves one
        // history row.
        returnResult(houses, search(houses, "公寓"));
        waitForList(list(houses), 2, "中关村公寓");
        assertEquals("公寓", text(houses.getWindow().getDecorView(), R.id.textView));
        assertEquals(View.VISIBLE, houses.findViewById(R.id.btn_clear_search).getVisibility());
        waitForHistory(1);
        returnResult(houses, search(houses, "花园"));
        waitForList(list(houses), 2, "望京花园");
        waitForHistory(2);
        // Searching 公寓 again leaves 2 rows: a repeated text updates its row instead of adding one.
        returnResult(houses, search(houses, "公寓"));
        waitForList(list(houses), 2, "中关村公寓");
        // Half a second of looper time lets any late history write happen before the count is
        // checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitForHistory(2);

        click(houses, R.id.btn_search);
        SearchActivity search = next(houses, SearchActivity.class);
        ListView history = search.findViewById(R.id.history_list);
        assertEquals(View.VISIBLE, history.getVisibility());
        // The history list shows both rows, newest first, so 公寓, searched last, is at 0.
        assertEquals(2, history.getCount());
        assertEquals("公寓", ((History) history.getItemAtPosition(0)).getHistory());
        // Tapping row 1, 花园, searches it at once and finishes the search screen, whose result is
        // handed over like a typed search.
        tap(history, 1);
        returnResult(houses, search);
        waitForList(list(houses), 2, "望京花园");

        // Clearing the search restores the default hint text, hides the clear button, and reloads
        // the full first page of 20.
        click(houses, R.id.btn_clear_search);
        waitForList(list(houses), 20, "望京花园");
        assertEquals(houses.getString(R.string.text_searh), text(houses.getWindow().getDecorView(), R.id.textView));
        assertEquals(View.INVISIBLE, houses.findViewById(R.id.btn_clear_search).getVisibility());

        returnResult(houses, search(houses, "公寓"));
        waitForList(list(houses), 2, "中关村公寓");
        // An empty search acts like clearing: 20 houses come back and the clear button stays
        // hidden.
        returnResult(houses, search(houses, ""));
        waitForList(list(houses), 20, "望京花园");
        assertEquals(View.INVISIBLE, houses.findViewById(R.id.btn_clear_search).getVisibility());
    }

    private DetailActivity detail(HourseActivity houses, int position) throws Exception {
        DetailActivity detail = openDetail(houses, list(houses), position);
        // The loading dialog closes a second after the detail came.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return detail;
    }

    @Test
    public void houseDetail() throws Exception {
        HourseActivity houses = houseList();
        DetailActivity detail = detail(houses, 0);
        View screen = detail.getWindow().getDecorView();
        assertEquals("望京花园", text(screen, R.id.title_text));
        assertEquals("4800元/月", text(screen, R.id.price_text));
        // Floor, area and kitchen text come from house 0's detail reply; fire_control is visible
        // for this house.
        assertEquals("6/18层", text(screen, R.id.floor_text));
        assertEquals("78m2", text(screen, R.id.area_text));
        assertEquals("独立厨房", text(screen, R.id.toilet_text));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fire_control).getVisibility());
        assertEquals(3, ((android.support.v4.view.ViewPager) detail.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(11, ((GridView) detail.findViewById(R.id.gridview_configure)).getCount());
        assertEquals("王管家", text(screen, R.id.gj_name));
        assertEquals("五年租房服务经验，看房随叫随到", text(screen, R.id.desc_gj));
        JScrollView scroll = detail.findViewById(R.id.scrollView);
        // At the top of the scroll, the toolbar is fully transparent.
        scroll.scrollTo(0, 0);
        assertEquals(0f, detail.findViewById(R.id.toolView).getAlpha(), 0);
        // Scrolling 1 px past the image pager's height makes the toolbar opaque and the white back
        // button fully transparent.
        scroll.scrollTo(0, detail.findViewById(R.id.viewpager).getHeight() + 1);
        assertEquals(1f, detail.findViewById(R.id.toolView).getAlpha(), 0);
        assertEquals(0f, detail.findViewById(R.id.back_white).getAlpha(), 0);

        DetailActivity other = detail(houses, 1);
        // House 1 has two facilities, joined with 、 in a single line.
        assertEquals("独立生间、独立厨房", text(other.getWindow().getDecorView(), R.id.toilet_text));
        // House 2 hides the fire_control view.
        assertEquals(View.INVISIBLE, detail(houses, 2).findViewById(R.id.fire_control).getVisibility());

        // Opened straight from a URL for house 999; the server has no such house, so the screen
        // toasts and finishes itself.
        DetailActivity unknown = open(DetailActivity.class, new Intent(app, DetailActivity.class)
                .putExtra("jsonUrl", api.url() + "?s=2001&p=houseDetail&k=1&v=1&houseId=999"));
        waitFor(unknown::isFinishing);
        assertTrue(ShadowToast.showedToast("房源不存在"));
    }

    @Test
    public void favourite() throws Exception {
        HourseActivity houses = houseList();
        DetailActivity detail = detail(houses, 0);
        View collect = detail.findViewById(R.id.btn_collect);
        // Lets the favourite-state reply settle before the button is checked as not yet selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(collect.isSelected());
        click(collect);
        // Tapping an unselected button sends a type=1 request; reopening the same house then shows
        // it selected.
        waitFor(() -> api.log().stream().filter(l -> l.contains("type=1")).count() == 1);
        DetailActivity again = detail(houses, 0);
        View collectAgain = again.findViewById(R.id.btn_collect);
        waitFor(collectAgain::isSelected);
        pressBack(again);
        // Leaving with the favourite unchanged returns RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        DetailActivity third = detail(houses, 0);
        waitFor(third.findViewById(R.id.btn_collect)::isSelected);
        click(third, R.id.btn_collect);
        // The button flips at once on the tap, before the type=0 request is answered.
        assertFalse(third.findViewById(R.id.btn_collect).isSelected());
        waitFor(() -> api.log().stream().filter(l -> l.contains("type=0")).count() == 1);
        click(third, R.id.back_white);
        assertTrue(third.isFinishing());
        // Leaving after the favourite was removed returns RESULT_OK, the code CollectActivity
        // reloads on.
        assertEquals(Activity.RESULT_OK, shadowOf(third).getResultCode());
    }

    @Test
    public void callTheHousekeeper() throws Exception {
        HourseActivity houses = houseList();
        DetailActivity detail = detail(houses, 0);
        View sheet = detail.findViewById(R.id.call_view);
        // The call sheet starts hidden. Both its close button and a tap on the sheet itself hide
        // it again; the waits allow for a delayed hide.
        assertEquals(View.GONE, sheet.getVisibility());
        click(detail, R.id.call_phone);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        click(detail, R.id.close_call);
        waitFor(() -> sheet.getVisibility() == View.GONE);
        click(detail, R.id.call_phone);
        click(sheet);
        waitFor(() -> sheet.getVisibility() == View.GONE);

        click(detail, R.id.call_phone);
        click(detail, R.id.call);
        // Tapping call first asks for CALL_PHONE. The grant is then delivered by hand with request
        // code 1, which starts an ACTION_DIAL intent for the housekeeper's number.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800010001", dial.getDataString());

        // House 4 has no housekeeper number, so tapping call toasts instead of dialling.
        DetailActivity noNumber = detail(houses, 4);
        click(noNumber, R.id.call_phone);
        click(noNumber, R.id.call);
        assertEquals("号码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredTokenLogsInAgain() throws Exception {
        houseList();
        // After the restart, the server rejects the token issued before it, so a newly opened list
        // screen toasts the token error and starts login.
        restartApi();
        HourseActivity houses = open(HourseActivity.class, new Intent(app, HourseActivity.class));
        waitForToast(houses.getString(R.string.token_error));
        LoginActivity login = next(houses, LoginActivity.class);
        logIn(login, MOBILE);
        returnResult(houses, login);
        waitForList(list(houses), 20, "望京花园");
        // After login, filter options and price bands are fetched a second time, so the counts
        // reach 2.
        waitFor(() -> api.log().stream().filter(l -> l.contains("p=filterOptions")).count() == 2
                && api.log().stream().filter(l -> l.contains("p=rentOptions")).count() == 2);
        // Their replies land before the tap; a tap before them would fetch the bands again.
        settle();
        click(houses, R.id.price);
        waitFor(() -> popup() != null && popup().isShowing());
        // The price popup shows the 4 bands from the new fetch.
        assertEquals(4, ((ListView) popup().getContentView().findViewById(R.id.area_list)).getCount());
    }

    @Test
    public void loggingInAgainOverAShownList() throws Exception {
        HourseActivity houses = houseList();
        restartApi();
        // Paging to the end sends a page-2 request with the old token, which the restarted server
        // refuses.
        list(houses).setSelection(19);
        waitForToast(houses.getString(R.string.token_error));
        // Scrolling back to the top before settling keeps a further page request from going out
        // while the login screen is pending.
        list(houses).setSelection(0);
        settle();
        LoginActivity login = next(houses, LoginActivity.class);
        logIn(login, MOBILE);
        returnResult(houses, login);
        // On the restarted server's log, three lines match: filter options, price bands and page 1
        // after login. The page-2 line does not contain page=1.
        waitFor(() -> api.log().stream().filter(l -> l.contains("p=filterOptions")
                || l.contains("p=rentOptions") || l.contains("page=1")).count() == 3);
        settle();
        // The page loaded after login replaces the shown list rather than being appended to it, so
        // there are 20 rows, not 40.
        assertEquals(20, list(houses).getAdapter().getCount());
        click(houses, R.id.price);
        assertEquals(4, ((ListView) popup().getContentView().findViewById(R.id.area_list)).getCount());
    }

    @Test
    public void listRequestUrl() throws Exception {
        HourseActivity houses = houseList();
        list(houses).setSelection(19);
        waitForList(list(houses), 26, null);
        // The spaced text matches no house, so the list empties to 0.
        returnResult(houses, search(houses, "公 寓"));
        waitForList(list(houses), 0, null);
        List<String> log = api.log();
        String best = "/?s=2001&p=houseListBest&k=1&v=1";
        // The exact request lines: ac=2, 20 per page and the page number. The search text is
        // URL-encoded, with the space sent as + and each character as its UTF-8 percent bytes.
        assertTrue(log.contains(best + "&ac=2&psize=20&page=1"));
        assertTrue(log.contains(best + "&ac=2&psize=20&page=2"));
        assertTrue(log.contains(best + "&ac=2&psize=20&page=1&search=%E5%85%AC+%E5%AF%93"));
    }

    @Test
    public void historyUpsert() throws Exception {
        History first = new History();
        first.setHistory("公寓");
        first.setTime("1700000000001");
        // Saves 公寓 twice with different times, then 花园.
        JDb.getInstance().saveHistory(first);
        History repeat = new History();
        repeat.setHistory("公寓");
        repeat.setTime("1700000000002");
        JDb.getInstance().saveHistory(repeat);
        History other = new History();
        other.setHistory("花园");
        other.setTime("1700000000003");
        JDb.getInstance().saveHistory(other);
        // orderBy with true sorts newest first, so row 1 is 公寓 carrying the repeat's time, and
        // only 2 rows exist.
        List<History> rows = JDb.getInstance().db.selector(History.class).orderBy("time", true).findAll();
        assertEquals(2, rows.size());
        assertEquals("公寓", rows.get(1).getHistory());
        assertEquals("1700000000002", rows.get(1).getTime());
    }

    @Test
    public void moreBeforeTheFiltersHaveLoaded() throws Exception {
        houseList();
        HourseActivity houses;
        synchronized (api) {
            // The stand-in answers nothing while the test holds it: the filters have not come yet.
            houses = open(HourseActivity.class, new Intent(app, HourseActivity.class));
            click(houses, R.id.more);
        }
        // Even with no filter options loaded, the more popup opens with its sections list and
        // shows the cover; sure closes it and hides the cover.
        waitFor(() -> popup() != null && popup().isShowing());
        assertNotNull(popup().getContentView().findViewById(R.id.list_section_pin));
        assertEquals(View.VISIBLE, houses.findViewById(R.id.cover).getVisibility());
        popup().getContentView().findViewById(R.id.btn_sure).performClick();
        assertEquals(View.GONE, houses.findViewById(R.id.cover).getVisibility());
        // Once the server answers again, the price bands arrive (the second rentOptions request),
        // and the price popup then lists 4.
        waitFor(() -> api.log().stream().filter(l -> l.contains("p=rentOptions")).count() == 2);
        settle();
        click(houses, R.id.price);
        assertEquals(4, ((ListView) popup().getContentView().findViewById(R.id.area_list)).getCount());
    }

    @Test
    public void historyKeepsTheFiftyNewest() throws Exception {
        // 52 rows are written with times 1700000000001 to 1700000000052, so 搜索52 is the newest.
        for (int i = 1; i <= 52; i++) {
            History history = new History();
            history.setHistory("搜索" + i);
            history.setTime("" + (1700000000000L + i));
            JDb.getInstance().saveHistory(history);
        }
        // Opening the search screen trims the table to 50 rows.
        SearchActivity search = open(SearchActivity.class, new Intent(app, SearchActivity.class));
        List<History> rows = JDb.getInstance().db.selector(History.class).orderBy("time", true).findAll();
        assertEquals(50, rows.size());
        // Rows are newest first, so row 49 is 搜索3: the two oldest, 搜索1 and 搜索2, were deleted, and
        // the history list shows all 50 rows.
        assertEquals("搜索3", rows.get(49).getHistory());
        assertEquals(50, ((ListView) search.findViewById(R.id.history_list)).getAdapter().getCount());
    }
}

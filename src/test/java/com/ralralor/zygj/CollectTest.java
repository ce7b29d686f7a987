/*
 * Checks the favourites screen end to end. After login, rows 0 and 2 of the house list are made
 * favourites through their detail screens, and the personal screen's collection entry opens
 * CollectActivity with both of them. Removing the first from its own detail screen closes that
 * screen with RESULT_OK. That result makes the list reload to the one house left.
 */
package com.ralralor.zygj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.ralralor.zygj.activity.CollectActivity;
import com.ralralor.zygj.activity.DetailActivity;
import com.ralralor.zygj.activity.HourseActivity;
import com.ralralor.zygj.activity.PersonalActvity;
import com.ralralor.zygj.model.House;

import org.junit.Test;

public class CollectTest extends AppTest {

    /** Taps the row, opens the detail screen it starts, and taps the favourite button there. */
    private DetailActivity toggleFavourite(Activity from, ListView list, int position) throws Exception {
        // The button's state before the tap is recorded, so the wait below ends only when it has
        // flipped, whichever way.
        DetailActivity detail = openDetail(from, list, position);
        boolean was = detail.findViewById(R.id.btn_collect).isSelected();
        click(detail, R.id.btn_collect);
        waitFor(() -> detail.findViewById(R.id.btn_collect).isSelected() != was);
        return detail;
    }

    @Test
    public void favouritesScreen() throws Exception {
        HourseActivity houses = loggedIn();
        ListView list = houses.findViewById(R.id.content_list);
        toggleFavourite(houses, list, 0);
        toggleFavourite(houses, list, 2);
        click(houses, R.id.personal);
        PersonalActvity personal = next(houses, PersonalActvity.class);
        click(personal, R.id.collection_layout);
        CollectActivity collect = next(personal, CollectActivity.class);
        ListView favourites = collect.findViewById(R.id.collect_list);
        // Waits for the fetch started in onCreate; the count of 2 matches rows 0 and 2 marked
        // above.
        waitFor(() -> favourites.getAdapter().getCount() == 2);
        assertEquals("望京花园", ((House) favourites.getAdapter().getItem(0)).name);

        DetailActivity detail = toggleFavourite(collect, favourites, 0);
        pressBack(detail);
        // RESULT_OK is the result CollectActivity reloads on; a detail screen left with the house
        // still a favourite would not trigger it.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Robolectric does not deliver the result on its own: receiveResult finds the request code
        // the detail screen was started with and calls onActivityResult.
        shadowOf(collect).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> favourites.getAdapter().getCount() == 1);
        assertEquals("中关村公寓", ((House) favourites.getAdapter().getItem(0)).name);
    }
}

/*
 * Builds an AboutViewListAdapter over two items and checks that getView fills a row with each
 * item's icon, title and description. It also checks that a row passed back as convertView is
 * reused and filled with the new item.
 */
package com.talrira.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrira.ihatefish.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class AboutViewListAdapterTest {
	@Test
	public void rowsShowEachItemsIconTitleAndDescription() {
		MainActivity activity = TestSupport.start();
		AboutViewListAdapter adapter = new AboutViewListAdapter(activity, R.layout.about_listitem, Arrays.asList(
				new AboutListViewItem(android.R.drawable.star_on, "Credits", "Made by us"),
				new AboutListViewItem(android.R.drawable.ic_dialog_info, "Version", "1.0")));
		ListView list = new ListView(activity);
		assertEquals(2, adapter.getCount());

		// With a null convertView the adapter must create the row from R.layout.about_listitem.
		View row = adapter.getView(0, null, list);
		assertRow(row, android.R.drawable.star_on, "Credits", "Made by us");

		// a recycled row is filled again with the other item
		assertSame(row, adapter.getView(1, row, list));
		assertRow(row, android.R.drawable.ic_dialog_info, "Version", "1.0");
	}

	private static void assertRow(View row, int icon, String title, String description) {
		ImageView iv = (ImageView) row.findViewById(R.id.about_item_icon);
		// A Drawable does not expose its resource id, so the Robolectric shadow reports the id it
		// was created from.
		assertEquals(icon, shadowOf(iv.getDrawable()).getCreatedFromResId());
		assertEquals(title, ((TextView) row.findViewById(R.id.about_item_name)).getText().toString());
		assertEquals(description, ((TextView) row.findViewById(R.id.about_item_desc)).getText().toString());
	}
}

/*
 * Checks that a category is found by its name without the catarray_ prefix, in any case, and that
 * the first matching entry wins over a later duplicate.
 */
package tv.tenet.box.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Channel categories. */
public class CategoriesListTest {

	@Test
	public void getItemFindsTheFirstCatarrayAliasIgnoringCase() {
		List<ChannelItem> sport = Arrays.asList(new ChannelItem("5", "Sport 1"));
		CategoryItem news = new CategoryItem("catarray_news", null);
		CategoriesList list = new CategoriesList(Arrays.asList(news, new CategoryItem("CATARRAY_Sport", sport),
				new CategoryItem("catarray_sport", null)));
		// Both CATARRAY_Sport and catarray_sport match "sport"; the first in the list, which holds
		// the channels, must be returned.
		assertSame(sport, list.getItem("sport").getListChannels());
		assertSame(news, list.getItem("NEWS"));
		assertNull(list.getItem("music"));
		assertEquals(3, list.getSize());
	}
}

/*
 * Pairs a category alias with its list of channels; CategoriesList compares the alias in its
 * lookup.
 */
package tv.tenet.box.json;

import java.util.ArrayList;
import java.util.List;

public class CategoryItem
{
	private String categoryAlias;
	/**
	 * The constructor always replaces this one-channel default list.
	 */
	private List<ChannelItem> listChannels = new ArrayList<ChannelItem>() {{add("1", "Inter");}

	private void add(String chnum, String name) {

			ChannelItem ch = new ChannelItem(chnum, name);
			add(ch);
	}}; 



	
	
	public CategoryItem (String categoryAlias, List<ChannelItem> listChannels)
	{
		this.categoryAlias = categoryAlias;
		// The caller's list reference is stored as is, so later changes to that list show here.
		this.listChannels = listChannels;
		
	}

	@Override
	public String toString() {
		return "CategoryItem [categoryAlias=" + categoryAlias
				+ ", listChannels=" + listChannels + "]";
	}
	
	 public String getCatName()
	 {
	 return categoryAlias;
	 }

	public List<ChannelItem> getListChannels() {
		// Returns the stored list itself, so edits through it change this category.
		return listChannels;
	}

	public void setListChannels(List<ChannelItem> listChannels) {
		this.listChannels = listChannels;
	}
	
	 
	
}

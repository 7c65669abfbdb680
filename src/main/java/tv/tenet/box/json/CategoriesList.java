/*
 * Holds a list of categories and finds one by suffix. A lookup matches aliases of the form
 * catarray_<suffix> without regard to case.
 */
package tv.tenet.box.json;

import java.util.ArrayList;
import java.util.List;

public class CategoriesList
{
	private List<CategoryItem> categories = new ArrayList<CategoryItem>()
	{{add("1", null);}

		private void add(String	ctgAlias, List<ChannelItem> listChannels) {

			CategoryItem ctg = new CategoryItem(ctgAlias, listChannels);
			add(ctg);
			
			
		}};
	
	public CategoriesList(List<CategoryItem> listCategories)
	{
		this.categories = listCategories;
	}


	@Override
	public String toString() {
		return "CategoriesList  [categories=" + categories
				+ "]";
	}
	
	public CategoryItem getItem(String catSuff)
	{
		// For catSuff "news" the target is "catarray_news", so an alias "CATARRAY_NEWS" also
		// matches. The first match in list order wins, and null means none matched.
		String catName = "catarray_" + catSuff;
		for (int i = 0; i < categories.size(); i++)
		{
			if (categories.get(i).getCatName().equalsIgnoreCase(catName)){return categories.get(i);}
			
		}
		return null;	
		
	}
	
	public int getSize(){
		
		return categories.size();
		
	}

}

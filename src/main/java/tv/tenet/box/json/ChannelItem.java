/*
 * Holds a channel number and name as final strings. toString prints them as, for example, "(chnum:
 * 1, name: Inter)".
 */
package tv.tenet.box.json;

public class ChannelItem 
{ 
	 private final String chnum; 
	 private final String name; 
	 
	 
	public ChannelItem(String chnum, String name)
	{
		this.chnum = chnum;
		this.name = name;
		
	}
	 
	public String getChnum() {
			return chnum;
		}

	public String getName() {
		return name;
	}
	
	
	


	@Override
	public String toString() {
	return String.format("(chnum: %s, name: %s)", chnum, name);
}//чтобы выводилось на экран в читабельном виде.

}

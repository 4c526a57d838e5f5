/*
 * Keeps a list of places, each with title, description, URL, distance in km and coordinates. Add
 * builds an item and appends it, while copyFrom replaces this list's contents with the other
 * session's items.
 */
package nl.elberen.reisgids.Wikiped;

import java.util.ArrayList;

public class Sessie
{	
	public ArrayList<Item>  Items;		
	public Sessie()
	{
		Items = new ArrayList<Item>(20);
	}
	public void Add(double Lat, double Lon, String Titel, String Descrip, String Url, double afstandKm)
	{
		Item item = new Item(Lat, Lon, Titel, Descrip, Url, afstandKm);
		Items.add(item);
	}
	public void copyFrom(Sessie andereSessie)
	{
		Items.clear();
		// addAll stores the same Item references, so both sessions then share those objects.
		Items.addAll(andereSessie.Items);
	}	
	public class Item
	{
		public String titel;
		public String descrip;
		public String url;
		public double afstandKm;
		public double Lat,Lon;
		public Item(double PxLat, double PxLon, String P_titel, String P_desc, String P_Url, double pAfsKm)
		{
			titel = P_titel;
			descrip = P_desc;
			url = P_Url;
			afstandKm = pAfsKm;
			Lat = PxLat;
			Lon = PxLon;
		}
	}	
}

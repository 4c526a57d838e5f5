/*
 * Holds the items read from a feed by its own ResultParser: loadData passes this handler to the
 * parser, which appends an item to Items for each entry. copyFrom makes a separate copy of another
 * handler's items. The static helpers format coordinates for display and turn feature codes into
 * Dutch labels.
 */
package nl.elberen.reisgids.Wikiped;

import java.net.URL;
import java.util.ArrayList;

public class WikiDataHandler  {

	private ResultParser parser;
	public ArrayList<Item> Items;
	public boolean getHeeftData()
	{
		// True once at least one item has been added.
		return Items.size()>0;
	}
    public WikiDataHandler()
    {
    	parser=  new ResultParser();
    	Items = new ArrayList<Item>(10);
    }
    public void loadData(URL u)
    {
    	// The parser's error text is discarded here. Items are added to the existing list without
    	// clearing it, so a second load adds its entries after those of the first.
    	parser.ParseFeedHeader(u, this);
    }
	public void copyFrom(WikiDataHandler Andere)
	{
		Items.clear();
		for(int i=0;i< Andere.Items.size(); i++)
		{
			// The copy constructor gives this handler its own Item objects, so later changes to a
			// copied item do not reach the other handler.
			Item item  = new Item(Andere.Items.get(i));
			Items.add(item);
		}
	} 
	
	/**
	 * Turns decimal degrees into whole degrees and minutes, dropping seconds. Uses Z for south and
	 * O for east, and the HTML degree entity. A value of 0 counts as N or O. Example: (-33.87,
	 * 151.21) gives "33&deg;52'Z 151&deg;12'O".
	 */
	public static CharSequence LongLatToString(double lati, double longi)
	{
		String p;
		double decimalValue,degrees,minutes;
		if (lati < 0) p = "Z";
		else p = "N";
		decimalValue = Math.abs(lati);
		degrees = Math.floor(decimalValue);		  
		minutes = Math.floor((decimalValue - degrees) * 60);
		String sLat = ((int)degrees) +"&deg;" + ((int)minutes) + "'" + p;
		// Longitude follows the same steps as latitude, with W for negative values and O
		// otherwise.
		if (longi < 0) p = "W";
		else p = "O";
		decimalValue = Math.abs(longi);
		degrees = Math.floor(decimalValue);		  
		minutes = Math.floor((decimalValue - degrees) * 60);
		String sLong = ((int)degrees) +"&deg;" + ((int)minutes) + "'" + p;
		
		return sLat + " " + sLong;		
	}
	public class Item
	{
		public String wikipediaUrl;
		public String summary;
		public String title;
		public double lat,lng;
		public double distance;
		/**
		 * These fields have package access and are filled only by the parser in this package.
		 */
		double population;
		String feature;
		String countryCode;
		boolean IsDummy;
		public Item(Item Andere)
		{
			this.title = Andere.title;
			// The copy never takes IsDummy over; both constructors set it to false.
			this.IsDummy = false;
			this.summary = Andere.summary;
			this.lat = Andere.lat; 
			this.lng = Andere.lng; 
			this.countryCode = Andere.countryCode;
			this.wikipediaUrl = Andere.wikipediaUrl; 
			this.feature = Andere.feature;
			this.distance = Andere.distance;
			this.population = Andere.population;
		}
		/**
		 * String fields start as "" and numbers as 0, so a field that an entry lacks keeps these
		 * values.
		 */
		public Item()
		{
			this.IsDummy = false;
			this.feature = "";
			this.wikipediaUrl = "";
			this.countryCode = "";
			this.summary = "";
			this.title = "";
		}
	}
	/**
	 * Null becomes "", and any code not listed is returned unchanged. Matching is exact and
	 * case-sensitive: "airport" gives "Vliegveld", while "Airport" stays "Airport".
	 */
	public static String translateFeature(String sFeatureWiki)
	{
        if(sFeatureWiki==null)sFeatureWiki  ="";
        else if(sFeatureWiki.equals("city"))
        	sFeatureWiki  = "Plaats";
        else if(sFeatureWiki.equals("landmark"))
        	sFeatureWiki  = "Belangrijke locatie";
        else if(sFeatureWiki.equals("mountain"))
        	sFeatureWiki  = "Berg";
        else if(sFeatureWiki.equals("waterbody"))
        	sFeatureWiki  = "Water";
        else if(sFeatureWiki.equals("railwaystation"))
        	sFeatureWiki  = "Station";
        else if(sFeatureWiki.equals("airport"))
        	sFeatureWiki  = "Vliegveld";
        else if(sFeatureWiki.equals("isle"))
        	sFeatureWiki  = "Eiland";
        else if(sFeatureWiki.equals("river"))
        	sFeatureWiki  = "Rivier";
        else if(sFeatureWiki.equals("event"))
        	sFeatureWiki  = "Belangrijke gebeurtenis";
        else if(sFeatureWiki.equals("forest"))
        	sFeatureWiki  = "Bos";
        else if(sFeatureWiki.equals("country"))
        	sFeatureWiki  = "Land";
        else if(sFeatureWiki.equals("glacier"))
        	sFeatureWiki  = "Gletsjer";
        else if(sFeatureWiki.equals("pass"))
        	sFeatureWiki  = "Bergpas";
        else if(sFeatureWiki.equals("landscape"))
        	sFeatureWiki  = "Landgoed";
        return  sFeatureWiki;		
	}
	

}

/*
 * Downloads an XML feed from a URL and turns each entry element inside geonames into a
 * WikiDataHandler.Item, which it appends to that handler's Items list. The three SAX callbacks
 * share state through the fields: startElement raises a flag for the element it recognises and
 * clears the text buffer, characters adds text to the buffer and copies it into the matching field
 * of the current item, and endElement lowers the flag. When an entry ends, its item is added to
 * the list. ParseFeedHeader resets all of this state first, so one parser instance can run several
 * parses one after another.
 */
package nl.elberen.reisgids.Wikiped;

import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ResultParser extends DefaultHandler {
	/**
	 * Item for the entry now open. It is created on the first stored text inside that entry and
	 * set back to null once the entry has been added.
	 */
	private WikiDataHandler.Item CurrentItem;
	private WikiDataHandler mData;
	private boolean bInDistance;
	private boolean bInLng;
	private boolean bInLat;
	private boolean bInWikipediaUrl;
	private boolean bInCountryCode;
	private boolean bInFeature;
	private boolean bInSummary;
	private boolean bInTitle;
	private boolean bInPop;
	private boolean bInEntry;
	private boolean bInGeoNames;
	/**
	 * Text collected since the most recent startElement; characters adds to it, and each
	 * startElement empties it.
	 */
	private String sTekst;
	/**
	 * Appends to dat.Items without clearing that list first. Returns "" on success, or the
	 * exception text if anything fails.
	 */
	public String ParseFeedHeader(URL Url, WikiDataHandler dat){

		String mErrorStr;
		bInDistance = false;
		bInLng  = false;
		bInLat  = false;
		bInWikipediaUrl  = false;
		bInCountryCode  = false;
		bInFeature  = false;
		bInSummary  = false;
		bInTitle  = false;
		bInPop  = false;
		bInEntry  = false;
		bInGeoNames  = false;
		CurrentItem = null;
		sTekst = "";
		mData = dat;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// element names are matched on localName, which only a namespace-aware parser fills
		spf.setNamespaceAware(true);
		SAXParser sp;
		try {
			sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities from the downloaded document
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException featureException) {
				// parser does not support these features; continue with its defaults
			}
			xr.setContentHandler(this);
			InputSource inpS = new InputSource(Url.openStream());
			xr.parse(inpS);
			mErrorStr = "";
		} catch (Exception e) {
			// Network, XML and number-parsing errors thrown from the callbacks all end the parse
			// here. Items added before the failure stay in the list.
			mErrorStr = e.toString();
		}

		return  mErrorStr;

	}	
	@Override
	public void startElement(String uri,String name,String qName,Attributes atts)
	{
		// Only the listed tags set a flag; any other element leaves the flags untouched.
		String sName = name.trim();
		sTekst = "";
		if (sName.equals("geonames"))
		{
			bInGeoNames = true;
		} else if (sName.equals("entry"))
		{
			bInEntry = true;
		} else if (sName.equals("title"))
		{
			bInTitle = true;
		} else if (sName.equals("summary"))
		{
			bInSummary = true;
		} else if (sName.equals("countryCode"))
		{
			bInCountryCode = true;
		} else if (sName.equals("wikipediaUrl"))
		{
			bInWikipediaUrl = true;
		} else if (sName.equals("lat"))
		{
			bInLat = true;
		} else if (sName.equals("lng"))
		{
			bInLng = true;
		} else   if (sName.equals("distance"))
		{
			bInDistance = true;
		} else if (sName.equals("feature"))
		{
			bInFeature = true;
		} else if (sName.equals("population"))
		{
			bInPop = true;
		}
	}
    @Override
    public void characters(char ch[], int start, int length)
    {
    	// Only the slice from start to start+length belongs to this call; the rest of ch is not
    	// this element's text. The parser may hand one element's text over in several calls (an
    	// entity, a buffer edge), so s is all the text since the element's start.
    	sTekst += new String(ch).substring(start, start+length);
    	String s = sTekst;
    	// Text is stored only while both entry and geonames are open; text anywhere else is
    	// dropped.
    	if (bInEntry  && bInGeoNames)
    	{
    		// Only the first raised flag in this order receives the text. Each call assigns the
    		// whole buffer, so when text comes in pieces the last call leaves the full value:
    		// chunks "Rot" then "terdam" set title to "Rot" and then to "Rotterdam".
    		if (bInTitle  )
    		{
    			if (CurrentItem == null)
    			{
    				CurrentItem = mData.new Item();	
    			}
    			CurrentItem.title = s;
    		} else if (bInSummary)
    		{
    			if (CurrentItem == null)
    			{
    				CurrentItem = mData.new Item();	
    			}
    			CurrentItem.summary = s;
    		} else if (bInCountryCode)
    		{
    			if (CurrentItem == null)
    			{
    				CurrentItem = mData.new Item();	
    			}
    			CurrentItem.countryCode = s;
    		} else if (bInWikipediaUrl)
    		{
    			if (CurrentItem == null)
    			{
    				CurrentItem = mData.new Item();	
    			}
    			CurrentItem.wikipediaUrl = s;
    		} else if (bInLat)
    		{
    			if (CurrentItem == null)
    			{
    				CurrentItem = mData.new Item();	
    			}
    			// The number is parsed again from the whole buffer on each call, so the final call
    			// sets the complete value.
    			CurrentItem.lat = Double.parseDouble(s);
    		} else if (bInLng)
    		{
    			if (CurrentItem == null)
    			{
    				CurrentItem = mData.new Item();	
    			}
    			CurrentItem.lng = Double.parseDouble(s);
    		} else   if (bInDistance )
    		{
    			if (CurrentItem == null)
    			{
    				CurrentItem = mData.new Item();	
    			}
    			CurrentItem.distance = Double.parseDouble(s);
    		} else if (bInFeature)
    		{
    			if (CurrentItem == null)
    			{
    				CurrentItem = mData.new Item();	
    			}
    			CurrentItem.feature = s;
    		} else if (bInPop)
    		{
    			if (CurrentItem == null)
    			{
    				CurrentItem = mData.new Item();	
    			}
    			// Population is kept as a double, like the coordinates and the distance.
    			CurrentItem.population = Double.parseDouble(s);    		
    		}
    	}
    }
	
	@Override
	public void endElement(String uri, String name, String qName) throws SAXException
	{
		// Element names are trimmed the same way as in startElement, so opening and closing tags
		// set and clear the same flag.
		String sName = name.trim();
		if (sName.equals("geonames"))
		{
			bInGeoNames = false;
		} else if (sName.equals("title"))
		{
			bInTitle = false;
		} else if (sName.equals("summary"))
		{
			bInSummary = false;
		} else if (sName.equals("countryCode"))
		{
			bInCountryCode = false;
		} else if (sName.equals("wikipediaUrl"))
		{
			bInWikipediaUrl = false;
		} else if (sName.equals("lat"))
		{
			bInLat = false;
		} else if (sName.equals("lng"))
		{
			bInLng = false;
		} else   if (sName.equals("distance"))
		{
			bInDistance = false;
		} else if (sName.equals("feature"))
		{
			bInFeature = false;
		} else if (sName.equals("population"))
		{
			bInPop = false;
		} else if (sName.equals("entry"))
		{
			bInEntry = false;
			// Ending an entry commits the current item; resetting it to null makes the next
			// entry's first text create a fresh one.
			mData.Items.add(CurrentItem);
			CurrentItem = null;
		} 
	
	}		
}

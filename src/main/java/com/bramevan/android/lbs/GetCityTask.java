/*
 * Turns a latitude/longitude pair into a country and city on a background thread and reports the
 * outcome to a CityResponseListener. doInBackground first checks Utils.isNearbyAppsExpires. While
 * that reports no expiry, it returns the country and city cached in the "shared_nearby"
 * preferences. Otherwise it picks a reverse-geocoding URL by the default locale language,
 * downloads the response, parses it with a SAX handler and caches what it found. onPreExecute and
 * onPostExecute wrap the work with a start callback and then an end or error callback, so the
 * listener must be set before execute for the start callback to be seen.
 */
package com.bramevan.android.lbs;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bramevan.android.LauncherAppState;
import com.bramevan.android.common.PLLog;
import com.bramevan.android.util.SharedPreUtils;
import com.bramevan.android.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class GetCityTask extends AsyncTask<String, Void, ResponseCityInfo> {
	/**
	 * Optional; each callback is skipped while it is null.
	 */
	private CityResponseListener mCityResponseListener;
	
	public void setGetCityListener(CityResponseListener cityResponseListener) {
		mCityResponseListener = cityResponseListener;
	}
	
	protected void onPreExecute() {
		if (mCityResponseListener != null) {
			mCityResponseListener.dispatchCityStart();
		}
		super.onPreExecute();
	};

	@Override
	protected ResponseCityInfo doInBackground(String... params) {
		// Cached values are returned unchecked; onPostExecute reports an error when the cached
		// country comes back null.
		if(!Utils.isNearbyAppsExpires()){
			String country = SharedPreUtils.getString(LauncherAppState.getInstance().getContext(), "shared_nearby",
					"shared_nearby_country");
			String city = SharedPreUtils.getString(LauncherAppState.getInstance().getContext(), "shared_nearby",
					"shared_nearby_city");
			ResponseCityInfo info = new ResponseCityInfo();
			info.country = country;
			info.city = city;
			return info;
		}
		// params[0] is the latitude and params[1] the longitude, so execute needs at least two
		// arguments. If the URL is malformed, getURL returns null and openConnection then throws
		// inside httpConnParse's catch-all, giving a null result.
		return httpConnParse(getURL(makeUrlLocationToCity(params[0],params[1])));
	}

	@Override
	protected void onPostExecute(ResponseCityInfo result) {
		super.onPostExecute(result);
		// A null result means a network, parse or configuration failure. City alone may still be
		// null on the success path.
		if (result == null || result.country == null) { // error happens
			if (mCityResponseListener != null) {
				mCityResponseListener.dispatchCityError();
			}
		} else {
			if (mCityResponseListener != null) {
				mCityResponseListener.dispatchCityEnd(result.country, result.city);
			}
		}

	}

	/**
	 * 
	 * @param url
	 *            URL to connect
	 * @return the city info parsed from the response;
	 *         <p>
	 *         null return represents some wrong happens
	 */

	private ResponseCityInfo httpConnParse(URL url) {
		// Declared outside the try so the finally block can disconnect even when reading or
		// parsing throws.
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			// Allows 5 s to connect and 15 s to read; a timeout throws and the method returns
			// null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			InputStream inputStream = conn.getInputStream();
			String result = readAsString(inputStream);
			PLLog.i("GetCityTask", result+"");
			// parseString may return null; the field access below then throws and is caught, so
			// the result becomes null.
			ResponseCityInfo city = parseString(result);
			// Only non-null fields are written, so a response without a city keeps the previously
			// cached city.
			if (city.country != null) {
				SharedPreUtils.putString(LauncherAppState.getInstance().getContext(), "shared_nearby",
						"shared_nearby_country", city.country);
			}
			if (city.city != null) {
				SharedPreUtils.putString(LauncherAppState.getInstance().getContext(), "shared_nearby",
						"shared_nearby_city", city.city);
			}
			return city;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Appends a newline after every line. On a read error it returns the text read so far instead
	 * of failing, so the parser may get a truncated document.
	 */
	private String readAsString(InputStream inputstream) {
		String resultData = "";
		InputStreamReader isr = new InputStreamReader(inputstream);
		BufferedReader buffer = new BufferedReader(isr);
		try {
			for (String s = buffer.readLine(); s != null; s = buffer.readLine()) {
				resultData += s + "\n";
			}
		} catch (IOException e) {
			return resultData;
		}
		return resultData;
	}
	
	private ResponseCityInfo parseString(String xml){
		SAXParserFactory webspf=SAXParserFactory.newInstance();
		// The handler matches element names by localName, which only a namespace-aware parser fills.
		webspf.setNamespaceAware(true);
		SAXParser webParser;
        XMLReader xmlReader = null;
		try {
			webParser=webspf.newSAXParser();
			xmlReader=webParser.getXMLReader();
			try {
				// the response comes from the network; don't resolve external entities
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// feature not supported by this parser
			}
			// The handler fills this empty ResponseCityInfo in place, or swaps it for null in
			// endDocument if nothing matched.
			ParseHandler mHandler = new ParseHandler(new ResponseCityInfo());
			xmlReader.setContentHandler(mHandler);
		} catch (ParserConfigurationException e) {
			return null;
		} catch (SAXException e) {
			return null;
		}
		
		
        StringReader sr=new StringReader(xml); 
        InputSource is=new InputSource(sr);
		try {
			xmlReader.parse(is);
		} catch (IOException e) {
			return null;
		} catch (SAXException e) {
			return null;
		}
		// The handler is fetched back from the reader because the one created above is local to
		// the earlier try block.
		ParseHandler mHandler = (ParseHandler)xmlReader.getContentHandler();
		ResponseCityInfo info = mHandler.getInfo();
		return info;
	}

	/**
	 * SAX handler that keeps only the first match. Under a zh locale it takes the text of the
	 * first province element and sets a fixed country. Otherwise it splits the name attribute of
	 * the first place element on commas. isover records that a match was taken, and
	 * isParsingContent that the next characters call belongs to a province element.
	 */
	private class ParseHandler extends DefaultHandler{
		public ResponseCityInfo info;
		private String proviceInChina;
		boolean isover = false;
		boolean isParsingContent = false;
		
		
		
		public ParseHandler(ResponseCityInfo responseCityInfo) {
			super();
			this.info = responseCityInfo;
		}
		
		public ResponseCityInfo getInfo() {
			return info;
		}



		@Override
		public void characters(char[] ch, int start, int length) {
			if (isParsingContent&&!isover) {
				// Only the first characters chunk after the start tag is kept, so text the parser
				// splits across several calls is cut to its first piece.
				proviceInChina = new String(ch, start, length);
				info.country = "中国";
				info.city = proviceInChina.trim();
				isParsingContent = false;
				isover = true;
			}
			
		}
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}
		
		
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			if (!isover) {
				// This null is what makes onPostExecute report an error when the response matched
				// nothing.
				info = null;
			}
		}



		@Override
		public void startElement(String uri, String localName,
				String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// Uses the same zh test as makeUrlLocationToCity, so the handler reads the format of
			// the service that was queried.
			String language = Locale.getDefault().getLanguage();
			boolean isChinese = false;
			if (!TextUtils.isEmpty(language) && language.equals("zh")) { // get result from baidu
				isChinese = true;
			}
			
			if (isChinese) {
				boolean isProvince = localName.equals("province");
				if(!isover & isProvince){
					isParsingContent = true;
				}
			}else {
				if (localName.equals("place")&&!isover) {
					// The last comma-separated part becomes the country and the one before it the
					// city. For example, "Paris, Ile-de-France, France" gives country "France" and
					// city "Ile-de-France". A place element without a name attribute makes the
					// split throw, and httpConnParse then returns null.
					String[] places = attributes.getValue("name").split(",");
					int length = places.length;
					if (length>=1) {
						info.country = places[length-1].trim();
						if (length>=2) {
							info.city = places[length-2].trim();
						}
					}
					isover = true;
					
				}
			}
		}

	}
	private URL getURL(String urlsString) {
		URL url = null;
		try {
			url = new URL(urlsString);
			return url;
		} catch (MalformedURLException e) {
			return null;
		}
	}
	
	/**
	 * A zh language selects the Baidu geocoder with XML output; any other language selects the
	 * Flickr places lookup with accuracy 6.
	 */
	private String makeUrlLocationToCity(String latitude, String longitude) {
		String language = Locale.getDefault().getLanguage();
		boolean isChinese = false;
		String url;
		if (!TextUtils.isEmpty(language) && language.equals("zh")) { // get result from baidu
			isChinese = true;
		}
		if (isChinese) {
			url = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&callback=renderReverse&location="+latitude+","+longitude+"&output=xml&pois=0";
		} else {
			url = "https://api.flickr.com/services/rest/?method=flickr.places.findByLatLon&api_key=YOUR_FLICKR_API_KEY&lat="+latitude+"&lon="+longitude+"&accuracy=6&format=rest";
		}
		return url;
	}

	/**
	 * dispatchCityStart is called from onPreExecute, and one of the other two from onPostExecute.
	 */
	static public interface CityResponseListener {
		void dispatchCityStart();

		void dispatchCityEnd(String country, String city);

		void dispatchCityError();
	}
}

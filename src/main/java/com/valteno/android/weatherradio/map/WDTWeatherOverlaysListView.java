/*
 * Builds a single-choice list of map overlay products from the bundled WDTMapOverlays.plist, with
 * one section per category and one row per product, each row showing the string resource named by
 * the product's id. refresh parses the plist and refills mOverlayProducts with every product
 * dictionary in plist order. It then installs a new adapter. The constructor calls refresh once,
 * and the panel calls it again before setCheckedItem. setCheckedItem finds a product's row by
 * comparing its resolved display name with each adapter item's text.
 */
package com.valteno.android.weatherradio.map;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.gui.listAdapters.WDTSectionedListAdapter;
import com.valteno.android.common.utils.WDTFileUtils;
import com.valteno.android.common.utils.XMLPropertyListParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class WDTWeatherOverlaysListView extends ListView {
	/**
	 * Product dictionaries from every category, flattened in plist order and rebuilt on each
	 * refresh. The panel maps a clicked row to an entry here by counting rows, so this order must
	 * match the order of the adapter's product rows.
	 */
	ArrayList<Object> mOverlayProducts;
	
	public WDTWeatherOverlaysListView(Context inContext, AttributeSet inAttrs) {
		super(inContext,inAttrs);
		
		this.refresh(inContext);
	}
	
	public ArrayList<Object> getOverlayProducts() {
		return mOverlayProducts;
	}
	
	public void refresh(Context inContext) {
		WDTSectionedListAdapter adapter = new WDTSectionedListAdapter(inContext, null);
		// Maps each product id to its display name. It is handed to the adapter after all sections
		// are added; a repeated id keeps the last name put.
		HashMap<String,String> keyMap = new HashMap<String,String>();
		
		Resources resManager = inContext.getResources();
		InputStream plistStream = WDTFileUtils.loadPropertyList("WDTMapOverlays.plist");
		XMLPropertyListParser plistParser = new XMLPropertyListParser(plistStream);
		// The root array is cast entry by entry to dictionaries with a "category" string and a
		// "products" array; any other shape fails with a ClassCastException.
		ArrayList<Object> plist = plistParser.getRootArray();
		
		@SuppressWarnings("unchecked")
		Iterator<Object> iter = plist.iterator();
		
		mOverlayProducts = new ArrayList<Object>();
		while(iter.hasNext()) {
			@SuppressWarnings("unchecked")
			LinkedHashMap<String,Object> entry = (LinkedHashMap<String, Object>)iter.next();
			String productType = (String)entry.get("category");
			// Each category's products are appended, so after the loop this holds the products
			// of every category. getOverlayProducts and the panel read that list.
			ArrayList<Object> categoryProducts = (ArrayList<Object>)entry.get("products");
			mOverlayProducts.addAll(categoryProducts);
			
			String[] productNames = new String[categoryProducts.size()];
			@SuppressWarnings("unchecked")
			Iterator<Object> productIter = categoryProducts.iterator();
			String packageName = inContext.getPackageName();
			
			int index = 0;
			while(productIter.hasNext()) {
				@SuppressWarnings("unchecked")
				LinkedHashMap<String,Object> productEntry = (LinkedHashMap<String, Object>)productIter.next();
				String productCode = (String)productEntry.get("id");
				// The product id doubles as a string resource name. getIdentifier returns 0 when
				// no such resource exists, and getString(0) then throws
				// Resources.NotFoundException.
				int resId = resManager.getIdentifier(productCode, "string", packageName);
				String productName = inContext.getString(resId);
				productNames[index++] = productName;
				
				keyMap.put(productCode, productName);
			}
			
			// The category text becomes the section header, and the product names become that
			// section's rows in plist order.
			adapter.addSection(productType, new ArrayAdapter<String>(inContext, R.layout.listitem_sectioned, productNames), null);
		}
		
		adapter.setKeyMap(keyMap);
		this.setAdapter(adapter);
		this.setItemsCanFocus(false);
		// Single choice lets setCheckedItem mark one row and clear any row checked before it.
		this.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	
	/**
	 * Resolves the code to its display name through the application context, then scans the
	 * adapter rows in order, headers included, until one's text equals that name. If two products
	 * share a name, the first row wins.
	 */
	public void setCheckedItem(String inProductCode) {
		Context appContext = WDTBaseApplication.getInstance().getApplicationContext();
		Resources resManager = appContext.getResources();
		String packageName = appContext.getPackageName();
		int resId = resManager.getIdentifier(inProductCode, "string", packageName);
		String productName = appContext.getString(resId);
		
		WDTSectionedListAdapter adapter = (WDTSectionedListAdapter)this.getAdapter();
		int totalItems = adapter.getCount();
		boolean found = false;
		
		int index = 0;
		while(!found && (index < totalItems)) {
			String itemText = (String)adapter.getItem(index);
			found = itemText.equals(productName);
			if(!found)
				index++;
		}
		
		this.setItemChecked(index, true);
		this.setSelection(index);
	}
}

/*
 * Stores one record as a map of string keys to string values and offers several ways to read them.
 * The map is filled from the current row of a database cursor or from the top-level keys of a JSON
 * object. Values can be read raw, as plain text after HTML parsing, or as trimmed Spanned text.
 * The id field is the basis of equality, and the name, label or title field is the basis of the
 * display string. HtmlObject captures all three readings of one field at once.
 */
package com.melvovio.app.utils;

import android.database.Cursor;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class TCObject {

	/**
	 * Every value is held as a string, and every accessor below reads this map directly.
	 */
	public HashMap<String,String> vars = new HashMap<String,String>();
	
	public TCObject() {
	}
	
	/**
	 * Copies each column of the cursor's current row as a string, so the cursor must already be
	 * positioned on a row.
	 */
	public TCObject(Cursor c) {
		for(String col : c.getColumnNames()){
			vars.put(col, c.getString(c.getColumnIndex(col)));
		}
	}
	
	/**
	 * A key that is present but holds null makes this return null rather than falling through to
	 * the next key.
	 */
	@Override
	public String toString() {
		if(vars.containsKey("name")){
			return vars.get("name");
		}else if(vars.containsKey("label")){
			return vars.get("label");
		}else if(vars.containsKey("title")){
			return vars.get("title");
		}else{
			return vars.toString();
		}
	}

	/**
	 * Each value is stored through its toString, so numbers, nested objects and JSON null become
	 * text. A key whose read fails is skipped without stopping the loop.
	 */
	public TCObject(JSONObject json) {
		try {
			Iterator<?> keys = json.keys();
			while(keys.hasNext()){
				String key = keys.next().toString();
				try {
					if(json.get(key).toString()!=null){
						vars.put(key, json.get(key).toString());
					}
				} catch (Exception e) {
				}
			}
		}catch (Exception e){
			
		}
	}
	
	/**
	 * Absent, null, empty and the literal text "null" all count as missing. For example,
	 * {"id":null} read from JSON stores "null", so has("id") returns false.
	 */
	public boolean has(String key){
		if(vars.containsKey(key)){
			String tmpKey = vars.get(key);
			if(tmpKey == null) return false;
			if(tmpKey.equals("")) return false;
			return !vars.get(key).equals("null");
		}else{
			return false;
		}
	}
	
	
	
	public String get(String key){
		if(key==null) return null;
		
		String escapedString = null;
		
		try{		
			if(!vars.containsKey(key)){
				return null;
			}else{			
				// Newlines become <br/> so that line breaks survive the HTML parse below, which
				// would otherwise collapse them.
				escapedString = vars.get(key).replace("\n", "<br/>");
				escapedString = escapedString.replace("\u009d", "");
		
				if(escapedString==null) return null;
				if(escapedString.equalsIgnoreCase("")) return null;
		
				Spanned spanned = Html.fromHtml(escapedString, null, new HtmlTagHandler());
				String text = spanned.toString();
		
				return text;
			}
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * With html set to false, the stored string is returned untouched: no HTML parsing and no
	 * empty-to-null conversion.
	 */
	public String get(String key, boolean html){
		if(key==null || !vars.containsKey(key)){
			return null;
		}else{
			return html ? get(key) : vars.get(key);
		}
	}
	
	public String get(String key, String fallback){
		
		// The fallback is used whenever get returns null, which includes a stored empty string.
		return (get(key) != null ? get(key) : fallback) ;
	}
	
	public Spanned getSpanned(String key) {
		if (!vars.containsKey(key) || vars.get(key) == null) {
			return null;
		} else {
			// Remove U+009D control characters before parsing the HTML.
			String string = vars.get(key).replace("\u009d", "");
			// Unlike get, this path keeps newlines as they are and passes the text through
			// Converter before parsing, then trims the result.
			string = Converter.unicodeToString(string);
			
			Spanned spanned = Html.fromHtml(string);
			return StringUtil.trim(spanned);
		}
	}
	
	public Spanned getSpanned(String k, String def) {
		Spanned spanned;
		// When the key is missing, def is wrapped as plain SpannedString text. A stored empty
		// string is still parsed, not replaced by def.
		if (!vars.containsKey(k) || vars.get(k) == null) {
			spanned = new SpannedString(def);
		} else {
			// U+009D is removed as in getSpanned(String key)
			String str = vars.get(k).replace("\u009d", "");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				spanned = StringUtil.trim(Html.fromHtml(str, null, new HtmlTagHandler()));
			} else {
				spanned = StringUtil.trim(Html.fromHtml(str, null, new HtmlTagHandler()));
			}
		}
		return spanned;
	}
	
	@Override
	public boolean equals(Object o) {
		// Both objects need an id that passes has. Without one they are never equal, not even to
		// themselves.
		if(o instanceof TCObject){
			TCObject obj = (TCObject) o;
			if(!obj.has("id") || !this.has("id")) return false;
			return obj.get("id").equals(this.get("id"));
		}
		return false;
	}
	
	public HtmlObject getHtmlObject(String field) {
		return new HtmlObject(field);
	}
	
	/**
	 * The constructor reads all three values once, so later changes to vars are not reflected in
	 * this object.
	 */
	public class HtmlObject {
		private String s_plainText;
		private Spanned s_spanned;
		private String s_text;
		
		public HtmlObject(String field){
			s_plainText = TCObject.this.vars.get(field);
			s_spanned = TCObject.this.getSpanned(field);
			s_text = TCObject.this.get(field);
		}
		
		public String getPlainText(){
			return s_plainText;
		}
		
		public Spanned getSpanned(){
			return s_spanned;
		}
		
		public String getText(){
			return s_text;
		}
	}
}

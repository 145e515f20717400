/*
 * Picks a language and loads its 91 UTF strings from a bundled /Res/<code>.lng resource into the
 * shared texts array. The per-language tables come from LanguageData. resolveLang turns the value
 * 0 into a language chosen from the device locale, and loadLanguage reads the resource for that
 * resolved index, reporting its progress through loadProgress.
 */
package com.galsavel;

import java.io.DataInputStream;
import java.io.InputStream;

public final class Language {

	public static final String langNames[]=LanguageData.names;
	public static final String localeCodes[]=(String[])LanguageData.codes;
	public static boolean []languageFlags=LanguageData.flags;
	public static int []languageValues =LanguageData.values;
	public static String []langLabels =LanguageData.labels;
	public static int langIndex=0;
	public static boolean languageFlag=false;
	public static int languageValue=0;
	public static int loadProgress=0;
public static String texts[];
	
	private static int defaultLang=-1;
		
	public static final int resolveLang(int value){
		if(value!=0){
			return value;
		}else{
			// The locale lookup runs only once; later calls reuse the cached index.
			if(defaultLang==-1){
				String locale = System.getProperty("microedition.locale");
				boolean found=false;				
				if(locale!=null && locale.length()>=2){
					// Only the two-letter language part is matched; the loop does not stop at a
					// match, so the last matching code wins, and index 1 is used when none
					// matches.
					locale=locale.substring(0, 2).toLowerCase();
					for(int i=0;i<localeCodes.length;i++){
						if(localeCodes[i].equals(locale)){
							found=true;
							defaultLang=i;
						}
					}
				}
				if(!found){
					// debug text, built but not output
					("default not founded:"+locale).toString();
					defaultLang=1;
				}
			}
			return defaultLang;
		}
	}
	
	public static final void loadLanguage(int value) {
		int i;
		// debug text, built but not output
		("loadLang:"+localeCodes[value]).toString();
		int resolved = Language.resolveLang(value);
		try {
			InputStream in = new Object().getClass().getResourceAsStream("/Res/"+ localeCodes[resolved]+".lng");
			// A missing resource leaves texts unchanged, while a read error, including a file with
			// fewer than 91 strings, leaves texts null because it was cleared before reading.
			if(in != null) {
				DataInputStream inputStream = new DataInputStream(in);
				try {
				texts=null;
				System.gc();
				texts=new String[91];
				for(i=0; i<91; i++) {
					texts[i] = inputStream.readUTF();
					loadProgress=i;
					// Yields and sleeps 100 ms on every tenth string, so a full load pauses at
					// least 1.1 seconds in total.
					if((i%10)==0) {
						Thread.yield();
						try {
							Thread.sleep(100);
						} catch (Exception e) {}
					}
				}// end for
				Thread.yield();
				try {
					Thread.sleep(100);
				} catch (Exception e) {}
							// These use the requested value, not the resolved index, so 0 records
							// entry 0 of each table.
							langIndex=value;
				languageFlag=languageFlags[value];
				languageValue =languageValues[value];
				
				} finally {
					try {
						inputStream.close();
					} catch (Exception e) {}
				}
			}
		} catch(Exception e) {
			texts=null;
		}
	}
}

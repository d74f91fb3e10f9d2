/*
 * Maps the device language to a display label and a language ID, and switches the app's resources
 * between Japanese and US English.
 */
package rts.PixelArtWars;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleManager
{
	private Context context = null;
	public int languageId;
	
	LocaleManager(Context context){
		this.context = context;
	}
	
	public String detectLanguage(){
		// Languages other than ja and en keep this default label and leave languageId unchanged.
		String languageString = "ja";
			
		String language = Locale.getDefault().getLanguage();
		if(language.equals("ja")){
			languageString = "日本語";
			languageId = 1;
		}else if(language.equals("en")){
			languageString = "英語";
			languageId = 2;
		}
		return languageString;
	}
	
	/**
	 * IDs other than 1 or 2 change nothing. Both branches set the default locale and push it into
	 * the context's resource configuration.
	 */
	public void setLanguage(int languageId){
		if(languageId == 1){
			this.languageId = 1;
			Locale loc = Locale.JAPAN;
			Locale.setDefault(loc);
			Configuration config = new Configuration();
			config.locale = loc;
			context.getResources().updateConfiguration(config, null);
		}else if(languageId == 2){
			this.languageId = 2;
			Locale loc = Locale.US;
			Locale.setDefault(loc);
			Configuration config = new Configuration();
			config.locale = loc;
			context.getResources().updateConfiguration(config, null);
		}
	}
}

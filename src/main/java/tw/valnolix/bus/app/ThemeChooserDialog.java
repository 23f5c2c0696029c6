/*
 * Shows a list of theme names, each row tinted with its theme color. Tapping a row saves its
 * position under "theme" in default shared preferences, closes the dialog and relaunches the
 * hosting activity so it starts again with the new theme. The context must be an Activity, since
 * it reads resources, starts the new screen and finishes the old one.
 */
package tw.valnolix.bus.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import tw.valnolix.bus.R;

public class ThemeChooserDialog extends Dialog {
	Activity activity = null;

	public ThemeChooserDialog(Context context) {
		super(context);
		
		// A non-Activity context fails here with ClassCastException.
		activity = (Activity) context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_theme_chooser);
		
		this.setTitle("請選擇主題配色");
		
        ListView listThemes = (ListView)findViewById(R.id.listThemes);
        String[] themes = activity.getResources().getStringArray(R.array.ThemesZh);
        ThemeAdapter adapter = new ThemeAdapter(activity,android.R.layout.simple_list_item_1, themes);
        listThemes.setAdapter(adapter);
                
        listThemes.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
				SharedPreferences.Editor pEditor = preferences.edit();
				// The list position itself is the stored theme value, so the order of the ThemesZh
				// array fixes what each number means.
				pEditor.putInt("theme", position);
				// commit writes synchronously, so the value is stored before the relaunched
				// activity reads it.
				pEditor.commit();
				
				// Dismissed before finishing so the dialog window is not left attached to a
				// finishing activity.
				ThemeChooserDialog.this.dismiss();
				
				//切換佈景後重新開啟畫面
				Intent intent = new Intent(activity,activity.getClass());
				activity.startActivity(intent);
				activity.finish();
			}			
		});
	}
		
	private class ThemeAdapter extends ArrayAdapter<Object> {
		Context context = null;
		public ThemeAdapter(Context context, int textViewResourceId,Object[] objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView)super.getView(position, convertView, parent);
			
			// Positions 0 to 5 pick red, orange, green, cyan, blue and purple; any other position
			// keeps the blue default. For example, position 3 gives cyan and position 7 gives
			// blue.
			int color = ContextCompat.getColor(context, R.color.theme_color_blue);
			switch(position) {
			case 0:
				color = ContextCompat.getColor(context, R.color.theme_color_red);
				break;
			case 1:
				color = ContextCompat.getColor(context, R.color.theme_color_orange);
				break;
			case 2:
				color = ContextCompat.getColor(context, R.color.theme_color_green);
				break;
			case 3:
				color = ContextCompat.getColor(context, R.color.theme_color_cyan);
				break;
			case 4:
				color = ContextCompat.getColor(context, R.color.theme_color_blue);
				break;
			case 5:
				color = ContextCompat.getColor(context, R.color.theme_color_purple);
				break;
			}
			tv.setBackgroundColor(color);
			return tv;
		}
	}
}

/*
 * Fills a list with installed app entries, each showing a name, a path and an icon. Tapping a row
 * opens the system app details screen, and the uninstall button starts a delete request whose
 * result returns to the hosting activity. The adapter holds the list that was passed in, so
 * changes to that list show up after the data is refreshed.
 */
package app.ui.list;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornerex.R;
import com.lornerex.booster.AppManagerActivity;

import app.cleaner.AppInfo2;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {

	public ArrayList<AppInfo2> items;
	public Context context;

	public AppListAdapter(Context context, ArrayList<AppInfo2> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public AppInfo2 getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		 return position;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;


		// Recycled rows are reused, so every view and listener below is set again on each call.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.app_list_item, null);
		}

		final AppInfo2 appInfo = getItem(position);

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no package name, a tap on the row does nothing.
				if (appInfo.getPackageName() != null) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					intent.setData(Uri.parse("package:" + appInfo.getPackageName()));
					v.getContext().startActivity(intent);
				}
			}
		});

		TextView appName = row.findViewById(R.id.app_name_text);
		appName.setSelected(true);
		ImageView appIcon = row.findViewById(R.id.app_icon);
		TextView appSize = row.findViewById(R.id.app_path_text);
		TextView uninstallButton = row.findViewById(R.id.uninstall_button);
		// The context of the tapped view must be an AppManagerActivity for the cast to succeed,
		// and request code 101 identifies the result there.
		uninstallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
				uninstallIntent.setData(Uri.parse("package:" + appInfo.getPackageName()));
				((AppManagerActivity) v.getContext()).startActivityForResult(uninstallIntent, 101);
			}
		});

		// Now load the data on view;

		appName.setText(appInfo.getLabel().toString());
		appSize.setText(appInfo.getPath());


		// Selected entries hide the uninstall button, and the others show it.
		if(appInfo.isSelected())
		{uninstallButton.setVisibility(View.GONE);
		}else{
			uninstallButton.setVisibility(View.VISIBLE);
		}


		// Now check for the app icon;

		try {
			// If the package is not found, the exception is printed and the image view keeps
			// whatever icon it showed before.
			PackageManager pm = context.getPackageManager();
			appIcon.setImageDrawable(pm.getApplicationIcon( appInfo.getPackageName()));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return row;
	}
}

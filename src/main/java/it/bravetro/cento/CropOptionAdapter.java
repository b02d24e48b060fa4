/*
 * Binds each CropOption's icon and title into a row inflated from crop_selector, reusing recycled
 * rows so only the rows on screen are inflated.
 */
package it.bravetro.cento;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

// Rows of the "Choose Crop App" dialog: each crop app's icon and name
public class CropOptionAdapter extends ArrayAdapter<CropOption> {

	private LayoutInflater inflater;

	public CropOptionAdapter(Context context, ArrayList<CropOption> options) {
		super(context, R.layout.crop_selector, options);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		// A recycled row gets both its icon and name rewritten below, so no earlier option's
		// values linger.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.crop_selector, group, false);
		CropOption item = getItem(position);
		((ImageView) convertView.findViewById(R.id.iv_icon)).setImageDrawable(item.icon);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.title);
		return convertView;
	}
}

package studio.talvatec.vortoserc.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

/**
 * Each row shows the drawable resource at its position as a background. The ids also go to
 * ArrayAdapter, so the item count equals the array length.
 */
public class ImageAdapter extends ArrayAdapter {
	private Integer[] imageIds;

	public ImageAdapter(Context context, Integer[] imageIds) {
		super(context, android.R.layout.simple_spinner_item, imageIds);
		this.imageIds = imageIds;
	}

	/**
	 * Private methode om vanuit het array een object te maken.
	 * @return View met een achtergrond image die bij de positie hoort waar
	 * de adapter hem heeft neergezet. Methode wordt aangeroepen vanuit getDropDownView()
	 * en getView().
	 */
	private View createImageView(int position) {
		// A new view is built on every call, and convertView is never reused. position must be a
		// valid index into imageIds.
		View result = new ImageView(getContext());
		result.setBackgroundResource(imageIds[position]);
		result.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		// TODO: s Nakijken wat LayoutParams hier wel/niet doet wanneer layoutparams verkeerd of niet gezet zijn.
		return result;
	}

	/**
	 * Aan te roepen als de ListView wordt geopend.
	 */
	@Override
	public View getDropDownView (int position, View convertView, ViewGroup parent) {
		return createImageView(position);
	}

	/**
	 *  Aan te roepen als de ListView wordt gesloten.
	 */
	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		return createImageView(position);
	}
}

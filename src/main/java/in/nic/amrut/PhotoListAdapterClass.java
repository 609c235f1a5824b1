/*
 * Renders each PhotoListBeanFile as a list row showing its photo number, caption, date and image.
 * The image arrives as a Base64 string and is decoded into a Bitmap each time a row is drawn.
 */
package in.nic.amrut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class PhotoListAdapterClass  extends ArrayAdapter<PhotoListBeanFile> {
	Context context;
	private final ArrayList<PhotoListBeanFile> itemsArrayList;
	/**
	 * Holds only the bitmap decoded by the most recent getView call. Each row's ImageView keeps
	 * its own reference.
	 */
	Bitmap setImg;

	public PhotoListAdapterClass(Context context, ArrayList<PhotoListBeanFile> itemsArrayList) {
		super(context, R.layout.photo_list_item, itemsArrayList);
		this.context = context;
		this.itemsArrayList = itemsArrayList;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.photo_list_item, parent, false);
		TextView textViewPhotoNo = (TextView) rowView.findViewById(R.id.textPhotoNoList);
		textViewPhotoNo.setText(itemsArrayList.get(position).getPhotono());
		TextView textViewCaption = (TextView) rowView.findViewById(R.id.textCaptionList);
		textViewCaption.setText(itemsArrayList.get(position).getCaption());
		TextView textViewDate = (TextView) rowView.findViewById(R.id.textDateList);
		textViewDate.setText(itemsArrayList.get(position).getDate());
		ImageView imageView = (ImageView) rowView.findViewById(R.id.imageListView);
		// With Base64.DEFAULT, line breaks in the string are accepted. BitmapFactory returns null
		// for bytes that are not an image, which leaves the ImageView empty.
		byte[] decodedString = Base64.decode(itemsArrayList.get(position)
				.getImage(), Base64.DEFAULT);
		setImg = BitmapFactory.decodeByteArray(
				decodedString, 0, decodedString.length);
		imageView.setImageBitmap(setImg);
		return rowView;
	}
}

/*
 * Shows each ProjectNameBeanFile's project name as one text row inflated from the spin_projectname
 * layout.
 */
package in.nic.amrut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ProjectNameAdapterClass extends ArrayAdapter<ProjectNameBeanFile> {
	Context context;
	private final ArrayList<ProjectNameBeanFile> itemsArrayList;
	/**
	 * resourceId is not used, and the layout is always spin_projectname.
	 */
	public ProjectNameAdapterClass(Context context, int resourceId, ArrayList<ProjectNameBeanFile> itemsArrayList) {
		super(context, R.layout.spin_projectname, itemsArrayList );
		this.context = context;
		this.itemsArrayList = itemsArrayList;
	}
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.spin_projectname, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.projectname_spin_text);
		textView.setText(itemsArrayList.get(position).getProjectname());
		return rowView;
	}
}

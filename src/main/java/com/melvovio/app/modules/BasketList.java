/*
 * Shows a drill-down list of groups from the local database and, once a group has no subgroups,
 * the catalog items in it with plus and minus buttons that keep a per-item count in the "basket"
 * shared preferences. onResume rebuilds the list for the current parentid. It is also called
 * directly after a group tap or a back press, which push and pop the parentid stack. updateHeader
 * sums the stored counts into the header, and the adapter's buttons call it after each change.
 */
package com.melvovio.app.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.pzwlw.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class BasketList extends TCListActivity {

	SharedPreferences pref;
	/**
	 * Earlier parent ids: pushed on each group tap and popped on back, so back walks up one level
	 * at a time.
	 */
	private Stack<String> parentids = new Stack<String>();
	private ListType listtype;
	private String parentid;
	
	enum ListType { Groups, Catalog }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.basket_list);

		super.onCreate(savedInstanceState);
		
		pref = getSharedPreferences("basket", Context.MODE_PRIVATE);

		// A missing extra gives null, which sqlLiteral turns into NULL in the catalog query.
		parentid = getIntent().getStringExtra("parentid");
		
		updateHeader();
		
		
	}
	
	public void updateHeader(){
		final TextView items = (TextView) findViewById(R.id.items);
		final TextView view = (TextView) findViewById(R.id.price);
		
		int count = 0;
		// Every stored value is read as an int count keyed by item id, e.g. counts 2 and 3 for two
		// items show "5 items".
		HashMap<String, Integer> keys = (HashMap<String, Integer>) pref.getAll();
		
		for(java.util.Map.Entry<String, Integer> entry : keys.entrySet()){
		    count += entry.getValue();
		}
		
		items.setText(count + " " + getString(R.string.items));
	}

	public void onResume() {
		List<TCObject> items = new ArrayList<TCObject>();

		// Subgroups of the current level are tried first; only when there are none is the level
		// shown as a catalog of items.
		items.addAll(DB.getListFromDb("groups", "parentid", parentid, "name COLLATE NOCASE"));

		if(items.size() > 0){
			listtype = ListType.Groups;
			
			List<TCListObject> list = new ArrayList<TCListObject>();
			for (TCObject to : items) {
				list.add(new TCListObject(to.get("id"), to.get("name"), null, null, null));
			}
			TCListObject.TCListObjectAdapter adapter = new TCListObject.TCListObjectAdapter(list, 0);
			setListAdapter(adapter);
		}else{
			// Items are joined through groupitems and sorted by order_value, where +0 makes the
			// comparison numeric, then by name ignoring case.
			items.addAll(DB.getQueryFromDb("SELECT * FROM groupitems INNER JOIN catalog ON groupitems.itemid = catalog.id WHERE groupid = " + sqlLiteral(parentid) + " ORDER BY catalog.order_value +0, catalog.name COLLATE NOCASE"));
			listtype = ListType.Catalog;
		
			List<TCListObject> list = new ArrayList<TCListObject>();
			for (TCObject to : items) {
				list.add(new TCListObject(to.get("id"), to.get("name"), null, null, null));
			}
			
			BasketAdapter adapter = new BasketAdapter(list);
			setListAdapter(adapter);
		}
		super.onResume();
	}

	/**
	 * Wraps a value as an SQL string literal by doubling each single quote, e.g. it's becomes
	 * 'it''s'; null becomes the keyword NULL.
	 */
	private static String sqlLiteral(String value) {
		return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		switch(listtype){
		case Groups:
			// The current level is saved before moving down so that onBackPressed can restore it.
			parentids.push(parentid);
			parentid = ((TCListObject) l.getItemAtPosition(position)).getId();
			
			onResume();
			break;
		case Catalog:
			break;
		}

	}	

	@Override
	public void onBackPressed() {
		if(!parentids.empty()){
			parentid = parentids.pop();
			
			onResume();
		}else{
			super.onBackPressed();
		}
	}
	
	private class BasketAdapter extends ArrayAdapter<TCListObject> {
		public BasketAdapter(List<TCListObject> list) {
			super(BasketList.this, 0, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;
			// A recycled row keeps its Holder in the tag, so findViewById runs only when a row is
			// first inflated.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.cell_basketitem, null);
				holder = new Holder();
				
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.sub1 = (TextView) convertView.findViewById(R.id.sub1);
				holder.plus = (Button) convertView.findViewById(R.id.plus);
				holder.minus = (Button) convertView.findViewById(R.id.minus);
				
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			
			final TCListObject tlo = getItem(position);

			holder.text.setText(tlo.getText());
			
			int count = pref.getInt(tlo.getId(), 0);
			if(count != 0){
				holder.sub1.setText(count + "x");
			}else{
				holder.sub1.setText("");
			}
			
			// Listeners are set again on every bind so that a recycled row's buttons act on the
			// item it now shows.
			final Holder holder1 = holder;
			holder.plus.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
				int count = pref.getInt(tlo.getId(), 0);
				
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt(tlo.getId(), ++count);
				editor.commit();

				holder1.sub1.setText(count + "x");
				
				updateHeader();
			}});
			
			holder.minus.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
				int count = pref.getInt(tlo.getId(), 0);
				
				SharedPreferences.Editor editor = pref.edit();
				// The count never goes below zero; at zero the label is cleared, e.g. 1 goes to 0
				// and shows blank.
				if(count > 0)	editor.putInt(tlo.getId(), --count);
				editor.commit();
				
				holder1.sub1.setText(count + "x");
				
				if(count == 0){
					holder1.sub1.setText("");
				}
				
				updateHeader();
			}});
			
			return convertView;
		}
		
		private class Holder {
			public TextView text;
			public TextView sub1;
			public Button plus;
			public Button minus;
		}
	}

}
